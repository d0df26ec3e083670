/*
 * Shows a PDF, given as a URI string in the intent extras, in a vertically scrolling PDFView that
 * opens at a saved page, sends a "reading-ebook" tracking event and blocks screenshots. When the
 * reader leaves by back or by pause, the current page is inserted into the reading_ebooks table,
 * or the row for nid is deleted if the last page is showing. The local file is deleted in either
 * case. pageCount is set only by the load callback, and the leaving methods use it to decide what
 * to write; while it is null the table is left unchanged.
 */
package com.lorvavik.activity;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.adpdigital.push.AdpPushClient;
import com.lorvavik.G;
import com.lorvavik.R;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class activity_PDFviewer extends AppCompatActivity{

    public PDFView pdfView;
    public File file;
    /**
     * Stays null until loadComplete runs; onBackPressed and onPause read null as "not loaded" and
     * skip the database.
     */
    public Integer pageCount;
    public String nid, title, fileName, uri, picture;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfviewer);
        TextView textView = findViewById(R.id.app_bar_title);
        textView.setText(this.getString(R.string.ebooks));
        textView.setTypeface(G.tf);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        ImageView imageView = findViewById(R.id.back);
        // Extras are read from getExtras() without a null check, so the activity has to be started
        // with a bundle; getInt gives 0 when current_page is absent, which opens the first page.
        uri = getIntent().getExtras().getString("Uri");
        picture = getIntent().getExtras().getString("picture");
        title = getIntent().getExtras().getString("title");
        nid = getIntent().getExtras().getString("nid");
        final Integer current_page = getIntent().getExtras().getInt("current_page");

        JSONObject adpProps = new JSONObject();
        try {
            adpProps.put("title", title);
            adpProps.put("nid", nid);
            adpProps.put("Name", G.Name.getString("Name",""));
            adpProps.put("Mail", G.Mail.getString("Mail", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AdpPushClient.get().track("reading-ebook", adpProps);

        // The same string gives a Uri, which the viewer loads, and a File, which is used for the
        // existence check and deletion; File(URI) accepts only an absolute file-scheme URI.
        Uri u = Uri.parse(uri);
        try {
            file = new File(new URI(uri));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        fileName = G.getFileName(uri);
        pdfView = findViewById(R.id.pdfView);
        // A missing file skips loading, so loadComplete never fires and pageCount stays null.
        if(file.exists()){
            pdfView.fromUri(u)
                    .enableSwipe(true) // allows to block changing pages using swipe
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(current_page)
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            pageCount = pdfView.getPageCount();
                        }
                    })
                    .enableAnnotationRendering(true) // render annotations (such as forms, all other elements are always rendered)
                    .password(null)
                    .scrollHandle(new DefaultScrollHandle(G.context))
                    .enableAntialiasing(true)
                    .spacing(20) // in dp
                    .load();
        }

        // The toolbar back icon uses the same save-or-delete path as the system back key.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                file.delete();
            }
        });

    }

    /**
     * Pages are zero-based, so current+1 equal to pageCount means the last page is showing. With
     * 12 pages, index 11 removes the row for nid; index 4 inserts a row with current_page 4. A
     * document not (yet) loaded leaves the row as it was.
     */
    @Override
    public void onBackPressed() {
        ContentValues values = new ContentValues();
        values.put("filename", fileName);
        values.put("picture", picture);
        values.put("title", title);
        values.put("nid", nid);
        // getCurrentPage is a zero-based index, stored as is and later passed back as
        // current_page.
        values.put("current_page", pdfView.getCurrentPage());
        if(pageCount != null && (pdfView.getCurrentPage()+1) != pageCount) {
            if (G.database != null) {
                G.database.insert("reading_ebooks", null, values);
            }
        }
        else if(pageCount != null && (pdfView.getCurrentPage()+1) == pageCount) {
            if (G.database != null) {
                G.database.execSQL("DELETE FROM reading_ebooks WHERE nid=?", new Object[]{nid});
            }
        }
        // The local copy is removed whether or not progress was written.
        file.delete();
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        // Same logic as onBackPressed; leaving with back runs both, since finishing the activity
        // also pauses it.
        ContentValues values = new ContentValues();
        values.put("filename", fileName);
        values.put("picture", picture);
        values.put("title", title);
        values.put("nid", nid);
        values.put("current_page", pdfView.getCurrentPage());
        if(pageCount != null && (pdfView.getCurrentPage()+1) != pageCount) {
            if (G.database != null) {
                G.database.insert("reading_ebooks", null, values);
            }
        }
        else if(pageCount != null && (pdfView.getCurrentPage()+1) == pageCount) {
            if (G.database != null) {
                G.database.execSQL("DELETE FROM reading_ebooks WHERE nid=?", new Object[]{nid});
            }
        }
        file.delete();
        super.onPause();
    }

}
