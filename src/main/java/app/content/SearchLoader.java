/*
 * Sends the current global search as one GET built from shared state in G. It parses the reply
 * into SearchResult rows appended to G.SearchsArrayList, then asks SearchFragment to switch to its
 * results look. The request reads G.searchValue, G.searchType and G.Search_pagenum once, when the
 * object is built. The progress bar is optional and hidden on both outcomes; a failure shows only
 * a connection toast.
 */
package app.content;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.lorvavik.G;
import com.lorvavik.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import answers.CustomToast;
import answers.SearchResult;
import app.screens.SearchFragment;

/**
 * Runs the global search for G.searchValue over the types in G.searchType, page G.Search_pagenum,
 * and appends the results to G.SearchsArrayList as SearchResult(type, nid, title, picture). Page 0
 * attaches G.Search_list_adapter, later pages notify it; then the search screen shows its results
 * styling.
 */
public class SearchLoader {
    public SearchLoader(final ProgressBar progressBar, final Activity activity, final RecyclerView recyclerView, ImageView sortIcon) {
        // The page number is copied now, so the listener chooses between attaching and notifying
        // by the page actually requested, even if G.Search_pagenum moves on before the reply.
        final Integer page = G.Search_pagenum;
        RequestQueue queue = Volley.newRequestQueue(G.context);
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.getCache().clear();
        // Both the text and the type are percent-encoded; a value like "x y" goes out as x%20y.
        String url = "https://portal.example/android/search?parameter[hash]=YOUR_SEARCH_HASH&parameter[source]=android&parameter[version]=" + G.version
                + "&parameter[value]=" + Uri.encode(G.searchValue) + "&parameter[type]=" + Uri.encode(G.searchType) + "&parameter[page]=" + page;

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        // All four fields are required per entry. A bad entry ends the loop, keeps
                        // the rows already added, and the adapter step below still runs.
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject obj = response.getJSONObject(i);
                                G.SearchsArrayList.add(new SearchResult(obj.getString("type"), obj.getInt("nid"), obj.getString("title"), obj.getString("picture")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The copied page decides the branch: 0 attaches the shared adapter, and
                        // any other page refreshes it.
                        if (page == 0)
                            recyclerView.setAdapter(G.Search_list_adapter);
                        else
                            G.Search_list_adapter.notifyDataSetChanged();
                        // Called after every successful reply, including an empty page, but never
                        // on failure.
                        SearchFragment.showResultStyle();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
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
        // The first attempt waits 60 s and the single retry 120 s.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
        request.setShouldCache(false);
        queue.add(request);
    }
}
