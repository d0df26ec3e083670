/*
 * Creates an account with one POST of user name, mail, password, full name and phone, behind a
 * modal progress dialog that both listeners dismiss. A success shows the sign-up toast and
 * immediately starts LoginTask with the same credentials. A failure either marks the offending
 * fields or, when no field errors can be read, shows the connection toast.
 */
package app.content;

import android.app.Activity;
import android.app.ProgressDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorvavik.CustomTextInputLayout;
import com.lorvavik.G;
import com.lorvavik.R;
import com.lorvavik.activity.activity_login;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import answers.CustomToast;

/**
 * Registers a new account. The server's field errors go onto the three layouts (name onto
 * userLayout, mail onto emailLayout, pass onto passwordLayout); on success the new user is logged
 * in through LoginTask with the same user name and password.
 */
public class SignUpRequest {
    /**
     * activity must be an activity_login, because the success listener casts it to start the
     * login.
     */
    public SignUpRequest(final String user, String email, final String password, String name, String phone,
                         final Activity activity, final CustomTextInputLayout emailLayout,
                         final CustomTextInputLayout passwordLayout, final CustomTextInputLayout userLayout) {
        // The dialog is shown before the request is built and stays up until a listener dismisses
        // it; with the retry policy below, that can take about three minutes at worst.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.connecting));
        progressDialog.show();

        // The server key "name" holds the login user name, while the person's own name goes under
        // full_name.
        JSONObject body = new JSONObject();
        try {
            body.put("name", user);
            body.put("mail", email);
            body.put("pass", password);
            body.put("full_name", name);
            body.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestQueue queue = Volley.newRequestQueue(G.context);
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.getCache().clear();
        String url = "https://portal.example/android/user/register?parameter[hash]=YOUR_LOGIN_HASH&parameter[source]=android&parameter[version]=" + G.version;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        new CustomToast(activity.getString(R.string.signup_done));
                        // Login reuses the user name and password given here, not the email.
                        new LoginTask(user, password, (activity_login) activity);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // A null result means there is nothing field-specific to show, so only the toast
                // appears and no layout is touched.
                JSONObject errors = LoginTask.formErrors(error);
                if (errors == null) {
                    new CustomToast(activity.getString(R.string.error_in_connecting));
                    return;
                }
                // Each known key sets its own layout independently, so several fields can be
                // marked at once. Errors under other keys are not shown, and older error texts on
                // the layouts are not cleared here.
                if (errors.has("name"))
                    userLayout.setError(errors.optString("name"));
                if (errors.has("mail"))
                    emailLayout.setError(errors.optString("mail"));
                if (errors.has("pass"))
                    passwordLayout.setError(errors.optString("pass"));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // One retry: 60 s for the first attempt, then up to 120 s.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
        request.setShouldCache(false);
        queue.add(request);
    }
}
