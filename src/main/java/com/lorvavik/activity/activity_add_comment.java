/*
 * Screen for posting an answer to a question or a reply to an answer. onCreate reads "nid", "pid",
 * "name" and "body" from the intent extras, shows the quoted text, and wires the send button to
 * sendComment. sendComment checks the text and the connection, then POSTs a JSON body holding the
 * text and pid to the question's answer endpoint through a one-request Volley queue. Success shows
 * a toast and closes the screen; failure enables the button again for another try.
 */
package com.lorvavik.activity;

import answers.CustomToast;
import answers.NetworkUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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
import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * Writes an answer to question "nid" (pid 0) or a reply to the answer whose cid is "pid". The
 * text answered ("body") and its author ("name") are shown above the field. An empty text is
 * refused with a message.
 */
public class activity_add_comment extends AppCompatActivity {

    /**
     * getInt gives 0 for a missing key, so an intent without "pid" is treated as an answer and not
     * a reply.
     */
    public Integer nid, pid;
    public EditText commentEdit;
    public Button send;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_comment);

        // The activity must be started with extras; both ids and the quoted text are read from
        // them.
        Bundle extras = getIntent().getExtras();
        nid = extras.getInt("nid");
        pid = extras.getInt("pid");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView replyTo = findViewById(R.id.reply_to);
        replyTo.setTypeface(G.tf_Medium);
        // pid 0 selects comment_answer_to, any other value comment_reply_to; either is formatted
        // with the author name, or an empty string when "name" is missing.
        replyTo.setText(getString(pid == 0 ? R.string.comment_answer_to : R.string.comment_reply_to, extras.getString("name", "")));
        HtmlTextView quoted = findViewById(R.id.body);
        quoted.setTypeface(G.tf_Light);
        quoted.setHtml(extras.getString("body", ""));

        commentEdit = findViewById(R.id.comment);
        commentEdit.setTypeface(G.tf);
        progressBar = findViewById(R.id.progressBar);

        send = findViewById(R.id.send);
        send.setTypeface(G.tf);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
    }

    public final void sendComment() {
        // The text is trimmed first, so text of only spaces counts as empty and shows an error on
        // the field instead of being sent.
        String text = commentEdit.getText().toString().trim();
        if (text.isEmpty()) {
            commentEdit.setError(getString(R.string.comment_empty));
            return;
        }
        if (!NetworkUtils.isOnline(G.context)) {
            new CustomToast(getString(R.string.please_connect));
            return;
        }
        JSONObject comment = new JSONObject();
        try {
            comment.put("body", text);
            // pid is sent as a number in the body, while nid goes only into the request path.
            comment.put("pid", pid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The button stays disabled while the request runs, which blocks a second post; only the
        // error path enables it again, since success finishes the activity.
        send.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        // Each send makes a new queue and stops it once its single request finishes, so no queue
        // stays running after the request.
        RequestQueue requestQueue = Volley.newRequestQueue(G.context);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST,
                "https://portal.example/android/question/" + nid + "/answer?parameter[hash]=HASH_PLACEHOLDER&parameter[source]=android&parameter[version]=" + G.version,
                comment,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        new CustomToast(getString(R.string.comment_sent));
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        send.setEnabled(true);
                        new CustomToast(getString(R.string.error_in_connecting));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                // The stored CSRF token and session cookie go with every send; when either is
                // missing, an empty string is sent in its place.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("X-CSRF-Token", G.token.getString("token", ""));
                headers.put("Cookie", G.cookie.getString("cookie", ""));
                return headers;
            }
        };
        // 60 s timeout, one retry, multiplier 1.0: Volley adds timeout × multiplier before the
        // retry, so the retry waits 120 s, and the error listener can take up to about 180 s.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        // No cached response is stored or used, so every send reaches the server.
        request.setShouldCache(false);
        requestQueue.add(request);
    }
}
