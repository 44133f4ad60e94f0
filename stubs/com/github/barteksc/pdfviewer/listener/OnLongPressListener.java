/*
 * Stands in for com.github.barteksc.pdfviewer.listener.OnLongPressListener (android-pdf-viewer,
 * not served).
 */
package com.github.barteksc.pdfviewer.listener;

import android.view.MotionEvent;

/**
 * Told when the view is long-pressed.
 */
public interface OnLongPressListener {

    void onLongPress(MotionEvent e);
}
