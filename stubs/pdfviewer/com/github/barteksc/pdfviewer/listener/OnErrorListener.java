/*
 * Stand-in for android-pdf-viewer 2.x (com.github.barteksc.pdfviewer.listener.OnErrorListener), which no
 * registry here serves: told when the document cannot be read.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {

    void onError(Throwable t);
}
