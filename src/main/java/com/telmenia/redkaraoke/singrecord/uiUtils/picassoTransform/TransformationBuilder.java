package com.telmenia.redkaraoke.singrecord.uiUtils.picassoTransform;

import com.squareup.picasso.Transformation;

/**
 * Builds a Picasso transformation that rounds the chosen corners of an image by 20 pixels.
 */
public class TransformationBuilder {
    /**
     * Starts at 0: build() with no round call paints every corner square.
     */
    private int corners;

    public TransformationBuilder roundTopLeft() {
        corners |= RoundedCornersTransform.TOP_LEFT;
        return this;
    }

    public TransformationBuilder roundTopRight() {
        corners |= RoundedCornersTransform.TOP_RIGHT;
        return this;
    }

    public TransformationBuilder roundBottomLeft() {
        corners |= RoundedCornersTransform.BOTTOM_LEFT;
        return this;
    }

    public TransformationBuilder roundBottomRight() {
        corners |= RoundedCornersTransform.BOTTOM_RIGHT;
        return this;
    }

    public Transformation build() {
        // Radius 20 px, no margin.
        return new RoundedCornersTransform(20, 0, corners);
    }
}
