/*
 * Fetches one content item as JSON and fills a detail screen with it. The constructor stores the
 * views it is given. When reload is true it also sends one uncached GET, and the success handler
 * records a tracking event, calls showContent and closes the progress dialog. showContent writes
 * the title, author, date, body HTML, pictures and film duration, and wires click handlers that
 * keep the same JSON object for later taps. A share tap goes through loadAndShareImage, which
 * waits for the picture bitmap, writes it to a file with saveBitmapAsUri and opens a chooser. The
 * film button either plays a local file in a fragment or hands the film URL to FileDownloader.
 */
package app.content;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.adpdigital.push.AdpPushClient;
import com.android.volley.VolleyError;
import com.lorvavik.G;
import com.lorvavik.R;
import com.lorvavik.activity.activity_user_profile;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import answers.CustomToast;
import answers.DateFormatter;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import app.screens.VideoPlayerFragment;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentDetail {
    /**
     * Used in the request path, the tracking payload and the link appended to the share text.
     */
    public Integer contentId;
    public TextView authorView, dateView, durationView;
    public WebView bodyView;
    public ImageView pictureView, authorAvatar, filmButton, shareButton;
    /** Picasso holds its targets weakly: the share target is kept here until its picture arrives. */
    public Target shareTarget;
    public CollapsingToolbarLayout toolbarLayout;
    public ProgressDialog progressDialog;
    public ProgressBar progressBar;
    public FragmentManager fragmentManager;
    public Activity activity;
    public ConstraintLayout filmLayout;

    /**
     * Shows one content item: the header, body, author, optional film and share action. The dialog
     * is shown only while the request runs (reload) and is dismissed by its callbacks.
     */
    public ContentDetail(Activity act, Boolean reload, Integer id,
                         CollapsingToolbarLayout collapsingToolbar, WebView body,
                         ImageView picture, TextView author,
                         ImageView authorPic, final ToggleButton subscribe,
                         TextView date, VideoView videoview,
                         ImageView downloadFilm, ProgressBar progress,
                         FragmentManager fragmentManager,
                         ConstraintLayout filmLayout,
                         ImageView shareButton,
                         TextView duration_view) {
        // With reload false no request is sent and the dialog is not shown, so the views stay
        // empty until showContent is called with a JSON object.
        contentId = id;
        bodyView = body;
        authorView = author;
        pictureView = picture;
        authorAvatar = authorPic;
        toolbarLayout = collapsingToolbar;
        dateView = date;
        this.filmButton = downloadFilm;
        this.progressBar = progress;
        this.fragmentManager = fragmentManager;
        this.activity = act;
        this.filmLayout = filmLayout;
        this.shareButton = shareButton;
        this.durationView = duration_view;

        // The dialog is created even when reload is false, so the dismiss call in showContent
        // finds a non-null field.
        progressDialog = new ProgressDialog(act);
        progressDialog.setMessage(act.getString(R.string.connecting));
        if (reload)
            progressDialog.show();

        // The content id goes into the URL path, and hash, source and version are sent as query
        // parameters.
        String path = "https://portal.example/android/content/" + id + "?hash=" + G.generateHashWithHmac256("content", "YOUR_HMAC_KEY") + "&parameter[source]=android&parameter[version]="+ G.version;
        if (reload) {

            // A new queue is made for each request, and its finished listener stops it once this
            // one request ends, whether it succeeds or fails. The cache is cleared before the
            // request is added.
            RequestQueue requestQueue = Volley.newRequestQueue(G.context);
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
            requestQueue.getCache().clear();
            Request<JSONObject> jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                    path, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The tracking payload holds the stored name, mail and content id. A
                            // JSONException is only logged, so the event is still sent with
                            // whichever fields were already put.
                            JSONObject userData = new JSONObject();

                            try {
                                userData.put("Name", G.Name.getString("Name", ""));
                                userData.put("Mail", G.Mail.getString("Mail", ""));
                                userData.put("Nid", contentId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AdpPushClient.get().track("see_film_detail", userData);

                            // showContent catches its own JSONException, so the dismiss below is
                            // still reached when the response lacks a key.
                            showContent(response);
                            progressDialog.dismiss();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure no view is filled; only the dialog is closed.
                            new CustomToast(activity.getString(R.string.error_in_connecting));
                            progressDialog.dismiss();
                        }
                    }) {

                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    // A token or cookie that was never stored is sent as an empty header value.
                    headers.put("X-CSRF-Token", G.token.getString("token", ""));
                    headers.put("Cookie", G.cookie.getString("cookie", ""));
                    return headers;
                }

            };

            // The first attempt times out after 60000 ms and one retry is allowed. Volley adds
            // current timeout × 1.0, so the retry waits 120000 ms, giving two attempts in all.
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60*1000, 1, 1.0f));
            jsonObjReq.setShouldCache(false);
            requestQueue.add(jsonObjReq);
        }
    }

    public final void showContent(final JSONObject detail) {
        try {
            // Any absent key throws JSONException and jumps to the catch at the end, so every
            // later step is skipped. For example, a response without film_time gets everything set
            // except the duration text.
            authorView.setText(detail.getJSONObject("author").getString("name"));
            toolbarLayout.setTitle(detail.getString("title"));
            String date_ = detail.getString("changed");
            String persian_date = DateFormatter.getDate(Long.parseLong(date_));
            dateView.setText(G.Eng2FaForString(persian_date));
            // The listeners keep a reference to detail, so the picture URL and uid are read from
            // this same response at tap time, not now.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        loadAndShareImage(detail.getString("picture"), G.context);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            authorAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent openProfile = new Intent(activity, activity_user_profile.class);
                    try {
                        // If uid is absent, the exception is logged and the profile screen opens
                        // without the uid extra.
                        openProfile.putExtra("uid", detail.getInt("uid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    activity.startActivity(openProfile);
                }
            });

            // With the asset fonts folder as base URL, relative references in the wrapped HTML
            // resolve to bundled assets. The history URL is empty.
            bodyView.loadDataWithBaseURL("file:///android_asset/fonts/", G.CssPish + detail.getString("body") + G.CssPass, "text/html; charset=UTF-8", "UTF-8", "");

            // Checking both has and isNull sends a missing key and an explicit JSON null to the
            // else branch, which hides the film area.
            if (detail.has("film") && !detail.isNull("film")) {
                filmLayout.setVisibility(View.VISIBLE);
                final String filmUrl = detail.getString("film");
                // The local copy lives in the videos subfolder on external storage and is named
                // from the film URL.
                final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "civil808/videos/" + G.getFileName(filmUrl));
                if (file.exists())
                    filmButton.setImageResource(R.drawable.white_play);
                else
                    filmButton.setImageResource(R.drawable.white_download);

                filmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Existence is checked again at tap time, so a file that finished
                        // downloading after the icon was chosen still plays.
                        if (file.exists()) {
                            Bundle b = new Bundle();
                            b.putString("uri", Uri.fromFile(file).toString());
                            Fragment videoPlayer = new VideoPlayerFragment();
                            videoPlayer.setArguments(b);
                            // The player is added into the holder container and pushed on the back
                            // stack, so pressing back removes it and returns here.
                            final FragmentTransaction t = fragmentManager.beginTransaction();
                            t.add(R.id.holder, videoPlayer);
                            t.show(videoPlayer);
                            t.addToBackStack(null);
                            t.commit();
                        }
                        else {
                            // With no local copy, the URL, the derived file name, the videos
                            // folder name, the progress bar and this button are passed to
                            // FileDownloader.
                            new FileDownloader(filmUrl,
                                    activity,
                                    G.getFileName(filmUrl),
                                    "videos",
                                    progressBar,
                                    filmButton);
                        }
                    }
                });
            }
            else {
                progressDialog.dismiss();
                // INVISIBLE hides the film area but keeps its space in the layout.
                filmLayout.setVisibility(View.INVISIBLE);
            }

            // The header image fades out over 400 ms. Both callbacks below fade it back to full
            // alpha, so a failed load still leaves the view visible rather than stuck at 0.
            pictureView.animate().setDuration(400).alpha(0).start();
            Picasso.with(G.context)
                    .load(detail.getString("picture"))
                    .noFade()
                    .into(pictureView, new Callback() {
                @Override
                public void onError() {
                    pictureView.animate().setDuration(400).alpha(1).start();
                }

                @Override
                public void onSuccess() {
                    pictureView.animate().setDuration(400).alpha(1).start();
                }
            });

            // The avatar is scaled to 150 by 150 pixels. Its callbacks set alpha back to 1 whether
            // or not the load succeeds.
            Picasso.with(G.context)
                    .load(detail.getJSONObject("author").getString("picture"))
                    .resize(150, 150)
                    .noFade()
                    .into(authorAvatar, new Callback() {
                        @Override
                        public void onError() {
                            authorAvatar.animate().setDuration(400).alpha(1).start();
                        }

                        @Override
                        public void onSuccess() {
                            authorAvatar.animate().setDuration(400).alpha(1).start();
                        }
                    });
            // Whole minutes rounded up, e.g. a film_time of 125 gives 3 and one of 120 gives 2.
            durationView.setText(G.Eng2FaForString(((detail.getInt("film_time") + 59) / 60) + " دقیقه "));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void loadAndShareImage(final String imagePath, final Context context) {
        // Each tap replaces shareTarget. A failed load runs the empty onBitmapFailed, so no
        // chooser appears.
        Picasso.with(context).load(imagePath).into(shareTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        // saveBitmapAsUri returns null when writing fails, and then the stream
                        // extra is null.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, saveBitmapAsUri(bitmap, context));
                        // Text and subject carry the same string: the share message, a newline and
                        // a node link ending in contentId. For example, id 42 ends with /node/42.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_film_txt) + "\nhttps://portal.example/node/" + contentId);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_film_txt) + "\nhttps://portal.example/node/" + contentId);
                        // Launch app chooser
                        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_via)));
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
    }

    /**
     * Save the image to a file on the external file storage.
     * @param bitmap the bitmap being saved to storage
     * @param context the context used to locate the pictures directory
     * @return the uri of the saved bitmap image, or null if saving failed
     */
    public static Uri saveBitmapAsUri(Bitmap bitmap, Context context) {

        // Stays null unless both the write and the close succeed.
        Uri bitmapUri = null;
        try {
            // The file goes in the app-specific external pictures folder. The millisecond
            // timestamp in the name gives each share its own file, so repeated shares do not
            // overwrite each other.
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "share_image_" + System.currentTimeMillis() + ".png");

            // PNG is lossless, so compress ignores the quality value 90.
            FileOutputStream out = new FileOutputStream(file);

            // Compress the image and save it to a file
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bitmapUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmapUri;
    }
}
