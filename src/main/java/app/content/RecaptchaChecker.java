/*
 * Fetches the sign-up reCAPTCHA setting with one GET on a single-use Volley queue and writes it
 * into the shared G.recaptcha flag. The result arrives later on the main thread, so code that
 * reads G.recaptcha right after construction still sees the previous value. The error listener
 * does nothing.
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

import org.json.JSONObject;

/**
 * Asks the server whether sign-up needs a reCAPTCHA and stores the answer in G.recaptcha. On
 * failure G.recaptcha keeps its value (true by default).
 */
public class RecaptchaChecker {
    public RecaptchaChecker() {
        RequestQueue queue = Volley.newRequestQueue(G.context);
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.getCache().clear();

        String url = "https://portal.example/android/recaptcha?parameter[hash]=YOUR_RECAPTCHA_HASH&parameter[source]=android&parameter[version]=" + G.version;

        JsonObjectRequest recaptchaRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optBoolean falls back to the current flag when the key is missing or is
                        // neither a boolean nor the text true/false. A reply like {} therefore
                        // changes nothing.
                        G.recaptcha = response.optBoolean("recaptcha", G.recaptcha);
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
                return headers;
            }
        };
        // One retry is allowed, so a slow server can take about three minutes (60 s plus 120 s)
        // before the flag is final.
        recaptchaRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
        recaptchaRequest.setShouldCache(false);
        queue.add(recaptchaRequest);
    }
}
