/*
 * Posts the username and password as JSON and, on success, writes the whole session to G.login
 * before switching to the main screen. On failure, formErrors turns the error body into per-field
 * messages, or a generic connection toast when there are none. The progress dialog is dismissed
 * first in both listeners, so it never outlives the request.
 */
package app.content;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorvavik.G;
import com.lorvavik.R;
import com.lorvavik.activity.activity_login;
import com.lorvavik.activity.activity_main;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import answers.CustomToast;

/**
 * Logs the user in and stores the session under the keys the rest of the app reads (and
 * G.deleteStoredPreferences removes). On success activity_main opens and the login screen closes; the
 * server's field errors go onto the login screen's layouts.
 */
public class LoginTask {
    public activity_login activity;

    public LoginTask(final String user, final String pass, final activity_login activity) {
        this.activity = activity;
        // Shown before the request is queued and dismissed as the first step of both listeners.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.connecting));
        progressDialog.show();

        // The JSON body is sent as the POST payload.
        JSONObject body = new JSONObject();
        try {
            body.put("username", user);
            body.put("password", pass);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestQueue queue = Volley.newRequestQueue(G.context);
        // A private queue per login, stopped once the request finishes.
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.getCache().clear();
        String url = "https://portal.example/android/user/login?parameter[hash]=YOUR_LOGIN_HASH&parameter[source]=android&parameter[version]=" + G.version;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {
                            // If any expected key is missing, the user gets a toast and stays on
                            // the login screen with no session written.
                            storeSession(user, pass, response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            new CustomToast(activity.getString(R.string.error_in_connecting));
                            return;
                        }
                        // The login activity finishes, so Back from the main screen does not
                        // return to it.
                        activity.startActivity(new Intent(activity, activity_main.class));
                        activity.finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                JSONObject errors = formErrors(error);
                // A failure with no form_errors, such as a timeout or a non-JSON body, gets only
                // the generic toast.
                if (errors == null) {
                    new CustomToast(activity.getString(R.string.error_in_connecting));
                    return;
                }
                // The server's "name" error goes to the email layout, and "mail" errors are not
                // shown here. Fields the reply does not mention keep their earlier error text.
                if (errors.has("name"))
                    activity.emailLayout.setError(errors.optString("name"));
                if (errors.has("pass"))
                    activity.passwordLayout.setError(errors.optString("pass"));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // 60 s timeout with one retry at the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Every key is read before any is written, so a reply missing one leaves the old session as
     * it was. vip is true when the user holds role 8, the role activity_user_profile shows as Vip.
     */
    public static void storeSession(String user, String pass, JSONObject response) throws JSONException {
        JSONObject account = response.getJSONObject("user");
        JSONObject roles = account.getJSONObject("roles");
        String sessid = response.getString("sessid");
        String sessionName = response.getString("session_name");
        String token = response.getString("token");
        String ebookKey = response.getString("ebook_key");
        int uid = account.getInt("uid");
        String name = account.getString("full_name");
        String mail = account.getString("mail");
        // A JSON-null picture is stored as an empty string rather than failing the login.
        String avatar = account.isNull("picture") ? "" : account.getString("picture");
        String userpoint = account.getString("userpoint");

        SharedPreferences.Editor editor = G.login.edit();
        editor.putBoolean("IsLogin", true);
        editor.putString("User", user);
        editor.putString("Pass", pass);
        editor.putString("Name", name);
        editor.putString("Mail", mail);
        editor.putString("AvatarUrl", avatar);
        editor.putString("token", token);
        editor.putString("sessid", sessid);
        editor.putString("session_name", sessionName);
        // Built from the two session values. For example, session_name "SESS1" and sessid "abc"
        // give "SESS1=abc".
        editor.putString("cookie", sessionName + "=" + sessid);
        // Stored as JSON text, so readers must parse it back.
        editor.putString("roles", roles.toString());
        // Role ids are keys of the roles object, so this is a key check. For example,
        // {"2":"authenticated","8":"x"} gives true.
        editor.putBoolean("vip", roles.has("8"));
        editor.putInt("uid", uid);
        editor.putString("userpoint", userpoint);
        editor.putString("profile", account.toString());
        editor.putString("ebook_key", ebookKey);
        // apply updates G.login in memory at once and writes to disk in the background, so
        // activity_main sees the new session as soon as it opens.
        editor.apply();
    }

    /**
     * The server's field errors: the "form_errors" object of the error reply (keys name, mail,
     * pass), or null when the reply has none.
     */
    public static JSONObject formErrors(VolleyError error) {
        // No response or no body, as with a timeout or no connection, means no field errors.
        if (error.networkResponse == null || error.networkResponse.data == null)
            return null;
        try {
            // The body is decoded as UTF-8. A non-JSON body returns null, and so does a missing or
            // non-object form_errors, through optJSONObject.
            JSONObject reply = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8));
            return reply.optJSONObject("form_errors");
        } catch (JSONException e) {
            return null;
        }
    }
}
