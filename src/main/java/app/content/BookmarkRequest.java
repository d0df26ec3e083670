/*
 * Sends one POST from its constructor with the node id and action as a JSON body, on a Volley
 * queue that stops after the request finishes. A toast then reports the outcome.
 */
package app.content;

import android.app.Activity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorvavik.G;
import com.lorvavik.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import answers.CustomToast;

/**
 * Adds (action "bookmark") or removes (action "unbookmark") a node from the user's bookmarks and
 * tells the user the result.
 */
public class BookmarkRequest {
    public BookmarkRequest(final Activity activity, Integer nid, final String action) {
        JSONObject body = new JSONObject();
        try {
            // The body becomes {"nid": nid, "action": action}, for example {"nid": 12, "action":
            // "bookmark"}.
            body.put("nid", nid);
            body.put("action", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestQueue queue = Volley.newRequestQueue(G.context);
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.getCache().clear();
        // The path holds the stored uid, or 0 if none was saved.
        String url = "https://portal.example/android/user/" + G.uid.getInt("uid", 0) + "/bookmarks?parameter[hash]=YOUR_BOOKMARKS_HASH&parameter[source]=android&parameter[version]=" + G.version;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any action other than "bookmark" shows the removal message, so the
                        // action must be one of the two values.
                        if (action.equals("bookmark"))
                            new CustomToast(activity.getString(R.string.bookmark_added));
                        else
                            new CustomToast(activity.getString(R.string.bookmark_removed));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every failure, including a rejected request, shows the same connection error.
                new CustomToast(activity.getString(R.string.error_in_connecting));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                // The stored CSRF token and cookie are sent with every bookmark change.
                headers.put("X-CSRF-Token", G.token.getString("token", ""));
                headers.put("Cookie", G.cookie.getString("cookie", ""));
                return headers;
            }
        };
        // Sets a 60 s timeout with one retry; the multiplier of 1 doubles the retry's timeout to
        // 120 s.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
        request.setShouldCache(false);
        queue.add(request);
    }
}
