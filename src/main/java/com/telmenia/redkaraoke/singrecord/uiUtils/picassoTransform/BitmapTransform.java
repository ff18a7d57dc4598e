package com.telmenia.redkaraoke.singrecord.uiUtils.picassoTransform;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A drawable holding a transformed bitmap, which toBitmap hands back.
 */
public class BitmapTransform extends BitmapDrawable {
    /**
     * Hands back the bitmap held by the drawable.
     */
    public static Bitmap toBitmap(BitmapTransform drawable) {
        return drawable.getBitmap();
    }
}
