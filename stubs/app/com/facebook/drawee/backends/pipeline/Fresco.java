// Stand-in for Fresco (its image pipeline needs native libraries through SoLoader, which do not
// run under Robolectric): SimpleDraweeView here loads through Picasso, so there is nothing to set up.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    public static void initialize(Context context) {
    }
}
