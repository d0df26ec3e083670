// Stand-in for com.github.barteksc.pdfviewer.PDFView (android-pdf-viewer). The served viewer renders
// through a native PDF library that cannot load on the JVM; this one draws nothing. It reads the
// document, counts its pages (the "/Type /Page" objects) and keeps the current page, with the
// members the app calls.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class PDFView extends RelativeLayout {

    // A page object; "/Type /Pages" (the page tree) is not one.
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern STREAM = Pattern.compile("(?<!end)stream\r?\n");

    private int pageCount;
    private int currentPage;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    public int getPageCount() {
        return pageCount;
    }

    /** Zero-based index of the page shown. */
    public int getCurrentPage() {
        return currentPage;
    }

    /** Page objects in the file, including those packed in compressed object streams. */
    static int countPages(byte[] pdf) {
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        int n = count(text);
        Matcher s = STREAM.matcher(text);
        while (s.find()) {
            int end = text.indexOf("endstream", s.end());
            if (end < 0) {
                break;
            }
            Inflater inflater = new Inflater();
            inflater.setInput(pdf, s.end(), end - s.end());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            try {
                int r;
                while (!inflater.finished() && (r = inflater.inflate(buf)) > 0) {
                    out.write(buf, 0, r);
                }
                n += count(new String(out.toByteArray(), StandardCharsets.ISO_8859_1));
            } catch (DataFormatException e) {
                // Not a Flate stream: nothing packed in it.
            } finally {
                inflater.end();
            }
        }
        return n;
    }

    private static int count(String text) {
        Matcher m = PAGE.matcher(text);
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }

    public class Configurator {

        private final Uri uri;
        private int defaultPage;
        private OnLoadCompleteListener onLoad;

        Configurator(Uri uri) {
            this.uri = uri;
        }

        /**
         * This setter and the others that only return this ignore their argument here, whereas the
         * library uses them to set swiping, horizontal layout, double-tap zoom, annotation
         * rendering, the scroll handle, antialiasing and page spacing.
         */
        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        /**
         * The password is dropped here, so no encrypted document is opened with it, while the
         * library passes it on to open such a file.
         */
        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle handle) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            return this;
        }

        public Configurator spacing(int dp) {
            return this;
        }

        /** Reads the document and opens it at the default page; an unreadable one stays empty. */
        public void load() {
            byte[] pdf;
            try (InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                    : getContext().getContentResolver().openInputStream(uri)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int r;
                while ((r = in.read(buf)) != -1) {
                    out.write(buf, 0, r);
                }
                pdf = out.toByteArray();
            } catch (IOException | RuntimeException e) {
                // A failure ends the load silently here, whereas the library reports it through an
                // error listener, which this stub lacks.
                pageCount = 0;
                currentPage = 0;
                return;
            }
            pageCount = countPages(pdf);
            currentPage = Math.max(0, Math.min(defaultPage, pageCount - 1));
            // The listener runs on the caller's thread before load returns, while the library
            // loads in the background and calls it later.
            if (onLoad != null) {
                onLoad.loadComplete(pageCount);
            }
        }
    }
}
