/*
 * Fetches the bookmarks of user id for one content type, and only when isLogin is true, then
 * either fills a RecyclerView with them or, when no list is given, writes their count into a
 * TextView. The constructor builds one GET request on a throwaway Volley queue and sends it. Its
 * success callback hides the progress bar and passes the JSON array to bindItems, which a caller
 * may also call directly with an array it already holds. bindItems reads the fields the
 * constructor stores, so type, the views and activity must be set before it runs, and type decides
 * which item class and adapter it builds.
 */
package app.content;

import answers.BookItem;
import answers.CollegeAdapter;
import answers.CustomToast;
import answers.EbookListAdapter;
import answers.EducationAdapter;
import answers.EducationItem;
import answers.PriceItem;
import answers.ProductKitAdapter;
import answers.StoreItem;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.lorvavik.G;
import com.lorvavik.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

public class BookmarkList {
    /**
     * Selects the branch of bindItems; only publication, college, education and product_kit
     * produce any output.
     */
    public String type;
    /**
     * Gets a type-specific message only when the response is empty and recyclerView is also set;
     * may be null.
     */
    public TextView emptyView;
    /**
     * Receives the item count only when recyclerView is null; may be null.
     */
    public TextView countView;
    /**
     * When non-null, bindItems installs a new adapter on it on every call, even for an empty
     * response.
     */
    public RecyclerView recyclerView;
    /**
     * Passed to every adapter so items can work with the host screen.
     */
    public Activity activity;

