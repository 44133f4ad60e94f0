/*
 * Stands in for com.github.barteksc.pdfviewer.listener.OnPageErrorListener (android-pdf-viewer,
 * not served).
 */
package com.github.barteksc.pdfviewer.listener;

/**
 * Told when a page cannot be drawn.
 */
public interface OnPageErrorListener {

    /**
     * @param page the page, 0-based
     * @param t    the cause
     */
    void onPageError(int page, Throwable t);
}
