/*
 * Fetches one page of a typed content list over Volley and appends the parsed items to the shared
 * G list for that type. For "homepage", it instead splits the reply into three rails, each with a
 * fresh adapter. The constructor stores the lists, type and page that bindContent reads later, and
 * sends a single GET only when getArgs is true. The response and error listeners both hide every
 * progress bar passed in before doing anything else. Paging depends on order: the page 0 reply
 * attaches or creates the adapter, and later pages can only notify an adapter that page 0 already
 * set up.
 */
package app.content;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorvavik.G;
import com.lorvavik.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import answers.AudioItem;
import answers.BookItem;
import answers.CollegeAdapter;
import answers.HomepageAdapter;
import answers.ContentItem;
import answers.CustomToast;
import answers.EducationAdapter;
import answers.EducationItem;
import answers.PriceItem;
import answers.ProductKitAdapter;
import answers.StoreItem;

/**
 * Loads one page of a content list (college, education, product_kit, publication, podcast) or the
 * three home page rails ("homepage") and fills the matching G list. Page 0 attaches the adapter,
 * later pages only notify it.
 */
public class ContentLoader {
    public Activity activity;
    /**
     * bindContent uses only recyclerView for the list types. For "homepage", all three must be
     * non-null, because each one gets an adapter.
     */
    public RecyclerView recyclerView, secondList, thirdList;
    /**
     * Selects the bindContent branch and is also sent as the request's type parameter. A value
     * that matches no case adds nothing and touches no adapter.
     */
    public String type;
    /**
     * Also sent as parameter[page]. It must be non-null, because bindContent unboxes it when
     * comparing with 0.
     */
    public Integer page;

    /**
     * Progress bars: listProgress for college/education/product_kit, ebookProgress for
     * publication, podcastProgress for podcast; arshadProgress, ejraProgress and herfeProgress for
     * the home rails, whose lists are recyclerView (college), secondList (education) and thirdList
     * (product_kit). unused is always null.
     */
    public ContentLoader(final ProgressBar listProgress, final ProgressBar ebookProgress,
                         final ProgressBar podcastProgress, final ProgressBar arshadProgress,
                         final ProgressBar ejraProgress, final ProgressBar herfeProgress,
                         final Activity activity, RecyclerView recyclerView,
                         RecyclerView secondList, RecyclerView thirdList, Object unused,
                         Boolean getArgs, String hash, String type, Integer page,
                         String mode, String sort, String filter) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.secondList = secondList;
        this.thirdList = thirdList;
        this.type = type;
        this.page = page;

