/*
 * Stands in for com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener (android-pdf-viewer,
 * not served).
 */
package com.github.barteksc.pdfviewer.listener;

/**
 * Told when a document has loaded.
 */
public interface OnLoadCompleteListener {

    /**
     * @param nbPages the document's page count
     */
    void loadComplete(int nbPages);
}
