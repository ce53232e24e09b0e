/*
 * Stand-in for android-pdf-viewer (barteksc), which no registry serves: its load listener
 * (OnLoadCompleteListener) under the obfuscated name the callers use. a(pageCount) runs once the
 * document is open.
 */
package com.github.barteksc.pdfviewer.b;

public interface c {
    void a(int nbPages);
}
