/*
 * Fetches one page of encyclopedia terms with a GET and hands the JSON array to bindTerms.
 * bindTerms appends the entries to the shared G.pediaArrayList and either attaches or refreshes
 * G.pedia_list_adapter. The constructor does all the work: it sets up a single-use Volley queue,
 * hides the optional progress bar on either outcome, and shows a connection-error toast on
 * failure.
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
import answers.TermItem;

/**
 * Loads one page of encyclopedia terms into G.pediaArrayList. Page 0 attaches
 * G.pedia_list_adapter, later pages notify it; the list is shown once the page is in.
 */
public class PediaListLoader {
    /**
     * page must not be null: it is unboxed when it is passed to bindTerms.
     */
    public PediaListLoader(final ProgressBar progressBar, final Activity activity, final RecyclerView recyclerView, final Integer page) {
        RequestQueue queue = Volley.newRequestQueue(G.context);
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.getCache().clear();
        // page is sent as parameter[page], so page 2 ends the URL with &parameter[page]=2.
        String url = "https://portal.example/android/pedia?parameter[hash]=YOUR_PEDIA_HASH&parameter[source]=android&parameter[version]=" + G.version + "&parameter[page]=" + page;

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // progressBar may be null, so both listeners check it before hiding it.
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        bindTerms(response, recyclerView, page);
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
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Appends [{tid, name, image}] to G.pediaArrayList; shared with PediaSearch.
     */
    public static void bindTerms(JSONArray response, RecyclerView recyclerView, int page) {
        // A malformed entry throws out of the loop. Entries before it stay in the list, the rest
        // of the page is skipped, and the adapter is still attached or notified below. Nothing
        // here clears the list, so each page adds to what earlier pages left.
        try {
            for (int i = 0; i < response.length(); i++) {
                JSONObject obj = response.getJSONObject(i);
                // A JSON null image becomes an empty string; a missing "image" key gives the same,
                // because isNull is also true for absent keys.
                String image = obj.isNull("image") ? "" : obj.getString("image");
                G.pediaArrayList.add(new TermItem(obj.getInt("tid"), obj.getString("name"), image));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Page 0 sets the adapter on the view, which then shows whatever G.pediaArrayList holds.
        // Later pages only tell the already attached adapter that its data changed.
        if (page == 0)
            recyclerView.setAdapter(G.pedia_list_adapter);
        else
            G.pedia_list_adapter.notifyDataSetChanged();
        // The list is made visible after every successful page, even an empty one.
        recyclerView.setVisibility(View.VISIBLE);
    }
}
