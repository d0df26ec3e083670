/*
 * Fetches one page of questions for a category and appends them to a list the caller supplies.
 * When getArgs is true, the constructor sends one GET through a private Volley queue, carrying the
 * page number and the category. The response listener hides the progress bar, hands the array to
 * parseQuestions and then stops the swipe-refresh spinner. parseQuestions turns each JSON object
 * into a QuestionItem, then attaches the adapter for page 0 or notifies it for later pages. The
 * progress bar and the swipe layout may be null and are then skipped.
 */
package app.content;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import answers.CustomToast;
import answers.QuestionItem;
import answers.QuestionListAdapter;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;

import com.android.volley.VolleyError;
import com.lorvavik.G;
import com.lorvavik.R;
import com.lorvavik.activity.activity_add_question;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

public class QuestionListLoader {
    public Activity activity;
    public RecyclerView recyclerView;
    public Integer page;
    public ArrayList questions;
    public QuestionListAdapter questionAdapter;
    public TextView emptyText;

    public QuestionListLoader(final Boolean getArgs,
                              final Activity activity, final RecyclerView recyclerView,
                              final SwipeRefreshLayout mSwipeRefreshLayout,
                              final TextView emptyText, final Integer page, final String category,
                              final ArrayList<QuestionItem> questions, final QuestionListAdapter questionAdapter,
                              final ProgressBar progressBar) {

        /** Initializing */
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.page = page;
        this.questions = questions;
        this.questionAdapter = questionAdapter;
        this.emptyText = emptyText;

        // With getArgs false nothing is fetched; parseQuestions can still be called directly with
        // an array.
        if (getArgs) {


            // A fresh queue is built for this single request, and the finished listener stops it
            // once the request ends, whether it succeeded or failed.
            RequestQueue mRequestQueue = Volley.newRequestQueue(G.context);
            mRequestQueue.addRequestFinishedListener(request -> mRequestQueue.stop());
            mRequestQueue.getCache().clear(); // Remove all caches
            Request<JSONArray> request = new JsonArrayRequest(Request.Method.GET,
                    "https://portal.example/android/question?parameter[hash]=HASH_PLACEHOLDER&parameter[source]=android&parameter" +
                            "[version]=" + G.version + "&parameter[page]=" + page + "&parameter[domain]=" + category, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                if (progressBar != null)
                                    progressBar.setVisibility(View.GONE);
                                parseQuestions(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Refreshing stops after the catch, so the swipe spinner ends even
                            // when parsing throws.
                            if (mSwipeRefreshLayout != null)
                                mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (mSwipeRefreshLayout != null)
                        mSwipeRefreshLayout.setRefreshing(false);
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
                    // Token and cookie are read from stored preferences when the request is sent,
                    // not when it is built.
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
    }

    public final void parseQuestions(JSONArray response) throws JSONException {
        // The empty text is shown for any empty page, whatever the page number. This class never
        // hides it again.
        if(response.length() == 0){
            // No questions: the empty text opens the add-question screen
            if(emptyText != null){
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setTypeface(G.tf);
                emptyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, activity_add_question.class);
                        activity.startActivity(intent);
                    }
                });
            }
        }
        // Every key read below is required except author_pic, which may be absent or null and then
        // stays "". A bad entry throws; earlier entries stay added, and the adapter step below is
        // skipped.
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
                    timestamp, author_name, author_pic, expertArray,
                    proveAnswerByAdvisorCount, votePoints, user_follow);
            questions.add(questionItem);
        }

        // Page 0 attaches the adapter and starts its footer's count over. Later pages only notify,
        // which assumes page 0 already attached it to this recyclerView. An empty page 0 still
        // attaches the adapter.
        if (page == 0) {
            questionAdapter.page = 0;
            recyclerView.setAdapter(questionAdapter);
        } else {
            questionAdapter.notifyDataSetChanged();
        }
    }
}
