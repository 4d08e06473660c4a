/*
 * Stand-in for android-pdf-viewer 2.x (com.github.barteksc.pdfviewer.listener.OnRenderListener), which no
 * registry here serves: told once the pages are first drawn.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {

    /** nbPages pages; the first page is drawn pageWidth x pageHeight px. */
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