    /**
     * isLogin must not be null, since it is unboxed; when false, no request is made and no view is
     * touched. type must be one of the four types handled in bindItems, otherwise the response is
     * dropped after the progress bar hides. progressBar may be null.
     */
    public BookmarkList(RecyclerView recyclerView, Integer id, Activity activity, TextView emptyView, ProgressBar progressBar, Boolean isLogin, TextView countView, String type) {
        this.recyclerView = recyclerView;
        this.activity = activity;
        this.emptyView = emptyView;
        this.countView = countView;
        this.type = type;
        String url;
        if (isLogin) {
            // A new queue per instance, stopped by the finish listener once its only request
            // completes, whether it succeeded or failed, so its dispatcher threads do not stay
            // running.
            RequestQueue queue = Volley.newRequestQueue(G.context);
            queue.addRequestFinishedListener(request -> queue.stop());
            // Clearing the cache here, together with setShouldCache(false) below, makes every load
            // go to the network, so a bookmark added or removed elsewhere shows up on the next
            // load.
            queue.getCache().clear();
            // bookmarks of the given user, filtered by type
            url = "https://portal.example/android/user/" + id + "/bookmarks?parameter[hash]=YOUR_BOOKMARKS_HASH&parameter[source]=android&parameter[version]=" + G.version + "&parameter[type]=" + type;

            JsonArrayRequest objectRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // Volley delivers responses on the main thread, so views can be
                            // changed here directly; the progress bar is optional.
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            bindItems(response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure only a toast appears and the progress bar hides; emptyView,
                    // countView and the list keep whatever state they had.
                    new CustomToast(activity.getString(R.string.error_in_connecting));
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    // The CSRF token and cookie are read with an empty-string default, so when
                    // either is missing its header is still sent, just empty.
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("X-CSRF-Token", G.token.getString("token", ""));
                    headers.put("Cookie", G.cookie.getString("cookie", ""));
                    return headers;
                }
            };
            // A 60 s first timeout with one retry; with a backoff multiplier of 1 the retry waits
            // 60 + 60 = 120 s, so a failing request can take about three minutes before the error
            // listener runs.
            objectRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
            objectRequest.setShouldCache(false);
            queue.add(objectRequest);
        }
    }

    /**
     * All four branches take the same steps: flag an empty result, parse every element into an
     * item, then either set the adapter or write the count. A missing required key throws
     * JSONException, which the catch below handles, so the bind stops at the first bad element and
     * that call sets no adapter or count.
     */
    public final void bindItems(JSONArray response) {
        try {
            switch (type) {
                case "publication":
                    ArrayList<BookItem> bookList = new ArrayList<>();
                    // The empty message needs both views; in count mode nothing here runs, and a
                    // non-empty response leaves the visibility of both views as it was.
                    if (emptyView != null && recyclerView != null && response.length() == 0) {
                        emptyView.setText("شما تاکنون ایبوکی را به علاقه مندی های خود اضافه نکرده اید.");
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    // Every key read with getInt or getString is required, and nid, uid, changed
                    // and price must convert to int.
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.getJSONObject(i);
                        Integer id = jsonObject.getInt("nid");
                        Integer uid = jsonObject.getInt("uid");
                        Integer date = jsonObject.getInt("changed");
                        Integer price = jsonObject.getInt("price");
                        String title = jsonObject.getString("title");
                        String writer = jsonObject.getString("author_name");
                        String image = jsonObject.getString("picture");
                        Boolean isEnable = null;
                        String discountMessage = null;
                        Integer discountColor = null;
                        // discount itself is required, but its enable, message and color keys are
                        // optional and stay null when absent; the whole object is also passed on
                        // to the item.
                        JSONObject discountObj = jsonObject.getJSONObject("discount");
                        if (discountObj.has("enable")) {
                            isEnable = discountObj.getBoolean("enable");
                        }
                        if (discountObj.has("message")) {
                            discountMessage = discountObj.getString("message");
                        }
                        if (discountObj.has("color")) {
                            discountColor = discountObj.getInt("color");
                        }
                        bookList.add(new BookItem(id, title, uid, date, price, writer, image, null, discountObj, isEnable, discountMessage, discountColor, null));
                    }
                    // List mode takes priority when recyclerView is set; otherwise the count is
                    // the array length, for example 3 elements give the string "3", which goes
                    // through G.Eng2FaForString before it is shown.
                    if (recyclerView != null) {
                        EbookListAdapter adapter = new EbookListAdapter(bookList, G.context, activity, recyclerView);
                        recyclerView.setAdapter(adapter);
                    } else if (countView != null) {
                        countView.setText(G.Eng2FaForString("" + response.length()));
                    }
                    break;
                case "college":
                    ArrayList<StoreItem> collegeList = new ArrayList<>();
                    if (emptyView != null && recyclerView != null && response.length() == 0) {
                        emptyView.setText("شما تاکنون دوره ای را به علاقه مندی های خود اضافه نکرده اید.");
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.getJSONObject(i);
                        Integer id = jsonObject.getInt("nid");
                        String title = jsonObject.getString("title");
                        Integer uid = jsonObject.getInt("uid");
                        Integer date = jsonObject.getInt("changed");
                        // picture_s is used unless it is the empty string, in which case picture
                        // is read instead.
                        String image = jsonObject.getString("picture_s");
                        if (image.isEmpty()) {
                            image = jsonObject.getString("picture");
                        }
                        String writer = jsonObject.getString("author_name");
                        Integer sellPrice = jsonObject.getInt("sell_price");
                        Integer listPrice = jsonObject.getInt("list_price");
                        // The step comes from the id of the nested college_step object, which must
                        // be present.
                        Integer step = jsonObject.getJSONObject("college_step").getInt("id");
                        Boolean isEnable = null;
                        String discountMessage = null;
                        Integer discountColor = null;
                        JSONObject discountObj = jsonObject.getJSONObject("discount");
                        if (discountObj.has("enable")) {
                            isEnable = discountObj.getBoolean("enable");
                        }
                        if (discountObj.has("message")) {
                            discountMessage = discountObj.getString("message");
                        }
                        if (discountObj.has("color")) {
                            discountColor = discountObj.getInt("color");
                        }
                        collegeList.add(new StoreItem(id, title, uid, date, sellPrice, listPrice, writer, image, step, discountObj, isEnable, discountMessage, discountColor));
                    }
                    if (recyclerView != null) {
                        CollegeAdapter adapter = new CollegeAdapter(collegeList, G.context, activity, recyclerView);
                        recyclerView.setAdapter(adapter);

                    } else if (countView != null) {
                        countView.setText(G.Eng2FaForString("" + response.length()));
                    }
                    break;
                case "education":
                    ArrayList<EducationItem> educationList = new ArrayList<>();
                    if (emptyView != null && recyclerView != null && response.length() == 0) {
                        emptyView.setText("شما تاکنون ورکشاپی را به علاقه مندی های خود اضافه نکرده اید.");
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.getJSONObject(i);
                        Integer id = jsonObject.getInt("nid");
                        String title = jsonObject.getString("title");
                        Integer uid = jsonObject.getInt("uid");
                        Integer date = jsonObject.getInt("changed");
                        // isNull is true both for an absent key and for a JSON null, so either
                        // case falls back to picture; an empty string in picture_s is kept as it
                        // is.
                        String image = jsonObject.isNull("picture_s") ? jsonObject.getString("picture") : jsonObject.getString("picture_s");
                        String writer = jsonObject.getString("author_name");
                        // Education items carry no price or discount data, unlike the other three
                        // types.
                        educationList.add(new EducationItem(id, title, uid, date, writer, image));
                    }
                    if (recyclerView != null) {
                        EducationAdapter adapter = new EducationAdapter(educationList, G.context, activity, recyclerView);
                        recyclerView.setAdapter(adapter);
                    } else if (countView != null) {
                        countView.setText(G.Eng2FaForString("" + response.length()));
                    }
                    break;
                case "product_kit":
                    ArrayList<PriceItem> productList = new ArrayList<>();
                    if (emptyView != null && recyclerView != null && response.length() == 0) {
                        emptyView.setText("شما تاکنون پکیجی را به علاقه مندی های خود اضافه نکرده اید.");
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.getJSONObject(i);
                        Integer id = jsonObject.getInt("nid");
                        String title = jsonObject.getString("title");
                        Integer uid = jsonObject.getInt("uid");
                        Integer date = jsonObject.getInt("changed");
                        String image = jsonObject.isNull("picture_s") ? jsonObject.getString("picture") : jsonObject.getString("picture_s");
                        String writer = jsonObject.getString("author_name");
                        // A product kit requires both sell_price and list_price, as a college
                        // does.
                        Integer sellPrice = jsonObject.getInt("sell_price");
                        Integer listPrice = jsonObject.getInt("list_price");
                        Boolean isEnable = null;
                        String discountMessage = null;
                        Integer discountColor = null;
                        JSONObject discountObj = jsonObject.getJSONObject("discount");
                        if (discountObj.has("enable")) {
                            isEnable = discountObj.getBoolean("enable");
                        }
                        if (discountObj.has("message")) {
                            discountMessage = discountObj.getString("message");
                        }
                        if (discountObj.has("color")) {
                            discountColor = discountObj.getInt("color");
                        }
                        productList.add(new PriceItem(id, title, uid, date, sellPrice, listPrice, writer, image, discountObj, isEnable, discountMessage, discountColor));
                    }
                    if (recyclerView != null) {
                        ProductKitAdapter adapter = new ProductKitAdapter(productList, G.context, activity, recyclerView);
                        recyclerView.setAdapter(adapter);
                    } else if (countView != null) {
                        countView.setText(G.Eng2FaForString("" + response.length()));
                    }
                    break;
            }

        } catch (JSONException e) {
            // Items parsed before the malformed element are discarded along with the local list,
            // and the views keep their earlier state.
            e.printStackTrace();
        }

    }
}
