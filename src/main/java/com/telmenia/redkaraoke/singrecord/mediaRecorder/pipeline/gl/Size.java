package com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl;

/**
 * Width and height in pixels of a view, a frame or an overlay.
 */
public final class Size {
    private final int width;
    private final int height;

    /**
     * Values are stored as given, with no check for zero or negative sizes.
     */
    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
