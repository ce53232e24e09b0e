/*
 * Stand-in for android-pdf-viewer (barteksc), which no registry serves: its page-change listener
 * (OnPageChangeListener) under the obfuscated name the callers use. a(page, pageCount), page
 * counted from 0.
 */
package com.github.barteksc.pdfviewer.b;

public interface d {
    void a(int page, int pageCount);
}
