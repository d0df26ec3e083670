/*
 * Does all its work in the constructor by sending one GET on a new Volley queue. On success it
 * passes the returned array's text to G.advisor_read and saves the same text. On failure it passes
 * the saved text to G.advisor_read instead. Because the queue stops itself once the request
 * finishes, each instance makes exactly one request.
 */
package app.content;

import android.content.SharedPreferences;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.lorvavik.G;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * Fetches the advisors' user ids, keeps the raw array under advisor_list_json and fills
 * G.advisor_list through G.advisor_read.
 */
public class AdvisorListLoader {
    public AdvisorListLoader() {
        RequestQueue queue = Volley.newRequestQueue(G.context);
        // Stops the queue when its only request finishes, so the queue's threads do not linger.
        queue.addRequestFinishedListener(request -> queue.stop());
        // The cache is cleared and the request is marked uncached, so every load goes to the
        // network.
        queue.getCache().clear();

        String url = "https://portal.example/android/advisor?parameter[hash]=YOUR_ADVISOR_HASH&parameter[source]=android&parameter[version]=" + G.version;

        JsonArrayRequest advisorRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Volley calls this on the main thread. The text saved below is the copy
                        // the error path falls back to.
                        G.advisor_read(response.toString());

                        SharedPreferences.Editor editor = G.advisor_list_json.edit();
                        editor.putString("advisor_list_json", response.toString());
                        editor.apply();
                    }
                }, new Response.ErrorListener() {
            // On failure the stored copy is read instead.
            @Override
            public void onErrorResponse(VolleyError error) {
                G.advisor_read(G.advisor_list_json.getString("advisor_list_json", ""));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // Sets a 60 s timeout, one retry and a backoff multiplier of 1, so the retry waits 60 000
        // + 60 000 × 1 = 120 000 ms.
        advisorRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
        advisorRequest.setShouldCache(false);
        queue.add(advisorRequest);
    }
}
