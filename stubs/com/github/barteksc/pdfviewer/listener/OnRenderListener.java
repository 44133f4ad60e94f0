/*
 * Stands in for com.github.barteksc.pdfviewer.listener.OnRenderListener (android-pdf-viewer,
 * not served).
 */
package com.github.barteksc.pdfviewer.listener;

/**
 * Told once a loaded document's first page has been drawn into the view.
 */
public interface OnRenderListener {

    /**
     * @param nbPages the document's page count
     */
    void onInitiallyRendered(int nbPages);
}
