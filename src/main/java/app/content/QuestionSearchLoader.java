/*
 * Runs one question search and shows the results. The constructor always sends a GET through its
 * own Volley queue, with the URI-encoded search text and the category. On success, parseResults
 * hides the progress bar and shows or hides the empty text. It then appends one QuestionItem per
 * result to G.questionsArrayList and attaches G.recyclerAdapter_questions to resultList. On
 * failure, the progress bar is hidden and a connection-error toast is shown.
 */
package app.content;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import answers.CustomToast;
import answers.QuestionItem;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;

import com.android.volley.VolleyError;
import com.lorvavik.G;
import com.lorvavik.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

/**
 --------------------------------------------------------------------------------------
 Loading search result
 */

public class QuestionSearchLoader {
    public RecyclerView resultList;
    public TextView emptyText;
    public ProgressBar progressBar;

    /**
     * Unlike the list loader, there is no getArgs switch: constructing an instance always starts a
     * request.
     */
    public QuestionSearchLoader(final Activity activity, final RecyclerView resultList, String searchValue, String category, final TextView emptyText, final ProgressBar progressBar) {
        this.resultList = resultList;
        this.emptyText = emptyText;
        this.progressBar = progressBar;
        /** make request to download data */
        RequestQueue mRequestQueue = Volley.newRequestQueue(G.context);
        // A fresh queue is built for this one request and is stopped by the finished listener once
        // that request ends.
        mRequestQueue.addRequestFinishedListener(request -> mRequestQueue.stop());
        mRequestQueue.getCache().clear(); // Remove all caches
        Request<JSONArray> request = new JsonArrayRequest(Request.Method.GET,
                "https://portal.example/android/question/list/search?parameter[hash]=HASH_PLACEHOLDER&parameter[source]=android&parameter[version]=" + G.version +
                        "&parameter[value]=" + Uri.encode(searchValue) + "&parameter[domain]=" + category, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            parseResults(response);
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
            /** Passing some request headers */
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                // Token and cookie are read from stored preferences at send time.
                headers.put("X-CSRF-Token", G.token.getString("token", ""));
                headers.put("Cookie", G.cookie.getString("cookie", ""));
                return headers;
            }
        };
        /** Set timeout retry */
        request.setRetryPolicy(new DefaultRetryPolicy(60000,
                1,
                1.0f));
        /** Don't cache this request */
        request.setShouldCache(false);
        mRequestQueue.add(request);
    }

    
    public final void parseResults(JSONArray response) throws JSONException {
        // Hidden first, so the bar goes away even if an entry below throws.
        if(progressBar != null)
            progressBar.setVisibility(View.GONE);

        /** Showing empty */
        if(emptyText != null){
            if(response.length() == 0){
                emptyText.setVisibility(View.VISIBLE);
                // Shows a fixed message on an empty result; any non-empty result hides the view
                // again.
                emptyText.setText("سوالی یافت نشد.");
            }else{
                emptyText.setVisibility(View.GONE);
            }
        }

        // Each entry needs every key read below except author_pic, which may be absent or null.
        // Nothing in this class clears G.questionsArrayList, so results are appended to whatever
        // the list already holds.
        for (int i = 0; i < response.length(); i++) {
            JSONObject obj = response.getJSONObject(i);
            Integer nid = obj.getInt("nid");
            Integer uid = obj.getInt("uid");
            String title = obj.getString("title");
            Integer timestamp = obj.getInt("created");
            String author_pic = "";
            if (!obj.isNull("author_pic"))
                author_pic = obj.getString("author_pic");
            String author_name = obj.getString("author_name");
            JSONArray expertArray = obj.getJSONArray("experts");
            Integer answersCount = obj.getInt("answers_count");
            Integer answerByExpertCount = obj.getInt("answer_by_expert_count");
            Integer proveAnswerByAskerCount = obj.getInt("prove_answer_by_asker_count");
            Integer proveAnswerByAdvisorCount = obj.getInt("prove_answer_by_advisor_count");
            Integer votePoints = obj.getInt("vote_points");
            Boolean user_follow = obj.getBoolean("user_follow");
            QuestionItem questionItem = new QuestionItem(uid, nid, title,
                    answerByExpertCount, proveAnswerByAskerCount, answersCount,
                    timestamp, author_name, author_pic, expertArray, proveAnswerByAdvisorCount,
                    votePoints, user_follow);
            G.questionsArrayList.add(questionItem);
        }
        // The adapter is attached only after the loop, so if an entry throws, this response does
        // not attach it.
        resultList.setAdapter(G.recyclerAdapter_questions);
    }
}
