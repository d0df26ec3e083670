// Stand-in for com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle (android-pdf-viewer): the
// page scroll handle handed to PDFView; the stand-in viewer draws no pages, so it only exists.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * An empty layout here; the library's handle draws a page indicator.
 */
public class DefaultScrollHandle extends RelativeLayout {

    public DefaultScrollHandle(Context context) {
        super(context);
    }
}
