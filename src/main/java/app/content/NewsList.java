/*
 * Builds a list of news entries from a JSON object whose content array holds nid, title and
 * changed for each entry. With reload true it fetches that JSON once, stores the raw text under
 * the news key, and then parses the stored copy. With reload false it parses whatever copy was
 * stored earlier. loadNews turns the array into NewsItem objects and sets a NewsAdapter on the
 * recycler view.
 */
package app.content;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.lorvavik.G;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import answers.NewsAdapter;
import answers.NewsItem;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsList {
    /**
     * Never cleared, so each loadNews call appends; calling it twice lists every entry twice.
     */
    public ArrayList<NewsItem> items = new ArrayList<>();
    public RecyclerView recyclerView;
    public Activity activity;
    public TextView statusView;

    public NewsList(final Activity activity, Boolean reload,
                    RecyclerView recyclerView, TextView statusView,
                    final ProgressBar progressBar) {
        this.recyclerView = recyclerView;
        this.activity = activity;
        this.statusView = statusView;

        if (reload) {
            // One queue per request, stopped once the request finishes. The cache is cleared and
            // caching is off, so each reload goes to the network.
            RequestQueue requestQueue = Volley.newRequestQueue(G.context);
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
            requestQueue.getCache().clear();
            Request<JSONObject> jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    "https://portal.example/android/content?hash=YOUR_CONTENT_HASH&type=designteam&parameter[source]=android&parameter[version]="+ G.version, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            SharedPreferences.Editor n = G.news.edit();
                            // The response is saved before parsing, so a later construction with
                            // reload false shows this same list.
                            n.putString("news", response.toString());
                            n.apply();
                            loadNews(G.news.getString("news", ""));
                            progressBar.setVisibility(View.GONE);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure only the bar is hidden; the list stays empty and no
                            // stored copy is read.
                            progressBar.setVisibility(View.GONE);
                        }
                    }) {

                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };

            // The first attempt times out after 60000 ms and a single retry waits 120000 ms.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60*1000, 1, 1.0f));
            jsonObjReq.setShouldCache(false);
            requestQueue.add(jsonObjReq);
        }
        else {
            // When nothing is stored, the empty default fails to parse in loadNews, and no adapter
            // is set.
            String n = G.news.getString("news", "");
            loadNews(n);
        }
    }

    public final void loadNews(String n) {
        JSONObject j;
        try {
            // A malformed entry or a missing content array ends in the catch. No adapter is set
            // and the status stays hidden, even though entries parsed before the bad one remain in
            // items.
            j = new JSONObject(n);
            JSONArray c = j.getJSONArray("content");
            for (int i=0; i<c.length();i++) {
                JSONObject entry = c.getJSONObject(i);
                Integer id = entry.getInt("nid");
                String title = entry.getString("title");
                Integer changed = entry.getInt("changed");
                items.add(new NewsItem(id, title, changed));
            }
            // The status text is shown only after every entry has parsed.
            statusView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new NewsAdapter(items, G.context, activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
