/*
 * Prefills an editor with the plain text of an existing answer and lists its attachment names. It
 * then POSTs the edited text together with the original files array to the comment's edit
 * endpoint. sendEdit sends the files array that onCreate parsed, so it relies on onCreate having
 * run. If that extra couldn't be parsed, an empty array is sent. Send is disabled while the
 * request runs; success closes the screen and failure enables the button again.
 */
package com.lorvavik.activity;

import answers.CustomToast;
import answers.FileInfo;
import answers.FileListAdapter;
import answers.NetworkUtils;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the user's own answer: extras "answer" (its HTML body), "cid" and "files" (its attachments
 * as a JSON array of {uri}). The attachments are listed and sent back unchanged with the new text.
 * An empty text is refused with a message.
 */
public class activity_edit_comment extends AppCompatActivity {

    /**
     * Comment id from the int extra "cid"; it forms part of the edit URL path.
     */
    public Integer cid;
    /**
     * Attachments as received. They are shown through fileList and returned unchanged in the
     * request body, so this screen can't add or remove any.
     */
    public JSONArray files;
    public EditText commentEdit;
    public Button send;
    public ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_comment);

        Bundle extras = getIntent().getExtras();
        cid = extras.getInt("cid");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        commentEdit = findViewById(R.id.comment);
        commentEdit.setTypeface(G.tf);
        // Html.fromHtml turns the stored HTML into plain text for editing, so markup is lost:
        // "<p>Hi</p>" ends up as "Hi" after trim. A missing extra gives an empty editor.
        commentEdit.setText(Html.fromHtml(extras.getString("answer", ""), Html.FROM_HTML_MODE_LEGACY).toString().trim());
        progressBar = findViewById(R.id.progressBar);

        ArrayList<FileInfo> fileList = new ArrayList<>();
        try {
            // A missing extra defaults to "[]", which gives no rows. An entry without "uri"
            // throws; the catch then empties files, while rows added before the throw stay listed.
            files = new JSONArray(extras.getString("files", "[]"));
            for (int i = 0; i < files.length(); i++) {
                // Each row shows only the name G.getFileName takes from the entry's uri.
                fileList.add(new FileInfo(G.getFileName(files.getJSONObject(i).getString("uri")), 0, 0));
            }
        } catch (JSONException e) {
            files = new JSONArray();
        }
        RecyclerView filesList = findViewById(R.id.files_list);
        filesList.setLayoutManager(new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, false));
        filesList.setAdapter(new FileListAdapter(fileList, G.context, this));

        send = findViewById(R.id.send);
        send.setTypeface(G.tf);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEdit();
            }
        });
    }

    /**
     * Trimmed text is checked first, so whitespace-only input gets an inline error; connectivity
     * comes next, with a toast. Both failures return before send is disabled.
     */
    public final void sendEdit() {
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
            comment.put("files", files);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Disabled until the error listener enables it again, so repeated taps don't post the edit
        // twice.
        send.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        RequestQueue requestQueue = Volley.newRequestQueue(G.context);
        // A fresh queue per send, stopped once its single request finishes.
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        // cid goes in the path: cid 42 posts to comment/42/edit.
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST,
                "https://portal.example/android/comment/" + cid + "/edit?parameter[hash]=HASH_PLACEHOLDER&parameter[source]=android&parameter[version]=" + G.version,
                comment,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        new CustomToast(getString(R.string.comment_edited));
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
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("X-CSRF-Token", G.token.getString("token", ""));
                headers.put("Cookie", G.cookie.getString("cookie", ""));
                return headers;
            }
        };
        // 60000 ms per attempt and one retry, whose timeout grows by the 1.0 backoff to 120000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        request.setShouldCache(false);
        requestQueue.add(request);
    }
}
