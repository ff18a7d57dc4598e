package com.telmenia.redkaraoke.singrecord.mediaRecorder;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.FrameRenderer;

import java.util.ArrayList;

/**
 * The camera recorder's effects in selection order, the index of the effect the preview draws (current) and the index
 * of the selected frame (pending).
 */
public final class RecorderDispatcher {
    private final ArrayList<FrameRenderer> listeners = new ArrayList<FrameRenderer>();
    /**
     * Volatile because getCurrent reads it on the GL thread while the index may be set from
     * another thread.
     */
    private volatile int currentIndex;
    private int pendingIndex;

    public ArrayList<FrameRenderer> getListeners() {
        return listeners;
    }

    public void addListener(FrameRenderer listener) {
        listeners.add(listener);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public void setPendingIndex(int index) {
        pendingIndex = index;
    }

    /**
     * The effect to draw with, or null when the current index holds none.
     */
    public FrameRenderer getCurrent() {
        ArrayList<FrameRenderer> list = listeners;
        // Read once so the bounds check and the lookup use the same index; -1 or an index past the
        // list gives null.
        int index = currentIndex;
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /**
     * Makes every effect rebuild its program on its next draw, so a changed overlay is taken in.
     */
    public void flush() {
        for (FrameRenderer listener : listeners) {
            listener.markUninitialized();
        }
    }

    public void clearListeners() {
        listeners.clear();
    }
}
