// Stand-in for com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener (android-pdf-viewer):
// told the page count once the document has been read.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
