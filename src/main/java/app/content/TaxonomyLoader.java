/*
 * Downloads a fixed taxonomy vocabulary from the portal on each construction, passes the raw JSON
 * text to G.tax_read, and saves the same text under the key tax_list_json so it is available later
 * without the network. It sends one Volley request on a queue that stops itself when the request
 * finishes, with the cache cleared and disabled.
 */
package app.content;

import android.content.SharedPreferences;

import com.android.volley.VolleyError;
import com.lorvavik.G;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

public class TaxonomyLoader {
    public TaxonomyLoader() {
        RequestQueue queue = Volley.newRequestQueue(G.context);
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.getCache().clear();

        String url = "https://portal.example/android/taxonomy?parameter[hash]=YOUR_TAXONOMY_HASH&parameter[source]=android&parameter[version]=" + G.version + "&parameter[vocab_id]=28";

        JsonArrayRequest taxRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        G.tax_read(response.toString());


                        // apply writes in the background; a failed request leaves the previously
                        // stored text in place, since the error listener does nothing.
                        SharedPreferences.Editor editor = G.tax_list_json.edit();
                        editor.putString("tax_list_json", response.toString());
                        editor.apply();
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
        taxRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
        taxRequest.setShouldCache(false);
        queue.add(taxRequest);
    }
}
