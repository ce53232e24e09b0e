/*
 * Stand-in for android-pdf-viewer (barteksc), which no registry serves: its load listener
 * (OnLoadCompleteListener). loadComplete(pageCount) runs once the document is open.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
