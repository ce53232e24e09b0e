/*
 * Stand-in for android-pdf-viewer (barteksc), which no registry serves: its page-change listener
 * (OnPageChangeListener). onPageChanged(page, pageCount), page counted from 0.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
