/*
 * Shows one user's public profile: it reads a user id from the launching intent, fetches that
 * user's record once as JSON with Volley, and fills the screen's views from the reply. onCreate
 * first binds every view and sets its typeface, so the fields exist before the asynchronous
 * response listener writes to them. The response fills the name lines, hides each optional detail
 * line whose value is null, builds a role line from the keys of a "roles" object, and loads the
 * picture with Picasso. It then fills a horizontal list of expertise terms through TaxAdapter. The
 * request queue is built for this one request and stopped once it finishes.
 */
package com.lorvavik.activity;

import answers.TaxAdapter;
import answers.TaxonomyTerm;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.lorvavik.G;
import com.lorvavik.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class activity_user_profile extends AppCompatActivity {

    /**
     * These view fields are bound in onCreate and written later from the Volley response listener,
     * which runs after onCreate has returned.
     */
    public CircleImageView authorPic;
    public ImageView vipBadge;
    public TextView authorName, username, educationDegree, educationField, university, job, aboutMe, roles;
    public RecyclerView expertsList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        authorPic = findViewById(R.id.author_pic);
        vipBadge = findViewById(R.id.vip);

        authorName = findViewById(R.id.author_name);
        authorName.setTypeface(G.tf_Medium);

        username = findViewById(R.id.username);
        username.setTypeface(G.tf);

        educationDegree = findViewById(R.id.education_degree);
        educationDegree.setTypeface(G.tf);

        educationField = findViewById(R.id.education_field);
        educationField.setTypeface(G.tf);

        university = findViewById(R.id.university);
        university.setTypeface(G.tf);

        job = findViewById(R.id.job);
        job.setTypeface(G.tf);

        aboutMe = findViewById(R.id.about_me);
        aboutMe.setTypeface(G.tf);

        TextView experts_txt = findViewById(R.id.experts_txt);
        experts_txt.setTypeface(G.tf);

        expertsList = findViewById(R.id.experts_list);

        TextView roles_txt = findViewById(R.id.roles_txt);
        roles_txt.setTypeface(G.tf);

        roles = findViewById(R.id.roles);
        roles.setTypeface(G.tf);

        // With no intent data and no extras, uid stays 1. If extras exist but hold no "uid",
        // Bundle.getInt returns 0 and that id is requested.
        Integer uid = 1;
        if (getIntent().getData() != null) {
            // This takes the second path segment, so a path of /user/42 gives 42. A shorter path
            // or a non-numeric segment names no user, and the screen closes before any request.
            try {
                uid = Integer.valueOf(getIntent().getData().getPathSegments().get(1));
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                finish();
                return;
            }
        } else if (getIntent().getExtras() != null) {
            uid = getIntent().getExtras().getInt("uid");
        }

        RequestQueue requestQueue = Volley.newRequestQueue(G.context);
        // Only one request is ever added, so stopping the queue when any request finishes shuts it
        // down after that request, whether it succeeded or failed.
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET,
                "https://portal.example/android/user/" + uid + "?parameter[hash]=YOUR_API_HASH&parameter[source]=android&parameter[version]=" + G.version,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // If "full_name", "name", "roles" or "experts" is missing, a JSONException
                        // jumps to the catch block. Views not yet filled keep their layout
                        // contents.
                        try {
                            // call made successfully
                            authorName.setText(response.getString("full_name"));
                            username.setText(response.getString("name"));

                            // isNull is true both for a missing key and for a JSON null, so either
                            // hides the line. Otherwise the value is shown after a fixed label
                            // prefix, and the same pattern repeats for the next four fields.
                            if (response.isNull("education_degree")) {
                                educationDegree.setVisibility(View.GONE);
                            } else {
                                educationDegree.setText("مقطع تحصیلی: " + response.getString("education_degree"));
                            }

                            if (response.isNull("education_field")) {
                                educationField.setVisibility(View.GONE);
                            } else {
                                educationField.setText("رشته تحصیلی: " + response.getString("education_field"));
                            }

                            if (response.isNull("university")) {
                                university.setVisibility(View.GONE);
                            } else {
                                university.setText("دانشگاه: " + response.getString("university"));
                            }

                            if (response.isNull("job")) {
                                job.setVisibility(View.GONE);
                            } else {
                                job.setText("شغل: " + response.getString("job"));
                            }

                            if (response.isNull("about_me")) {
                                aboutMe.setVisibility(View.GONE);
                            } else {
                                aboutMe.setText("کوتاه درباره خودم: " + response.getString("about_me"));
                            }

                            // Only the presence of each key in "roles" is checked; its values are
                            // never read. Each key found appends its label followed by a
                            // separator, in the fixed key order below, whatever the order in the
                            // JSON. For example, keys "2" and "8" give the second label, then the
                            // "Vip" label.
                            JSONObject rolesObject = response.getJSONObject("roles");
                            String roles_txt = "";

                            if (rolesObject.has("1")) {
                                roles_txt += "کاربر ناشناس، ";
                            }
                            if (rolesObject.has("2")) {
                                roles_txt += "کاربر شناخته شده، ";
                            }
                            if (rolesObject.has("3")) {
                                roles_txt += "مدیریت، ";
                            }
                            if (rolesObject.has("4")) {
                                roles_txt += "همکاران، ";
                            }
                            if (rolesObject.has("7")) {
                                roles_txt += "نمایندگی، ";
                            }
                            // Key "8" is the only role that also changes another view, making the
                            // VIP badge visible.
                            if (rolesObject.has("8")) {
                                roles_txt += "Vip، ";
                                vipBadge.setVisibility(View.VISIBLE);
                            }
                            if (rolesObject.has("9")) {
                                roles_txt += "Editor، ";
                            }
                            if (rolesObject.has("10")) {
                                roles_txt += "مشاور، ";
                            }
                            if (rolesObject.has("12")) {
                                roles_txt += "مترجمین، ";
                            }
                            if (rolesObject.has("13")) {
                                roles_txt += "کاربر تایید نشده، ";
                            }

                            roles.setText(roles_txt);

                            // The picture is requested only when "picture" is not null. Both
                            // callbacks animate authorPic to full opacity over 400 ms, so the view
                            // fades in whether the image or only the placeholder ends up showing.
                            if (!response.isNull("picture"))
                                Picasso
                                        .with(G.context)
                                        .load(response.getString("picture"))
                                        .placeholder(R.drawable.user_placeholder)
                                        .into(authorPic, new Callback() {
                                            @Override
                                            public void onError() {
                                                authorPic.animate().setDuration(400).alpha(1).start();

                                            }

                                            @Override
                                            public void onSuccess() {
                                                authorPic.animate().setDuration(400).alpha(1).start();
                                            }
                                        });


                            JSONArray terms = response.getJSONArray("experts");
                            ArrayList<TaxonomyTerm> expertsArray = new ArrayList<>();
                            for (int i = 0; i < terms.length(); i++) {
                                JSONObject expert = terms.getJSONObject(i);
                                // Each expert entry is an object whose first key is the numeric
                                // term id and whose value is the term label. For example,
                                // {"15":"Physics"} becomes TaxonomyTerm("Physics", 15).
                                String tid = expert.names().get(0).toString();
                                String term = expert.getString(tid);
                                expertsArray.add(new TaxonomyTerm(term, Integer.parseInt(tid)));
                            }

                            LinearLayoutManager layoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, false);
                            // With a reversed horizontal layout, the first term sits at the right
                            // end and the list runs leftward.
                            layoutManager.setReverseLayout(true);
                            expertsList.setLayoutManager(layoutManager);
                            expertsList.setNestedScrollingEnabled(true);
                            // 10 * 1000 * 1000 gives a cache of 10,000,000 off-screen item views,
                            // so views are kept instead of being recycled.
                            expertsList.setItemViewCacheSize(10 * 1000 * 1000);
                            expertsList.setAdapter(new TaxAdapter(expertsArray, G.context, activity_user_profile.this));

                            // The adapter is set even for an empty list, and the list is then
                            // hidden so no blank strip remains.
                            if (expertsArray.size() == 0)
                                expertsList.setVisibility(View.GONE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The header map is built fresh on each call and holds only the JSON content type.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");

                return headers;
            }
        };

        // Adding request to request queue
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0F));
        // Under DefaultRetryPolicy, one retry is allowed and each timeout grows by itself times
        // 1.0. A first try of 60000 ms is therefore followed by one retry of 120000 ms. With
        // caching off, every opening of the screen fetches fresh data.
        request.setShouldCache(false);
        requestQueue.add(request);

    }
}
