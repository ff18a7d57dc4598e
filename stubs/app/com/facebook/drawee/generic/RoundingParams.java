// Stand-in for Fresco's RoundingParams (Fresco needs native libraries that do not run under
// Robolectric): corner radius, circle and border of a SimpleDraweeView's image.
package com.facebook.drawee.generic;

public class RoundingParams {
    public float cornersRadius;
    public boolean roundAsCircle;
    public int borderColor;
    public float borderWidth;

    public static RoundingParams fromCornersRadius(float radius) {
        RoundingParams params = new RoundingParams();
        params.cornersRadius = radius;
        return params;
    }

    public RoundingParams setBorder(int color, float width) {
        borderColor = color;
        borderWidth = width;
        return this;
    }

    public RoundingParams setRoundAsCircle(boolean roundAsCircle) {
        this.roundAsCircle = roundAsCircle;
        return this;
    }
}
