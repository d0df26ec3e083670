/*
 * Fetches the playlist list with one GET. On success it builds a fresh PlaylistAdapter from the
 * whole array and sets it on the given RecyclerView, replacing any earlier adapter. The progress
 * bar is hidden on both outcomes, and a failure also shows the connection toast. It keeps no
 * shared list and no page number, so every call rebuilds the list from scratch.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import answers.CustomToast;
import answers.PlaylistAdapter;
import answers.PlaylistItem;

/**
 * Loads the film playlists of the VIP gallery into a PlaylistAdapter.
 */
public class PlaylistLoader {
    /**
     * progressBar is used without a null check in both listeners, so it must not be null.
     */
    public PlaylistLoader(final ProgressBar progressBar, final Activity activity, final RecyclerView recyclerView) {
        RequestQueue queue = Volley.newRequestQueue(G.context);
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.getCache().clear();
        String url = "https://portal.example/android/playlist?parameter[hash]=YOUR_PLAYLIST_HASH&parameter[source]=android&parameter[version]=" + G.version;

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        progressBar.setVisibility(View.GONE);
                        // Every entry must have tid, name, picture and film_counts. One missing or
                        // mistyped field throws before setAdapter, so nothing from that reply is
                        // shown, not even the entries that parsed.
                        try {
                            ArrayList<PlaylistItem> playlists = new ArrayList<>();
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject obj = response.getJSONObject(i);
                                playlists.add(new PlaylistItem(obj.getInt("tid"), obj.getString("name"), obj.getString("picture"), obj.getInt("film_counts")));
                            }
                            // Setting a new adapter drops the previous one; an empty array gives
                            // an empty list.
                            recyclerView.setAdapter(new PlaylistAdapter(playlists, G.context, activity, recyclerView));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
        // One retry: 60 s for the first attempt, 120 s for the second.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
        request.setShouldCache(false);
        queue.add(request);
    }
}
