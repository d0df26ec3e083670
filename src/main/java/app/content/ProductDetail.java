/*
 * Fetches one content node's details from the server and binds them into views that the caller
 * passes in. The constructor keeps the views. When getArgs is true it shows a loading dialog and
 * sends one GET, with a hash query parameter, through a private Volley queue. On success,
 * bindDetails fills the title, cover, author block, price, discount, bookmark, related products
 * and the film play or download control. Its share button calls shareImage, which loads the node
 * picture with Picasso, writes it out through saveBitmap and opens a share chooser. When the
 * constructor runs with getArgs false, nothing is fetched, and the views are filled only if
 * bindDetails is called from outside.
 */
package app.content;

import answers.ProductAdapter;
import answers.ProductItem;
import answers.CustomToast;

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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import app.screens.VideoPlayerFragment;

import com.android.volley.VolleyError;
import com.lorvavik.G;
import com.lorvavik.R;
import com.lorvavik.activity.activity_user_profile;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import androidx.core.view.ViewCompat;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Target;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

public class ProductDetail {
    public ProgressDialog loadingDialog;
    public TextView modelText;
    public TextView priceText;
    public TextView discountText;
    public CollapsingToolbarLayout toolbarLayout;
    public ImageView coverImage;
    public TextView authorName;
    public ImageView authorAvatar;
    public TextView authorAbout;
    public ConstraintLayout filmLayout;
    public ImageView downloadIcon;
    public ProgressBar progressBar;
    public FragmentManager fragmentManager;
    public Activity activity;
    public RecyclerView productList;
    public ImageView shareButton;
    /** Picasso holds its targets weakly: the share target is kept here until its picture arrives. */
    public Target shareTarget;
    public ToggleButton bookmarkToggle;
    /**
     * Used both in the request URL and in the node link that shareImage adds to the shared text.
     */
    public Integer nodeId;

