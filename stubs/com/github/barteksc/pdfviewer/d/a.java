/*
 * Stand-in for android-pdf-viewer (barteksc), which no registry serves: its scroll handle
 * (ScrollHandle) under the obfuscated name the callers use. The callers only ever pass null.
 */
package com.github.barteksc.pdfviewer.d;

public interface a {
}
