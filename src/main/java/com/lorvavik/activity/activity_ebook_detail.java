/*
 * Loads one ebook node by GET, fills the views in showEbook, and sets up the download button as
 * either a play or a download button, depending on whether the file is already on disk. A download
 * starts only after recordDownload has written the library row. A later tap opens the finished
 * file through DecryptAndOpenTask. Bookmark changes go out separately through BookmarkRequest each
 * time the toggle is tapped.
 */
package com.lorvavik.activity;

import answers.CustomToast;
import answers.DecryptAndOpenTask;
import answers.NetworkUtils;

import app.content.BookmarkRequest;
import app.content.FileDownloader;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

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
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ebook's detail: cover, title, author, price, description and bookmark. The book can be
 * downloaded, and once downloaded read, only when the server says it is free (price 0) or bought.
 * The file goes where the ebook library looks (FileDownloader's "files" folder) and a
 * downloaded_ebooks row records it for the library.
 */
public class activity_ebook_detail extends AppCompatActivity {

    /**
     * Node id from the int extra "nid". It is also the key of the downloaded_ebooks row and the id
     * passed to bookmark and open requests.
     */
    public Integer nid;
    public ImageView cover, download;
    public TextView title, author, price, state;
    public WebView body;
    public ToggleButton bookmark;
    public ProgressBar progressBar, downloadProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebook_detail);

        // The screen needs an extras bundle; an absent "nid" key reads as 0.
        nid = getIntent().getExtras().getInt("nid");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        cover = findViewById(R.id.ebook_cover);
        download = findViewById(R.id.download);
        title = findViewById(R.id.title);
        title.setTypeface(G.tf_Medium);
        author = findViewById(R.id.author_name);
        author.setTypeface(G.tf_Light);
        price = findViewById(R.id.price);
        price.setTypeface(G.tf);
        state = findViewById(R.id.download_state);
        state.setTypeface(G.tf_Light);
        body = findViewById(R.id.ebook_body);
        progressBar = findViewById(R.id.progressBar);
        downloadProgress = findViewById(R.id.download_progress);

        bookmark = findViewById(R.id.bookmark);
        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same convention as the other detail screens: unchecked means bookmarked.
                if (!bookmark.isChecked()) {
                    new BookmarkRequest(activity_ebook_detail.this, nid, "bookmark");
                } else {
                    new BookmarkRequest(activity_ebook_detail.this, nid, "unbookmark");
                }
            }
        });

        // The node is loaded as ContentDetail loads it.
        String path = "https://portal.example/android/content/" + nid + "?hash=" + G.generateHashWithHmac256("content", "YOUR_HMAC_KEY") + "&parameter[source]=android&parameter[version]=" + G.version;
        // A queue per screen, stopped by the listener once its one request finishes.
        RequestQueue requestQueue = Volley.newRequestQueue(G.context);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        // The cache is cleared here and caching is turned off below, so price and the bought flag
        // are never served from an earlier response.
        requestQueue.getCache().clear();
        Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET, path, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressBar.setVisibility(View.GONE);
                        showEbook(response);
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
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("X-CSRF-Token", G.token.getString("token", ""));
                headers.put("Cookie", G.cookie.getString("cookie", ""));
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * A missing required key (title, picture, author.name, body, price) throws JSONException,
     * which is caught at the end. The download button then stays hidden, and so does the bookmark
     * toggle if the throw came before it.
     */
    public final void showEbook(JSONObject detail) {
        try {
            final String bookTitle = detail.getString("title");
            final String picture = detail.getString("picture");
            final String authorName = detail.getJSONObject("author").getString("name");
            title.setText(G.Eng2FaForString(bookTitle));
            author.setText(authorName);
            Picasso.with(G.context).load(picture).into(cover);
            // The body HTML is wrapped between G.CssPish and G.CssPass. Relative references in it
            // resolve against the app's asset fonts folder given as the base URL.
            body.loadDataWithBaseURL("file:///android_asset/fonts/", G.CssPish + detail.getString("body") + G.CssPass, "text/html; charset=UTF-8", "UTF-8", "");

            // A price of 0 shows the free label; any other value, e.g. 25000, shows that number
            // followed by the toman string.
            int sellPrice = detail.getInt("price");
            if (sellPrice == 0) {
                price.setText(R.string.free);
            } else {
                price.setText(G.Eng2FaForString(String.valueOf(sellPrice)) + " " + getString(R.string.toman));
            }

            // The toggle stays hidden when the response has no bookmark key. A value of 1 leaves
            // it unchecked, which is the bookmarked state here.
            if (detail.has("bookmark")) {
                bookmark.setVisibility(View.VISIBLE);
                bookmark.setChecked(detail.getInt("bookmark") != 1);
            }

            // The purchase rule: only a free or bought book offers its file.
            boolean bought = detail.optBoolean("bought", false);
            // isNull is true for a missing key as well as JSON null. Cases: price 0 with a file
            // goes on; price 500 with bought false stops; price 500 with bought true and a file
            // goes on; any price with no file stops.
            if ((sellPrice != 0 && !bought) || detail.isNull("file")) {
                state.setText(R.string.ebook_buy_first);
                return;
            }
            final String fileUrl = detail.getString("file");
            final String filename = G.getFileName(fileUrl);
            // The local path is FileDownloader's "files" target for the name G.getFileName takes
            // from the URL, the same folder and name the download below is given.
            final File file = FileDownloader.target("files", filename);
            state.setText(R.string.ebook_free_or_bought);
            download.setVisibility(View.VISIBLE);
            // The icon is chosen once here, but the click handler checks the file again on every
            // tap, so a download finished after this point opens on the next tap.
            download.setImageResource(file.exists() ? R.drawable.white_play : R.drawable.white_download);
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An existing file opens without any network check.
                    if (file.exists()) {
                        new DecryptAndOpenTask(activity_ebook_detail.this, filename, file, picture, bookTitle, nid, 0).execute();
                    } else if (!NetworkUtils.isOnline(G.context)) {
                        new CustomToast(getString(R.string.please_connect));
                    } else {
                        // The row is written before the download starts, so it exists while the
                        // file is still arriving.
                        recordDownload(filename, picture, authorName, bookTitle);
                        new FileDownloader(fileUrl, activity_ebook_detail.this, filename, "files", downloadProgress, download);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the downloaded_ebooks row that DownloadedEbooksFragment lists; an earlier row of the
     * same book is replaced. Without a database the download still runs.
     */
    public final void recordDownload(String filename, String picture, String authorName, String bookTitle) {
        if (G.database == null) {
            return;
        }
        // Delete then insert, instead of update, so a book with no earlier row still gets one.
        G.database.execSQL("DELETE FROM downloaded_ebooks WHERE nid=?", new Object[]{nid});
        ContentValues values = new ContentValues();
        values.put("filename", filename);
        values.put("picture", picture);
        values.put("authorname", authorName);
        values.put("title", bookTitle);
        values.put("nid", nid);
        // The row id returned by insert (-1 on error) is not checked, so a failed insert doesn't
        // stop the download.
        G.database.insert("downloaded_ebooks", null, values);
    }
}
