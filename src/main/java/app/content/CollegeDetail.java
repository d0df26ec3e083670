/*
 * Fetches one node's details and binds them into the views it was handed. The constructor stores
 * the views and, when asked, sends a GET and passes the JSON to bindDetails. bindDetails fills the
 * title, body, cover, author, bookmark toggle, start and film, and hands the kind-specific lines
 * to bindKind. Click handlers set up during binding keep using the same JSON object and fields
 * later. The share button calls shareImage, which loads the picture and then builds the share
 * intent with shareText. The play button either plays or downloads the film.
 */
package app.content;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lorvavik.G;
import com.lorvavik.R;
import com.lorvavik.activity.activity_user_profile;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import answers.CustomToast;
import answers.DateFormatter;
import app.screens.VideoPlayerFragment;

/**
 * Shows a college (course) node: title, body, cover, author, state (its college step), date,
 * start, bookmark toggle, intro film and share. EducationDetailLoader shows a workshop the same
 * way.
 */
public class CollegeDetail {
    public Activity activity;
    /**
     * Used only for the node link in the share text.
     */
    public Integer nodeId;
    public CollapsingToolbarLayout toolbarLayout;
    public WebView bodyView;
    public ImageView coverImage, authorAvatar, playButton, shareButton;
    /** Picasso holds its targets weakly: the share target is kept here until its picture arrives. */
    public Target shareTarget;
    public TextView stateView, authorName, dateView, startView;
    public ToggleButton bookmarkToggle;
    public ProgressBar progressBar;
    /**
     * Used to place the video player over the screen when a downloaded film is played.
     */
    public FragmentManager fragmentManager;
    public ConstraintLayout filmLayout;
    /**
     * Created only when the constructor fetches; bindDetails never touches it.
     */
    public ProgressDialog loadingDialog;

