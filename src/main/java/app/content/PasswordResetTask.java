/*
 * Posts the entered address as the "name" field to the password reset endpoint and reports the
 * outcome with a toast. execute() builds the JSON body, makes a single-use Volley queue and queues
 * one POST. The success listener shows the sent message. The error listener shows the server's
 * text for "name" or a generic connection error. activity must still be able to resolve strings
 * when the reply arrives, since both listeners read from it.
 */
package app.content;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorvavik.G;
import com.lorvavik.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import answers.CustomToast;

/**
 * Asks the server to mail a password reset link to the given address; execute() sends it.
 */
public class PasswordResetTask {
    public Activity activity;
    public String email;

    public PasswordResetTask(Activity activity, String email) {
        this.activity = activity;
        this.email = email;
    }

    /**
     * Returns at once; the outcome arrives later on the main thread through one of the two
     * listeners.
     */
    public final void execute() {
        JSONObject body = new JSONObject();
        try {
            body.put("name", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The queue is new on every call, and the finished-listener stops its threads after this
        // one request. Clearing the cache means no stored reply can answer it.
        RequestQueue queue = Volley.newRequestQueue(G.context);
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.getCache().clear();
        String url = "https://portal.example/android/user/request_new_password?parameter[hash]=YOUR_LOGIN_HASH&parameter[source]=android&parameter[version]=" + G.version;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        new CustomToast(activity.getString(R.string.password_reset_sent));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A field error (for example an unknown address) is shown as sent by the server.
                JSONObject errors = LoginTask.formErrors(error);
                // When no errors object comes back, or it has no "name" entry, the generic
                // connection message is shown instead.
                if (errors != null && errors.has("name"))
                    new CustomToast(errors.optString("name"));
                else
                    new CustomToast(activity.getString(R.string.error_in_connecting));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // The first attempt has a 60 s timeout and one retry is allowed. With multiplier 1, Volley
        // adds 60 s × 1 for the retry, so it waits up to 120 s; the error listener can fire about
        // three minutes after execute().
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
        request.setShouldCache(false);
        queue.add(request);
    }
}