        // With getArgs false, no request is sent and the object only holds its fields.
        if (getArgs) {
            // Each loader gets its own queue. The finished listener stops that queue after its one
            // request completes, on success or failure, so no idle queue is left running.
            RequestQueue requestQueue = Volley.newRequestQueue(G.context);
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
            // Together with setShouldCache(false) below, this makes every page come fresh from the
            // server rather than from Volley's disk cache.
            requestQueue.getCache().clear();
            // Only filter is URI-encoded; for example, "a b" becomes "a%20b". hash, mode and sort
            // are placed into the query as given.
            String url = "https://portal.example/android/content?hash=" + hash + "&type=" + type
                    + "&parameter[source]=android&parameter[version]=" + G.version
                    + "&parameter[page]=" + page + "&parameter[mode]=" + mode
                    + "&parameter[sort]=" + sort + "&parameter[filter]=" + Uri.encode(filter);
            Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The bars are hidden before parsing, so a malformed reply still
                            // leaves no spinner behind.
                            hide(listProgress, ebookProgress, podcastProgress, arshadProgress, ejraProgress, herfeProgress);
                            try {
                                // A reply without a "content" array throws here. The exception is
                                // only printed: nothing is added and no toast appears.
                                bindContent(response.getJSONArray("content"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hide(listProgress, ebookProgress, podcastProgress, arshadProgress, ejraProgress, herfeProgress);
                    // The toast appears only for network or HTTP failures. Parse failures in the
                    // response listener are silent.
                    new CustomToast(activity.getString(R.string.error_in_connecting));
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };
            // 60 s timeout, one retry, and a backoff multiplier of 1.0, so the retry also waits 60
            // s. In the worst case, about two minutes pass before the error listener runs.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            request.setShouldCache(false);
            requestQueue.add(request);
        }
    }

    /**
     * Varargs let the constructor pass all six bars at once. Null entries, for bars a screen does
     * not have, are skipped.
     */
    public static void hide(ProgressBar... progressBars) {
        for (ProgressBar progressBar : progressBars) {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Appends the page to the list of its type. A bad item stops the page there; what was added
     * before it stays.
     */
    public final void bindContent(JSONArray content) throws JSONException {
        // type must be non-null, since a switch on a null String throws NullPointerException. If
        // an item throws part-way, the adapter step at the end of the case is skipped. Items
        // already appended then stay in the G list without a notify.
        switch (type) {
            case "homepage":
                // Fresh lists are built on every call and page is not consulted, so each homepage
                // reply replaces all three rail adapters outright.
                ArrayList<ContentItem> colleges = new ArrayList<>();
                ArrayList<ContentItem> educations = new ArrayList<>();
                ArrayList<ContentItem> productKits = new ArrayList<>();
                for (int i = 0; i < content.length(); i++) {
                    JSONObject obj = content.getJSONObject(i);
                    // All four keys are required. A missing one throws before any adapter is set,
                    // so the three rails keep whatever they showed before.
                    ContentItem item = new ContentItem(obj.getInt("nid"), obj.getString("title"), obj.getString("picture"), obj.getString("type"));
                    // Items whose type is none of the three are dropped.
                    if (item.type.equals("college"))
                        colleges.add(item);
                    else if (item.type.equals("education"))
                        educations.add(item);
                    else if (item.type.equals("product_kit"))
                        productKits.add(item);
                }
                recyclerView.setAdapter(new HomepageAdapter(colleges, G.context, activity));
                secondList.setAdapter(new HomepageAdapter(educations, G.context, activity));
                thirdList.setAdapter(new HomepageAdapter(productKits, G.context, activity));
                return;
            case "publication":
                for (int i = 0; i < content.length(); i++) {
                    JSONObject obj = content.getJSONObject(i);
                    // The discount object is required, but each of its three keys is optional and
                    // an absent key is passed as null. For example, {"enable":true} gives enable
                    // true, message null and color null.
                    JSONObject discount = obj.getJSONObject("discount");
                    G.ebooksArrayList.add(new BookItem(obj.getInt("nid"), obj.getString("title"), obj.getInt("uid"),
                            obj.getInt("changed"), obj.getInt("price"), obj.getString("author_name"), obj.getString("picture"),
                            null, discount, discount.has("enable") ? discount.getBoolean("enable") : null,
                            discount.has("message") ? discount.getString("message") : null,
                            discount.has("color") ? discount.getInt("color") : null, null));
                }
                // The ebook adapter is only attached here, never created, so it must already exist
                // in G when the first page arrives.
                if (page == 0)
                    recyclerView.setAdapter(G.ebooks_list_adapter);
                else
                    G.ebooks_list_adapter.notifyDataSetChanged();
                return;
            case "podcast":
                for (int i = 0; i < content.length(); i++) {
                    JSONObject obj = content.getJSONObject(i);
                    G.podcastArrayList.add(new AudioItem(obj.getInt("nid"), obj.getString("title"), obj.getInt("uid"),
                            obj.getInt("changed"), obj.getString("picture"), obj.getString("audio"), obj.getInt("audio_size")));
                }
                if (page == 0)
                    recyclerView.setAdapter(G.recyclerAdapter_podcast);
                else
                    G.recyclerAdapter_podcast.notifyDataSetChanged();
                return;
            case "college":
                for (int i = 0; i < content.length(); i++) {
                    JSONObject obj = content.getJSONObject(i);
                    // Only an empty picture_s falls back to picture. A missing picture_s key
                    // throws and stops the page.
                    String image = obj.getString("picture_s");
                    if (image.isEmpty())
                        image = obj.getString("picture");
                    JSONObject discount = obj.getJSONObject("discount");
                    // Each college item also needs a college_step object with an int id.
                    G.collegeArrayList.add(new StoreItem(obj.getInt("nid"), obj.getString("title"), obj.getInt("uid"),
                            obj.getInt("changed"), obj.getInt("sell_price"), obj.getInt("list_price"), obj.getString("author_name"),
                            image, obj.getJSONObject("college_step").getInt("id"), discount,
                            discount.has("enable") ? discount.getBoolean("enable") : null,
                            discount.has("message") ? discount.getString("message") : null,
                            discount.has("color") ? discount.getInt("color") : null));
                }
                // Page 0 creates a new adapter over G.collegeArrayList and stores it in G. Later
                // pages notify that same instance, so they must follow a page 0 load.
                if (page == 0) {
                    G.college_list_adapter = new CollegeAdapter(G.collegeArrayList, G.context, activity, recyclerView);
                    recyclerView.setAdapter(G.college_list_adapter);
                } else {
                    G.college_list_adapter.notifyDataSetChanged();
                }
                return;
            case "education":
                for (int i = 0; i < content.length(); i++) {
                    JSONObject obj = content.getJSONObject(i);
                    // This differs from college: the fallback happens when picture_s is missing or
                    // JSON null (isNull is true for both), not when it is an empty string.
                    String image = obj.isNull("picture_s") ? obj.getString("picture") : obj.getString("picture_s");
                    G.educationArrayList.add(new EducationItem(obj.getInt("nid"), obj.getString("title"), obj.getInt("uid"),
                            obj.getInt("changed"), obj.getString("author_name"), image));
                }
                // Same pattern as college: page 0 creates and stores the adapter, and later pages
                // notify it.
                if (page == 0) {
                    G.education_list_adapter = new EducationAdapter(G.educationArrayList, G.context, activity, recyclerView);
                    recyclerView.setAdapter(G.education_list_adapter);
                } else {
                    G.education_list_adapter.notifyDataSetChanged();
                }
                return;
            case "product_kit":
                for (int i = 0; i < content.length(); i++) {
                    JSONObject obj = content.getJSONObject(i);
                    // Same picture fallback rule as education.
                    String image = obj.isNull("picture_s") ? obj.getString("picture") : obj.getString("picture_s");
                    JSONObject discount = obj.getJSONObject("discount");
                    // Built like the college StoreItem, but without the college step id.
                    G.product_kitArrayList.add(new PriceItem(obj.getInt("nid"), obj.getString("title"), obj.getInt("uid"),
                            obj.getInt("changed"), obj.getInt("sell_price"), obj.getInt("list_price"), obj.getString("author_name"),
                            image, discount, discount.has("enable") ? discount.getBoolean("enable") : null,
                            discount.has("message") ? discount.getString("message") : null,
                            discount.has("color") ? discount.getInt("color") : null));
                }
                if (page == 0) {
                    G.product_kit_list_adapter = new ProductKitAdapter(G.product_kitArrayList, G.context, activity, recyclerView);
                    recyclerView.setAdapter(G.product_kit_list_adapter);
                } else {
                    G.product_kit_list_adapter.notifyDataSetChanged();
                }
                return;
        }
    }
}