    /**
     * getArgs is unboxed and must not be null. When it is false, no request is sent and calling
     * bindDetails is left to the caller.
     */
    public CollegeDetail(final Activity activity, Boolean getArgs, Integer nid,
                         CollapsingToolbarLayout toolbarLayout, WebView body, ImageView image,
                         TextView state, TextView authorName, ImageView authorImage,
                         ToggleButton bookmark, TextView date, TextView start,
                         VideoView videoView, ImageView play, ProgressBar progressBar,
                         FragmentManager fragmentManager, ConstraintLayout filmLayout,
                         ImageView share) {
        this.activity = activity;
        this.nodeId = nid;
        this.toolbarLayout = toolbarLayout;
        this.bodyView = body;
        this.coverImage = image;
        this.stateView = state;
        this.authorName = authorName;
        this.authorAvatar = authorImage;
        this.bookmarkToggle = bookmark;
        this.dateView = date;
        this.startView = start;
        this.playButton = play;
        this.progressBar = progressBar;
        this.fragmentManager = fragmentManager;
        this.filmLayout = filmLayout;
        this.shareButton = share;

        if (getArgs) {
            // The dialog stays up until the request succeeds or fails, and both handlers dismiss
            // it.
            loadingDialog = new ProgressDialog(activity);
            loadingDialog.setMessage(activity.getString(R.string.connecting));
            loadingDialog.show();

            // The query carries a hash from G.generateHashWithHmac256 along with the source and
            // version parameters.
            String url = "https://portal.example/android/content/" + nid + "?hash=" +
                    G.generateHashWithHmac256("content", "YOUR_HMAC_KEY") +
                    "&parameter[source]=android&parameter[version]=" + G.version;
            RequestQueue requestQueue = Volley.newRequestQueue(G.context);
            // The queue stops once its single request finishes.
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
            // The cache is cleared and the request is marked uncached, so the details are always
            // fetched fresh.
            requestQueue.getCache().clear();
            Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject details) {
                            // The views are filled before the dialog closes, so the dialog stays
                            // up while binding runs.
                            bindDetails(details);
                            loadingDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the views stay as they were.
                    new CustomToast(activity.getString(R.string.error_in_connecting));
                    loadingDialog.dismiss();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    // The stored CSRF token and cookie are sent with the request, as
                    // BookmarkRequest does.
                    headers.put("X-CSRF-Token", G.token.getString("token", ""));
                    headers.put("Cookie", G.cookie.getString("cookie", ""));
                    return headers;
                }
            };
            // Sets a 60 000 ms timeout, one retry and a multiplier of 1.0, so the retry waits 120
            // 000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            request.setShouldCache(false);
            requestQueue.add(request);
        }
    }

    /**
     * Binds in order; a missing required key (title, body, author) stops there.
     */
    public final void bindDetails(final JSONObject details) {
        try {
            toolbarLayout.setTitle(details.getString("title"));
            // The base URL points the WebView at the app's asset fonts folder, so relative
            // references in the wrapped HTML resolve there. The body text sits between G.CssPish
            // and G.CssPass.
            bodyView.loadDataWithBaseURL("file:///android_asset/fonts/", G.CssPish + details.getString("body") + G.CssPass, "text/html; charset=UTF-8", "UTF-8", "");

            if (!details.isNull("picture")) {
                // The cover fades out over 400 ms before the load starts, and both callbacks fade
                // it back in, so the view is visible again even after a failed load.
                coverImage.animate().setDuration(400).alpha(0).start();
                Picasso.with(G.context).load(details.getString("picture")).noFade().into(coverImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        coverImage.animate().setDuration(400).alpha(1).start();
                    }

                    @Override
                    public void onError() {
                        coverImage.animate().setDuration(400).alpha(1).start();
                    }
                });
                // The picture key is read again on click; the check above has already shown it is
                // not null.
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            shareImage(details.getString("picture"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // INVISIBLE, rather than GONE, keeps the button's space in the layout.
                shareButton.setVisibility(View.INVISIBLE);
            }

            // The author object must have a name; its picture is optional.
            JSONObject author = details.getJSONObject("author");
            authorName.setText(author.getString("name"));
            if (!author.isNull("picture")) {
                // The avatar is scaled to 150 × 150 px before display.
                Picasso.with(G.context).load(author.getString("picture")).resize(150, 150).noFade().into(authorAvatar);
            }
            authorAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent profileIntent = new Intent(activity, activity_user_profile.class);
                    try {
                        // The uid is read from the node itself, not from the author object. If it
                        // is absent, the profile screen opens without it.
                        profileIntent.putExtra("uid", details.getInt("uid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    activity.startActivity(profileIntent);
                }
            });

            // As in ProductDetail, a bookmark value of 1 leaves the toggle unchecked; the detail
            // fragments send "bookmark" when a click leaves it unchecked.
            if (details.has("bookmark")) {
                bookmarkToggle.setVisibility(View.VISIBLE);
                bookmarkToggle.setChecked(details.getInt("bookmark") != 1);
            }

            if (!details.isNull("start")) {
                // start is optional; without it the view keeps its previous text.
                startView.setText(G.Eng2FaForString(details.getString("start")));
            }
            // bindKind is not final, so a subclass can bind its own kind-specific lines here.
            bindKind(details);

            // Both checks are needed: has catches a missing key and isNull catches a JSON null.
            if (details.has("film") && !details.isNull("film")) {
                filmLayout.setVisibility(View.VISIBLE);
                final String filmUrl = details.getString("film");
                // The film's local file is named after the file name in its URL and sits in the
                // "videos" folder, the same folder FileDownloader is told to write to.
                final File file = FileDownloader.target("videos", G.getFileName(filmUrl));
                // The icon is chosen once, at bind time: play when the file is present, download
                // otherwise.
                playButton.setImageResource(file.exists() ? R.drawable.white_play : R.drawable.white_download);
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Existence is checked again on click, so a film downloaded since binding
                        // plays without rebinding.
                        if (file.exists()) {
                            Bundle args = new Bundle();
                            // The player fragment receives the file URI as a string under "uri".
                            args.putString("uri", Uri.fromFile(file).toString());
                            Fragment videoPlayer = new VideoPlayerFragment();
                            videoPlayer.setArguments(args);
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            // The player is added over the holder view and put on the back stack,
                            // so Back removes it and returns to the details.
                            transaction.add(R.id.holder, videoPlayer);
                            transaction.show(videoPlayer);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else {
                            // Starts the download, handing over the progress bar and the play
                            // button.
                            new FileDownloader(filmUrl, activity, G.getFileName(filmUrl), "videos", progressBar, playButton);
                        }
                    }
                });
            } else {
                // When there is no film, the whole film row is hidden.
                filmLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The college's own lines: its step name as state, and the date it last changed.
     */
    public void bindKind(JSONObject details) throws JSONException {
        // college_step is optional; when present, its name becomes the state line.
        if (!details.isNull("college_step")) {
            stateView.setText(details.getJSONObject("college_step").getString("name"));
        }
        // changed is required, read as a long and passed through DateFormatter.getDate and then
        // G.Eng2FaForString. A missing value throws, and bindDetails then skips the film row that
        // follows.
        dateView.setText(G.Eng2FaForString(DateFormatter.getDate(details.getLong("changed"))));
    }

    /**
     * Not final, so a subclass can supply its own share wording.
     */
    public String shareText() {
        return activity.getString(R.string.share_college_txt);
    }

    public final void shareImage(String url) {
        // The target is stored in shareTarget in the same expression, before the load starts.
        Picasso.with(G.context).load(url).into(shareTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                // The bitmap is saved through ContentDetail.saveBitmapAsUri and attached as the
                // stream.
                intent.putExtra(Intent.EXTRA_STREAM, ContentDetail.saveBitmapAsUri(bitmap, G.context));
                // The text and the subject both hold the share wording, a new line, and the node's
                // link built from nodeId.
                intent.putExtra(Intent.EXTRA_TEXT, shareText() + "\nhttps://portal.example/node/" + nodeId);
                intent.putExtra(Intent.EXTRA_SUBJECT, shareText() + "\nhttps://portal.example/node/" + nodeId);
                // A chooser titled with share_via lets the user pick the app to share with.
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_via)));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        });
    }
}