    public ProductDetail(final Activity activity,
                         final TextView modelText,
                         final TextView priceText, final TextView discountText,
                         final RecyclerView productList,
                         final Boolean getArgs, final Integer nodeId,
                         final CollapsingToolbarLayout toolbarLayout,
                         final ImageView coverImage, final TextView authorName,
                         final ImageView authorAvatar,
                         final TextView authorAbout,
                         final ToggleButton bookmarkToggle,
                         final VideoView videoPlaceholder,
                         final ImageView downloadIcon,
                         final ProgressBar progressBar,
                         final FragmentManager fragmentManager,
                         final ConstraintLayout filmLayout,
                         final ImageView shareButton) {

        /**
         * Initialising
         */
        this.nodeId = nodeId;
        this.authorName = authorName;
        this.coverImage = coverImage;
        this.authorAvatar = authorAvatar;
        this.toolbarLayout = toolbarLayout;
        this.downloadIcon = downloadIcon;
        this.progressBar = progressBar;
        this.fragmentManager = fragmentManager;
        this.activity = activity;
        this.filmLayout = filmLayout;
        this.shareButton = shareButton;
        this.bookmarkToggle = bookmarkToggle;
        this.authorAbout = authorAbout;
        this.productList = productList;
        this.modelText = modelText;
        this.priceText = priceText;
        this.discountText = discountText;

        /**
         * Show loading spinner
         */
        loadingDialog = new ProgressDialog(activity);
        // Shown only while the request runs (getArgs); dismissed by both request listeners and by
        // bindDetails when there is no film link.
        loadingDialog.setMessage(activity.getString(R.string.connecting));
        if (getArgs)
            loadingDialog.show();

        /**
         * make request to download data
         */
        String url = "https://portal.example/android/content/" + nodeId + "?hash=" +
                G.generateHashWithHmac256("content", "HMAC_KEY_PLACEHOLDER") +
                "&parameter[source]=android&parameter[version]=" + G.version;

        // With getArgs false no request is made, so the dialog created above is never shown and no
        // listener will call bindDetails.
        if (getArgs) {
            // A fresh queue is built for this single request. The finished listener stops the
            // queue once that request ends, whether it succeeded or failed, so its worker threads
            // do not stay alive.
            RequestQueue mRequestQueue = Volley.newRequestQueue(G.context);
            mRequestQueue.addRequestFinishedListener(request -> mRequestQueue.stop());
            mRequestQueue.getCache().clear(); // Remove all caches
            Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject details) {
                            // bindDetails runs before the dismiss, so the spinner also covers the
                            // binding. bindDetails catches its own JSONException, so a malformed
                            // reply still reaches the dismiss.
                            bindDetails(details);
                            loadingDialog.dismiss();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    new CustomToast(activity.getString(R.string.error_in_connecting));
                    loadingDialog.dismiss();
                }
            }) {
                /** Passing some request headers */
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    // Token and cookie are read from stored preferences when Volley asks for
                    // headers at send time, not when the request object is built.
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

    /**
     * Writes the bitmap as a PNG into the app's external Pictures folder and returns a file Uri
     * for it. The file name carries the current time in milliseconds, so successive shares do not
     * overwrite each other. PNG is lossless, so the quality value 90 has no effect. On an
     * IOException the trace is printed and null is returned.
     */
    public static Uri saveBitmap(Bitmap bitmap, Context context) {
        Uri bmpUri = null;
        try {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Only forwards to saveBitmap; shareImage calls it by this name.
     */
    public static Uri bitmapToUri(Bitmap bitmap, Context context) {
        return saveBitmap(bitmap, context);
    }

    /**
     * Bind details to component
     *
     * @param details
     */
    public final void bindDetails(final JSONObject details) {
        // All binding runs inside one try block. The first required key that is missing or of the
        // wrong type (title, model, sell_price, discount, products, and the author fields read
        // with getString) throws a JSONException. Every later step is then skipped, while views
        // already set keep their values.
        try {

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    /** ----- IMAGE SHARE ----- */
                    try {
                        // The picture is read when the button is clicked, not at bind time. If the
                        // reply has no picture key, the click prints a trace and shares nothing.
                        shareImage(details.getString("picture"), G.context);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            /** Put image in cover imageview */
            if (!details.isNull("picture")) {
                // The cover fades out over 400 ms, and both Picasso callbacks fade it back in, so
                // it reappears whether or not the load succeeds. noFade stops Picasso from adding
                // a fade of its own on top.
                coverImage.animate().setDuration(400).alpha(0.0f).start();
                Picasso.with(G.context).load(details.getString("picture"))
                        .noFade()
                        .into(coverImage, new Callback() {
                            @Override
                            public void onError() {
                                coverImage.animate().setDuration(400).alpha(1.0f).start();
                            }

                            @Override
                            public void onSuccess() {
                                coverImage.animate().setDuration(400).alpha(1.0f).start();
                            }
                        });
            }

            /** Put image in author picture */
            if (details.has("author")) {
                // The avatar is requested at 150 by 150 pixels. An author object without a picture
                // key throws here, which skips the rest of bindDetails.
                Picasso.with(G.context)
                        .load(details.getJSONObject("author").getString("picture"))
                        .resize(150, 150)
                        .noFade()
                        .into(authorAvatar, new Callback() {
                            @Override
                            public void onError() {
                                authorAvatar.animate().setDuration(400).alpha(1.0f).start();
                            }

                            @Override
                            public void onSuccess() {
                                authorAvatar.animate().setDuration(400).alpha(1.0f).start();
                            }
                        });

                authorAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent profileIntent = new Intent(activity, activity_user_profile.class);
                        try {
                            // The uid comes from the top-level details, not from the author
                            // object. If it is missing, the profile screen still opens, only
                            // without the extra.
                            profileIntent.putExtra("uid", details.getInt("uid"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        activity.startActivity(profileIntent);

                    }
                });

                /** Putting user about */
                if (!details.getJSONObject("author").isNull("about")) {
                    authorAbout.setText(details.getJSONObject("author").getString("about"));
                } else {
                    authorAbout.setVisibility(View.GONE);
                }

                /** Putting user name */
                if (!details.getJSONObject("author").isNull("name")) {
                    authorName.setText(details.getJSONObject("author").getString("name"));
                } else {
                    authorName.setVisibility(View.GONE);
                }

            } else {
                // With no author object, all three author views are hidden.
                authorName.setVisibility(View.GONE);
                authorAbout.setVisibility(View.GONE);
                authorAvatar.setVisibility(View.GONE);
            }

            /** Putting title */
            toolbarLayout.setTitle(details.getString("title"));

            /** Download view */
            if (details.has("film_link") && !details.isNull("film_link")) {
                filmLayout.setVisibility(View.VISIBLE);
                final String filmLink = details.getString("film_link");
                // The video's presence in the folder FileDownloader saves to decides the icon: play
                // if the file exists, download if not.
                final File file = FileDownloader.target("videos", G.getFileName(filmLink));
                if (file.exists()) {
                    downloadIcon.setImageResource(R.drawable.white_play);
                } else {
                    downloadIcon.setImageResource(R.drawable.white_download);
                }
                downloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The file is checked again at click time, not only when the icon was
                        // chosen. Once a download has finished, the same listener therefore plays
                        // the file instead of downloading it again.
                        if (file.exists()) {
                            Bundle args = new Bundle();
                            args.putString("uri", Uri.fromFile(file).toString());
                            Fragment videoPlayer = new VideoPlayerFragment();
                            videoPlayer.setArguments(args);
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            // Adds the player into R.id.holder and records the transaction on the
                            // back stack, so Back removes the player and returns to this screen.
                            fragmentTransaction.add(R.id.holder, videoPlayer);
                            fragmentTransaction.show(videoPlayer);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        } else {
                            // Starts a download of the link into the videos folder, named by
                            // G.getFileName, and passes the progress bar and icon along.
                            new FileDownloader(filmLink,
                                    activity,
                                    G.getFileName(filmLink), "videos",
                                    progressBar, downloadIcon);
                        }
                    }
                });
            } else {
                // The request listener also dismisses the dialog after this; dismissing a dialog
                // that is not showing does nothing.
                loadingDialog.dismiss();
                filmLayout.setVisibility(View.INVISIBLE);
            }

            /** Bookmark */
            if (details.has("bookmark")) {

                // The toggle is shown only when the bookmark key exists. A value of 1 leaves it
                // unchecked, and any other integer checks it.
                bookmarkToggle.setVisibility(View.VISIBLE);

                if (details.getInt("bookmark") == 1) {
                    bookmarkToggle.setChecked(false);
                } else {
                    bookmarkToggle.setChecked(true);
                }
            }

            /** Put model */
            modelText.setText(" " + details.getString("model") + " ");

            /** Put price */
            priceText.setText(" " + G.Eng2FaForString(details.getInt("sell_price") + " " + activity.getString(R.string.toman)));

            /** Put discount */
            if (details.getJSONObject("discount").has("message")) {
                discountText.setText(" " + G.Eng2FaForString(details.getJSONObject("discount").getString("message")) + " ");
            } else {
                discountText.setVisibility(View.GONE);
            }

            /** Put Products is available */
            ArrayList<ProductItem> productItems = new ArrayList<>();
            // Each products entry needs title, picture, url and sell_price. A bad entry throws, so
            // the list gets no adapter. Each bind builds a new adapter that replaces any earlier
            // one.
            JSONArray arraySameProducts = details.getJSONArray("products");
            for (int i = 0; i < arraySameProducts.length(); i++) {
                JSONObject rowProduct = arraySameProducts.getJSONObject(i);
                String productTitle = rowProduct.getString("title");
                String productImageUrl = rowProduct.getString("picture");
                String productUrl = rowProduct.getString("url");
                Integer productPrice = rowProduct.getInt("sell_price");
                ProductItem productItem = new ProductItem(productPrice, productTitle, productImageUrl, productUrl);
                productItems.add(productItem);
            }
            ProductAdapter productAdapter = new ProductAdapter(productItems, G.context, activity);
            productList.setAdapter(productAdapter);

            /** Disable nested scrolling to RecyclerView */
            ViewCompat.setNestedScrollingEnabled(productList, false);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the url through Picasso into a Target kept in shareTarget. Only a successful load
     * leads to a share; a failed load does nothing visible, because both other callbacks are
     * empty.
     */
    public final void shareImage(String url, final Context context) {
        Picasso.with(context)
                .load(url)
                .into(shareTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());

                        Intent i = new Intent(Intent.ACTION_SEND);
                        i.setType("image/*");

                        // saveBitmap returns null if writing failed, and the intent then carries
                        // no image stream.
                        i.putExtra(Intent.EXTRA_STREAM, bitmapToUri(bitmap, context));
                        // Text and subject carry the same value: the share message, a newline and
                        // the node's web link built from nodeId.
                        i.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_package_txt) + "\n" + "https://portal.example/node/" + nodeId);
                        i.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_package_txt) + "\n" + "https://portal.example/node/" + nodeId);

                        activity.startActivity(Intent.createChooser(i, activity.getString(R.string.share_via)));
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
