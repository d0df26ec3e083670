/*
 * Runs a name search against the encyclopedia endpoint for one page and passes the result array to
 * PediaListLoader.bindTerms, so results land in the same shared list and adapter as the plain
 * listing. The constructor sends a GET on a single-use Volley queue. On success it hides the
 * optional progress bar, may reveal the empty message, then binds. On failure it hides the bar and
 * shows a connection toast.
 */
package app.content;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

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

import answers.CustomToast;

/**
 * Searches the encyclopedia terms by name, one page at a time, into G.pediaArrayList as
 * PediaListLoader does. emptyText (may be null) shows when the first page finds nothing.
 */
public class PediaSearch {
    public PediaSearch(final Activity activity, final RecyclerView recyclerView, String value,
                       final TextView emptyText, final ProgressBar progressBar, final int page) {
        RequestQueue queue = Volley.newRequestQueue(G.context);
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.getCache().clear();
        // Uri.encode percent-escapes the search text, so a value such as "a b&c" travels as
        // a%20b%26c and cannot split the parameter list.
        String url = "https://portal.example/android/pedia/search?parameter[hash]=YOUR_PEDIA_HASH&parameter[source]=android&parameter[version]=" + G.version
                + "&parameter[value]=" + Uri.encode(value) + "&parameter[page]=" + page;

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        // The empty message is only ever made visible here; nothing in this class
                        // hides it again. A later page that returns nothing leaves it untouched.
                        if (emptyText != null && page == 0 && response.length() == 0)
                            emptyText.setVisibility(View.VISIBLE);
                        // Binding still runs on an empty page, so page 0 attaches the adapter and
                        // the list becomes visible even with no rows.
                        PediaListLoader.bindTerms(response, recyclerView, page);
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
        // The first attempt has a 60 s timeout, and the single retry gets 120 s.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
        request.setShouldCache(false);
        queue.add(request);
    }
}
