/*
 * Stand-in for android-pdf-viewer 2.x (com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener),
 * which no registry here serves: told once the document is open.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
