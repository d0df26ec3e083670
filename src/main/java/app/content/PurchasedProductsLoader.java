/*
 * Fetches the signed-in user's purchased publications and hands the array to bindItems, which
 * either fills the RecyclerView or, without one, writes the count. The constructor saves the views
 * in fields because bindItems reads them later from the response callback. When isLogin is false
 * it sends nothing and leaves every view as it is. The request carries the saved CSRF token and
 * cookie, and the optional progress bar is hidden on both outcomes.
 */
package app.content;

import android.app.Activity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import answers.BookItem;
import answers.CustomToast;
import answers.DownloadedEbookAdapter;

/**
 * Loads the ebooks the user has bought, with the file name each is stored under, into an
 * DownloadedEbookAdapter (which opens the downloaded copy). Like BookmarkList, without a RecyclerView it
 * only writes the count into countView.
 */
public class PurchasedProductsLoader {
    /**
     * The views may be null; bindItems checks them before use.
     */
    public RecyclerView recyclerView;
    public Activity activity;
    public TextView emptyView, countView;

    public PurchasedProductsLoader(RecyclerView recyclerView, Integer uid, final Activity activity, TextView emptyView,
                                   final ProgressBar progressBar, Boolean isLogin, TextView countView) {
        this.recyclerView = recyclerView;
        this.activity = activity;
        this.emptyView = emptyView;
        this.countView = countView;
        // isLogin is unboxed here, so it must not be null. false skips the request, and bindItems
        // is then never called from this constructor.
        if (isLogin) {
            RequestQueue queue = Volley.newRequestQueue(G.context);
            queue.addRequestFinishedListener(request -> queue.stop());
            queue.getCache().clear();
            // uid goes into the path and the type is fixed to publication; uid 42, for example,
            // asks for /user/42/purchases.
            String url = "https://portal.example/android/user/" + uid + "/purchases?parameter[hash]=YOUR_PURCHASES_HASH&parameter[source]=android&parameter[version]=" + G.version + "&parameter[type]=publication";

            JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            bindItems(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Shows the toast first, then hides the spinner; the RecyclerView and empty
                    // view are left as they were.
                    new CustomToast(activity.getString(R.string.error_in_connecting));
                    if (progressBar != null)
                        progressBar.setVisibility(View.GONE);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("X-CSRF-Token", G.token.getString("token", ""));
                    headers.put("Cookie", G.cookie.getString("cookie", ""));
                    return headers;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
            request.setShouldCache(false);
            queue.add(request);
        }
    }

    /**
     * Fills the list or the counter from a purchases array. It uses the fields saved by the
     * constructor, so it depends on them being set first.
     */
    public final void bindItems(JSONArray response) {
        try {
            ArrayList<BookItem> books = new ArrayList<>();
            // The empty state needs both views. It writes a fixed message and hides the list, but
            // the adapter below is still set, with an empty list.
            if (emptyView != null && recyclerView != null && response.length() == 0) {
                emptyView.setText("شما تاکنون ایبوکی خریداری نکرده اید.");
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            // Each entry must supply nid, title, uid, changed, price, author_name, picture and
            // filename; the six nulls fill BookItem fields that this list leaves empty. A bad
            // entry throws, which skips both the adapter and the count.
            for (int i = 0; i < response.length(); i++) {
                JSONObject obj = response.getJSONObject(i);
                books.add(new BookItem(obj.getInt("nid"), obj.getString("title"), obj.getInt("uid"), obj.getInt("changed"),
                        obj.getInt("price"), obj.getString("author_name"), obj.getString("picture"), null, null, null, null,
                        null, obj.getString("filename")));
            }
            // A RecyclerView takes priority, and countView is written only when there is no list.
            // For example, 3 purchases pass the string "3" through G.Eng2FaForString.
            if (recyclerView != null) {
                recyclerView.setAdapter(new DownloadedEbookAdapter(books, G.context, activity, recyclerView));
            } else if (countView != null) {
                countView.setText(G.Eng2FaForString("" + response.length()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
