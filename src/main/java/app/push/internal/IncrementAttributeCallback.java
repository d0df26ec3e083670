package app.push.internal;

import com.adpdigital.push.AdpPushClient;
import com.adpdigital.push.Callback;

import java.util.HashMap;

final public class IncrementAttributeCallback implements Callback<Object> {
    public final HashMap attributes;

    public IncrementAttributeCallback(AdpPushClient client, HashMap attributes) {
        this.attributes = attributes;
    }


    @Override
    public final void onSuccess(Object result) {
        String TAG = AdpPushClient.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        String success = "Successfully increment attribute ";
        String closing = stringBuilder.append(success).append(this.attributes.toString()).toString();
    }

    @Override
    public final void onFailure(Throwable error) {
        String TAG = AdpPushClient.TAG;
        StringBuilder stringBuilder = new StringBuilder();
        String failure = "Fail to increment attribute ";
        String closing = stringBuilder.append(failure).append(this.attributes.toString()).toString();
    }
}
