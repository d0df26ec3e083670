/*
 * Registers the push token with the server in one POST on a single-use Volley queue. The body
 * carries the token, the stored uid and a fixed platform name. The headers carry the saved CSRF
 * token and session cookie. Both listeners are empty, so a failure leaves no trace and is not
 * retried beyond the retry policy.
 */
package app.content;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorvavik.G;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the device's push token, with the user's id and session, so the server can reach this
 * device. The reply is not used.
 */
public class PhoneTokenRequest {
    /**
     * JSONException can only come from building the body; network failures never reach the caller.
     */
    public PhoneTokenRequest(String token) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("token", token);
        // The uid is read with default 0, so when none is stored the body carries 0.
        body.put("uid", G.uid.getInt("uid", 0));
        body.put("platform", "android");

        RequestQueue queue = Volley.newRequestQueue(G.context);
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.getCache().clear();
        String url = "https://portal.example/android/push_token?parameter[hash]=YOUR_TOKEN_HASH&parameter[source]=android&parameter[version]=" + G.version;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                // A missing CSRF token or cookie is sent as an empty header value rather than left
                // out.
                headers.put("X-CSRF-Token", G.token.getString("token", ""));
                headers.put("Cookie", G.cookie.getString("cookie", ""));
                return headers;
            }
        };
        // Allows one retry; the first attempt waits 60 s and the retry 120 s.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
        request.setShouldCache(false);
        queue.add(request);
    }
}
