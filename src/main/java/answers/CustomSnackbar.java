/*
 * Builds a long-duration Material Snackbar on a CoordinatorLayout and replaces its built-in text
 * with an inflated custom_snackbar view that holds a message and an action label. The constructor
 * does all of the setup. Callers can attach a click handler through the public action field before
 * calling show.
 */
package answers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorvavik.G;
import com.lorvavik.R;
import com.google.android.material.snackbar.Snackbar;

public class CustomSnackbar {
    public Snackbar snackbar;
    public TextView action;

    public CustomSnackbar(CoordinatorLayout coordinatorLayout, String msg, String action_name) {
        snackbar = Snackbar.make(coordinatorLayout, "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        // Hide the default text and show the custom layout instead
        snackbarLayout.findViewById(R.id.snackbar_text).setVisibility(View.INVISIBLE);
        LayoutInflater inflater = (LayoutInflater) G.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with no parent means the root's XML layout params are not applied. addView at
        // index 0 puts this view before the snackbar's own children.
        View customView = inflater.inflate(R.layout.custom_snackbar, null);
        TextView txt_msg = customView.findViewById(R.id.msg);
        txt_msg.setText(msg);
        txt_msg.setTypeface(G.tf);
        action = customView.findViewById(R.id.action);
        action.setText(action_name);
        action.setTypeface(G.tf);
        snackbarLayout.setPadding(0, 0, 0, 0);
        snackbarLayout.addView(customView, 0);
    }

    public void show(){
        snackbar.show();
    }
}
