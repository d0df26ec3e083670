/*
 * Shows a short toast with a custom view. The constructor inflates the layout and puts the message
 * on its text view in the bold typeface. It then posts the show step to the main looper's handler,
 * so the Toast is built and shown on the main thread from whatever thread the constructor runs on.
 */
package answers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvavik.G;
import com.lorvavik.R;

public class CustomToast {

    public View toastView;

    public CustomToast(String message) {
        LayoutInflater inflater = (LayoutInflater) G.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        toastView = inflater.inflate(R.layout.customtoast, null);
        TextView tv = toastView.findViewById(R.id.toast_txt);
        tv.setTypeface(G.tf_bold);
        tv.setText(message);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = new Toast(G.context);
                // Anchored to the bottom and raised 40 pixels by the y offset.
                toast.setGravity(Gravity.BOTTOM, 0, 40);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(toastView);
                toast.show();
            }
        });
    }

}
