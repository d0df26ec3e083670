/*
 * Fetches one question by GET and shows its title, body, author, date, votes, follow state and
 * expert terms. Answers load separately in onResume through AsyncTasks.LoadAnswersTask, with
 * G.answer_pagenum reset to 0. The two loads can finish in either order, so showQuestion sets
 * askerUid and then re-attaches G.answer_list_adapter if it belongs to this activity. questionBody
 * and questionAuthor are kept for the answer button, which passes them to activity_add_comment.
 */
package com.lorvavik.activity;

import answers.AsyncTasks;
import answers.CustomToast;
import answers.DateFormatter;
import answers.TaxAdapter;
import answers.TaxonomyTerm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * One question (Integer extra "nid") with its answers, which AnswerAdapter shows through
 * AsyncTasks.LoadAnswersTask. Answering opens activity_add_comment; the answers are reloaded on
 * every return to this screen, so a new or edited answer shows up.
 */
public class activity_question_detail extends AppCompatActivity {

    /**
     * Question id from the int extra "nid". It is used in the GET path, the follow request, the
     * answer intent and the answer loading.
     */
    public Integer nid;
    public TextView title, authorName, date, voteCount;
    public HtmlTextView body;
    public CircleImageView authorPic;
    public ToggleButton follow;
    public RecyclerView expertList, answersList;
    public ProgressBar progressBar;
    /**
     * Empty until showQuestion succeeds, so an answer started before the question arrives carries
     * an empty body and name.
     */
    public String questionBody = "", questionAuthor = "";
    /** The asker's uid, whom AnswerAdapter offers the asker's proof. */
    public int askerUid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);

        nid = getIntent().getExtras().getInt("nid");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        title = findViewById(R.id.title);
        title.setTypeface(G.tf_Medium);
        authorName = findViewById(R.id.author_name);
        authorName.setTypeface(G.tf);
        date = findViewById(R.id.data);
        date.setTypeface(G.tf_Light);
        voteCount = findViewById(R.id.vote_count);
        voteCount.setTypeface(G.tf);
        body = findViewById(R.id.body);
        body.setTypeface(G.tf_Light);
        authorPic = findViewById(R.id.author_pic);
        progressBar = findViewById(R.id.progressBar);

        expertList = findViewById(R.id.expert_list);
        // reverseLayout true lays the horizontal expert list out from its end side.
        expertList.setLayoutManager(new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, true));

        answersList = findViewById(R.id.answers_list);
        answersList.setLayoutManager(new LinearLayoutManager(G.context));

        follow = findViewById(R.id.bookmark);
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in the question list: the state just chosen decides the action.
                new AsyncTasks.QuestionFollowRequest(activity_question_detail.this, nid, follow.isChecked() ? "follow" : "unfollow");
            }
        });

        Button answer = findViewById(R.id.add_answer);
        answer.setTypeface(G.tf);
        answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pid 0 makes the comment an answer to the question itself.
                Intent intent = new Intent(activity_question_detail.this, activity_add_comment.class);
                intent.putExtra("nid", nid);
                // Both strings are read at tap time, so they hold whatever showQuestion last set.
                intent.putExtra("body", questionBody);
                intent.putExtra("pid", 0);
                intent.putExtra("name", questionAuthor);
                startActivity(intent);
            }
        });

        RequestQueue requestQueue = Volley.newRequestQueue(G.context);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        // Cache cleared and caching turned off below, so the follow state and vote count come from
        // a fresh response.
        requestQueue.getCache().clear();
        // nid goes in the path: nid 17 requests question/17.
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET,
                "https://portal.example/android/question/" + nid + "?parameter[hash]=HASH_PLACEHOLDER&parameter[source]=android&parameter[version]=" + G.version,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        showQuestion(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        new CustomToast(getString(R.string.error_in_connecting));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("X-CSRF-Token", G.token.getString("token", ""));
                headers.put("Cookie", G.cookie.getString("cookie", ""));
                return headers;
            }
        };
        // 60000 ms timeout, one retry; with backoff 1.0 the retry waits up to 120000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        // G.answer_pagenum is shared through G and reset here, so each return to this screen loads
        // answers from page 0 rather than where earlier paging stopped.
        G.answer_pagenum = 0;
        new AsyncTasks.LoadAnswersTask(nid, answersList, this, true, G.answer_pagenum);
    }

    /**
     * Keys are read in order, and the first missing one throws JSONException, caught at the end.
     * Everything after it stays unset: for example, no "uid" leaves askerUid at 0, the picture
     * without a click handler, and no expert list.
     */
    public final void showQuestion(final JSONObject question) {
        try {
            title.setText(question.getString("title"));
            questionBody = question.getString("body");
            body.setHtml(questionBody);
            questionAuthor = question.getString("author_name");
            authorName.setText(questionAuthor);
            date.setText(G.Eng2FaForString(DateFormatter.getDate(question.getLong("created"))));
            voteCount.setText(G.Eng2FaForString("" + question.getInt("vote_points")));
            follow.setChecked(question.getBoolean("user_follow"));

            // The picture loads only when author_pic is present, not JSON null, and non-empty;
            // otherwise authorPic keeps its layout image.
            if (!question.isNull("author_pic") && !question.getString("author_pic").isEmpty()) {
                Picasso.with(G.context).load(question.getString("author_pic")).placeholder(R.drawable.avatar).into(authorPic);
            }
            final int uid = question.getInt("uid");
            // Set before the re-attach below, so the rows bound anew are bound after askerUid
            // holds the asker.
            askerUid = uid;
            // The act check skips an adapter that G still holds from another question screen.
            if (G.answer_list_adapter != null && G.answer_list_adapter.act == this) {
                // Answers that came first are shown anew (new rows) with the asker's options.
                answersList.setAdapter(G.answer_list_adapter);
            }
            authorPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity_question_detail.this, activity_user_profile.class);
                    // The uid captured from this response opens the asker's profile.
                    intent.putExtra("uid", uid);
                    startActivity(intent);
                }
            });

            // Each experts entry needs "name" and "tid"; an empty array gives an empty TaxAdapter.
            ArrayList<TaxonomyTerm> experts = new ArrayList<>();
            JSONArray terms = question.getJSONArray("experts");
            for (int i = 0; i < terms.length(); i++) {
                experts.add(new TaxonomyTerm(terms.getJSONObject(i).getString("name"), terms.getJSONObject(i).getInt("tid")));
            }
            expertList.setAdapter(new TaxAdapter(experts, G.context, this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
