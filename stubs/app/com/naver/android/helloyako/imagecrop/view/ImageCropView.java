// Stand-in for the naver ImageCropView library, which can't be had here: an ImageView whose crop is the centre square
// of the bitmap it shows; a() shows the image filling the view as the crop will (the obfuscated set-up call), f() returns the crop.
package com.naver.android.helloyako.imagecrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageCropView extends ImageView {
    public ImageCropView(Context context) {
        super(context);
    }

    public ImageCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a() {
        setScaleType(ScaleType.CENTER_CROP);
    }

    public Bitmap f() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) return null;
        Bitmap shown = ((BitmapDrawable) drawable).getBitmap();
        int side = Math.min(shown.getWidth(), shown.getHeight());
        // The crop never follows pan or zoom; the library crops what the user framed.
        return Bitmap.createBitmap(shown, (shown.getWidth() - side) / 2, (shown.getHeight() - side) / 2, side, side);
    }
}
