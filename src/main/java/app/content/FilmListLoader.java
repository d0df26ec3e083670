/*
 * Fetches one page of a playlist's films over Volley as a JSON array and appends them to
 * G.film_play_lists. The constructor sends the request immediately, with no switch to skip it.
 * bindFilms runs on the response, while the error listener only hides the bar and shows a toast.
 * Paging depends on page 0 having attached the shared adapter before later pages notify it.
 */
package app.content;

import android.app.Activity;
import android.view.View;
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
import answers.FilmItem;

/**
 * Loads one page of the films of a playlist (term tid) into G.film_play_lists. Page 0 attaches
 * G.recyclerAdapter_film_play_lists, later pages notify it.
 */
public class FilmListLoader {
    public RecyclerView recyclerView;
    /**
     * Must be non-null, because bindFilms unboxes it when comparing with 0.
     */
    public Integer page;

    public FilmListLoader(final ProgressBar progressBar, final Activity activity, RecyclerView recyclerView, Integer page, Integer tid) {
        this.recyclerView = recyclerView;
        this.page = page;
        RequestQueue queue = Volley.newRequestQueue(G.context);
        // A private queue per request, stopped once its single request finishes either way.
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.getCache().clear();
        // tid goes into the path and page into the query. Neither needs encoding because both are
        // integers.
        String url = "https://portal.example/android/playlist/" + tid + "/films?parameter[hash]=YOUR_PLAYLIST_HASH&parameter[source]=android&parameter[version]=" + G.version + "&parameter[page]=" + page;

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The progress bar may be null, so it is checked before being hidden.
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        try {
                            // A malformed item is only printed. No toast appears and the bar is
                            // already hidden.
                            bindFilms(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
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
        // 60 s timeout with one retry at the same timeout, so up to about two minutes pass before
        // an error is reported.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Every item needs all seven keys. A failing item stops the page with the earlier items
     * already added, and the adapter step is skipped, so those items appear only after a later
     * notify.
     */
    public final void bindFilms(JSONArray response) throws JSONException {
        for (int i = 0; i < response.length(); i++) {
            JSONObject obj = response.getJSONObject(i);
            G.film_play_lists.add(new FilmItem(obj.getInt("nid"), obj.getString("title"), obj.getInt("uid"),
                    obj.getInt("changed"), obj.getString("picture"), obj.getString("author_name"), obj.getInt("film_time")));
        }
        // Page 0 only attaches the shared adapter, so it must already exist in G. Later pages
        // notify it.
        if (page == 0)
            recyclerView.setAdapter(G.recyclerAdapter_film_play_lists);
        else
            G.recyclerAdapter_film_play_lists.notifyDataSetChanged();
    }
}
