/*
 * Stands in for com.github.barteksc.pdfviewer.listener.OnPageChangeListener (android-pdf-viewer,
 * not served).
 */
package com.github.barteksc.pdfviewer.listener;

/**
 * Told when the shown page changes.
 */
public interface OnPageChangeListener {

    /**
     * @param page      the new page, 0-based
     * @param pageCount the document's page count
     */
    void onPageChanged(int page, int pageCount);
}
