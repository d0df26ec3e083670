/*
 * Loads one pedia entry by term id and fills a detail screen with it: the toolbar title, an HTML
 * body in a WebView, a fading cover image, a share button and a horizontal list of advisors. The
 * constructor shows a blocking progress dialog and sends one GET request; on success it records a
 * tracking event and then calls bindPedia. bindPedia wires the share button to shareImage, which
 * downloads the cover again with Picasso, saves it as a PNG through saveBitmapToUri and opens the
 * system share chooser with text that links to the term. The views passed in are kept in fields
 * because bindPedia and the share callback run later.
 */
package app.content;

import answers.AdvisorItem;
import answers.AdvisorListAdapter;
import answers.CustomToast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adpdigital.push.AdpPushClient;
import com.android.volley.VolleyError;
import com.lorvavik.G;
import com.lorvavik.R;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.picasso.Target;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

public class PediaDetailView {
    public WebView contentView;
    public ImageView coverImage;
    public CollapsingToolbarLayout toolbarLayout;
    public ImageButton shareButton;
    /** Picasso holds its targets weakly: the share target is kept here until its picture arrives. */
    public Target shareTarget;
    public TextView advisorsHeader;
    public RecyclerView advisorsList;
    public Activity hostActivity;
    /**
     * Used only to build the term link in the share text.
     */
    public Integer termId;
    public PediaDetailView(final Activity activity, Integer id, ImageView cover, CollapsingToolbarLayout toolbar, WebView body, TextView header, RecyclerView list, ImageButton button) {
        this.contentView = body;
        this.advisorsHeader = header;
        this.coverImage = cover;
        this.toolbarLayout = toolbar;
        this.advisorsList = list;
        this.hostActivity = activity;
        this.shareButton = button;
        this.termId  =id;
        // Both listeners dismiss the dialog, so it stays up until the single request finishes.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.connecting));
        progressDialog.show();
        // Same throwaway-queue pattern as the bookmark loader: the queue stops after its one
        // request, and the cleared, disabled cache makes each opening fetch fresh data.
        RequestQueue queue = Volley.newRequestQueue(G.context);
        queue.addRequestFinishedListener(request -> queue.stop());
        queue.getCache().clear();
        // pedia entry by term id
        String url = "https://portal.example/android/pedia/" + id + "?parameter[hash]=YOUR_PEDIA_HASH&parameter[source]=android&parameter[version]=" + G.version;
        JsonObjectRequest pediaRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //Tracking Pedia lookup
                        JSONObject json = new JSONObject();
                        try {
                            // Name and Mail are read with empty defaults; a JSONException while
                            // building the payload is only printed, and the event is still tracked
                            // with whatever fields were already put.
                            json.put("Name", G.Name.getString("Name", ""));
                            json.put("Mail", G.Mail.getString("Mail", ""));
                            json.put("Tid", id);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AdpPushClient.get().track("see_pedia_detail", json);
                        // The dialog closes before binding, so a parse failure in bindPedia leaves
                        // the screen partly filled rather than blocked.
                        progressDialog.dismiss();
                        bindPedia(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors show a toast and only close the dialog; no view is filled.
                new CustomToast(activity.getString(R.string.error_in_connecting));
                progressDialog.dismiss();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        // A 60 s timeout with one retry at 120 s, as in the other loaders.
        pediaRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1f));
        pediaRequest.setShouldCache(false);
        queue.add(pediaRequest);
    }

