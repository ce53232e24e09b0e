/*
 * Stand-in for android-pdf-viewer (barteksc), which no registry serves: its scroll handle
 * (ScrollHandle). The callers only ever pass null.
 */
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
