/*
 * Builds a question form with a subject spinner filled from G.tax_list, checks the input, and
 * POSTs the title, body and numeric tid as JSON with the stored CSRF token and cookie. onCreate
 * has to run first, because it fills tids in step with the spinner rows and sendQuestion maps the
 * selected row back through tids. While a request is running the send button is disabled. Success
 * shows a message and closes the screen, and failure enables the button again so the user can
 * retry.
 */
package com.lorvavik.activity;

import answers.CustomToast;
import answers.NetworkUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks a question: a title, a text and a subject from the taxonomy that G loads (G.tax_list,
 * tid to name). An empty title, text or subject is refused with a message; otherwise the question
 * is POSTed and the screen closes.
 */
public class activity_add_question extends AppCompatActivity {

    public EditText titleEdit, bodyEdit;
    public Spinner subject;
    public Button send;
    public ProgressBar progressBar;
    /**
     * The tid of each spinner row; row 0 is the "choose a subject" hint.
     */
    public ArrayList<String> tids = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_question);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleEdit = findViewById(R.id.question_title);
        titleEdit.setTypeface(G.tf);
        bodyEdit = findViewById(R.id.question_body);
        bodyEdit.setTypeface(G.tf);
        progressBar = findViewById(R.id.progressBar);

        // names and tids are filled in the same loop, so spinner row i always pairs with
        // tids.get(i). With three terms in G.tax_list the spinner has four rows, and row 0, the
        // hint, pairs with the empty tid.
        ArrayList<String> names = new ArrayList<>();
        names.add(getString(R.string.question_choose_subject));
        tids.add("");
        // Rows follow G.tax_list's iteration order. An empty map leaves only the hint row, so the
        // subject check in sendQuestion can never pass.
        for (Map.Entry<String, String> term : G.tax_list.entrySet()) {
            tids.add(term.getKey());
            names.add(term.getValue());
        }
        subject = findViewById(R.id.subject);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subject.setAdapter(adapter);

        send = findViewById(R.id.send);
        send.setTypeface(G.tf);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendQuestion();
            }
        });
    }

    /**
     * Checks run in the order title, body, subject, network, and the first failure returns before
     * anything is disabled. Empty texts, including whitespace-only ones because of the trim, get
     * an inline error; a missing subject or no connection gets a toast.
     */
    public final void sendQuestion() {
        String title = titleEdit.getText().toString().trim();
        String body = bodyEdit.getText().toString().trim();
        if (title.isEmpty()) {
            titleEdit.setError(getString(R.string.question_title_empty));
            return;
        }
        if (body.isEmpty()) {
            bodyEdit.setError(getString(R.string.question_body_empty));
            return;
        }
        // Position 0 is the hint row, and <= 0 also refuses -1, the spinner's position when
        // nothing is selected.
        if (subject.getSelectedItemPosition() <= 0) {
            new CustomToast(getString(R.string.question_subject_empty));
            return;
        }
        if (!NetworkUtils.isOnline(G.context)) {
            new CustomToast(getString(R.string.please_connect));
            return;
        }
        JSONObject question = new JSONObject();
        try {
            question.put("title", title);
            question.put("body", body);
            // The tid string of the chosen row is sent as a JSON number: with tids ["", "5", "12"]
            // and row 2 selected, tid is 12.
            question.put("tid", Integer.parseInt(tids.get(subject.getSelectedItemPosition())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Send stays disabled until the error listener enables it again, so a second tap can't
        // post the same question twice.
        send.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        RequestQueue requestQueue = Volley.newRequestQueue(G.context);
        // Each send builds its own queue, and this listener stops it once its single request
        // finishes.
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST,
                "https://portal.example/android/question/add?parameter[hash]=HASH_PLACEHOLDER&parameter[source]=android&parameter[version]=" + G.version,
                question,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        new CustomToast(getString(R.string.question_sent));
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
                // Token and cookie come from G's stored preferences; a missing key sends an empty
                // header value rather than failing.
                headers.put("X-CSRF-Token", G.token.getString("token", ""));
                headers.put("Cookie", G.cookie.getString("cookie", ""));
                return headers;
            }
        };
        // 60000 ms timeout with one retry; backoff 1.0 makes the retry's timeout 60000 + 60000 x
        // 1.0 = 120000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        request.setShouldCache(false);
        requestQueue.add(request);
    }
}
