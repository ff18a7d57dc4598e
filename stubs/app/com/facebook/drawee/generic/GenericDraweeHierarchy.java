// Stand-in for Fresco's GenericDraweeHierarchy (Fresco needs native libraries that do not run
// under Robolectric): holds the rounding its SimpleDraweeView applies to the images it loads.
package com.facebook.drawee.generic;

public class GenericDraweeHierarchy {
    public RoundingParams roundingParams;

    public void setRoundingParams(RoundingParams roundingParams) {
        this.roundingParams = roundingParams;
    }
}