    public final void bindPedia(JSONObject response) {
        try {
            // pedia, its name and its description are required; if any is missing, the catch below
            // skips every step after it, the advisors included.
            JSONObject pedia = response.getJSONObject("pedia");
            toolbarLayout.setTitle(pedia.getString("name"));
            String body = pedia.getString("description");
            contentView.loadDataWithBaseURL("file:///android_asset/fonts/", G.CssPish + body + G.CssPass, "text/html; charset=UTF-8", "UTF-8", "");
            if (!pedia.isNull("image")) {
                // The cover fades out over 400 ms before the load and fades back in from both
                // onSuccess and onError, so a failed download still leaves it visible; noFade
                // keeps Picasso's own fade from overlapping this animation.
                coverImage.animate().setDuration(400).alpha(0).start();
                Picasso.with(G.context).load(pedia.getString("image")).noFade().into(coverImage,
                        new Callback() {
                            @Override
                            public void onSuccess() {
                                coverImage.animate().setDuration(400).alpha(1).start();
                            }
                            @Override
                            public void onError() {
                                coverImage.animate().setDuration(400).alpha(1).start();
                            }
                        });
                // Sharing is wired only when an image exists, and each click starts a fresh
                // download of the same URL through shareImage.
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            shareImage(pedia.getString("image"),G.context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                shareButton.setVisibility(View.INVISIBLE);
            }
            JSONArray advisors = response.getJSONArray("advisors");
            // An empty array only hides the header, and the list keeps whatever adapter it had; a
            // missing advisors key throws and leaves the header unchanged.
            if (advisors.length() == 0) {
                advisorsHeader.setVisibility(View.GONE);
            } else {
                advisorsHeader.setVisibility(View.VISIBLE);
                ArrayList<AdvisorItem> advisorList = new ArrayList<>();
                for (int i = 0; i < advisors.length(); i++) {
                    JSONObject object = advisors.getJSONObject(i);
                    // Each advisor needs uid, name, full_name and image, and one missing key drops
                    // the whole list.
                    Integer uid = object.getInt("uid");
                    String name = object.getString("name");
                    String fullName = object.getString("full_name");
                    String image = object.getString("image");
                    advisorList.add(new AdvisorItem(uid, name, fullName, image));
                }
                // Horizontal with reverseLayout true, so the first advisor sits at the end edge
                // (the right edge in a left-to-right layout) and later advisors extend toward the
                // start.
                final LinearLayoutManager layoutManager = new LinearLayoutManager(G.context, RecyclerView.HORIZONTAL, true);
                advisorsList.setHasFixedSize(true);
                advisorsList.setLayoutManager(layoutManager);
                advisorsList.setFocusable(false);
                advisorsList.setItemViewCacheSize(5000000);
                advisorsList.setDrawingCacheEnabled(true);
                AdvisorListAdapter adapter = new AdvisorListAdapter(advisorList, G.context, hostActivity);
                advisorsList.setAdapter(adapter);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call replaces shareTarget, so only the latest share request keeps a strong reference;
     * if the download fails, the empty onBitmapFailed means no chooser appears.
     */
    public final void shareImage(String imageUrl, final Context context) {
        shareTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // If saving fails, toShareUri returns null and the intent goes out with a null
                // stream.
                shareIntent.putExtra(Intent.EXTRA_STREAM, toShareUri(bitmap, context));
                // Text and subject are the same: the string resource, a newline, then the term's
                // link built from termId.
                shareIntent.putExtra(Intent.EXTRA_TEXT, hostActivity.getString(R.string.share_pedia_txt) + "\nhttps://portal.example/taxonomy/term/" + termId);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, hostActivity.getString(R.string.share_pedia_txt) + "\nhttps://portal.example/taxonomy/term/" + termId);
                hostActivity.startActivity(Intent.createChooser(shareIntent,hostActivity.getString(R.string.share_via)));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        Picasso.with(context).load(imageUrl).into(shareTarget);
    }
    /**
     * A thin wrapper used by the share callback; all the work happens in saveBitmapToUri.
     */
    public static Uri toShareUri(Bitmap image,Context context) {
        return saveBitmapToUri(image,context);
    }
    public static Uri saveBitmapToUri(Bitmap bitmap, Context context) {
        Uri bmpUri = null;
        File file = null;
        try {
            // The file goes in the app-specific external pictures directory, and the millisecond
            // clock in its name keeps repeated shares from overwriting each other; nothing here
            // deletes these files.
            file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            // On an IOException the stack trace is printed and null is returned.
            e.printStackTrace();
        }
        return bmpUri;
    }
}
