// Stand-in for Fresco's SimpleDraweeView (Fresco needs native libraries that do not run under
// Robolectric): an ImageView that loads its URI through Picasso and applies the hierarchy's rounding.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

/**
 * Unlike Fresco, which draws through its own image pipeline and drawee hierarchy, this stub is a
 * plain ImageView that loads the URI with Picasso and applies the hierarchy's rounding as a
 * Picasso transformation.
 */
public class SimpleDraweeView extends ImageView {
    private final GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchy();

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    public void setImageURI(String uri) {
        setImageURI(uri == null ? null : Uri.parse(uri));
    }

    @Override
    public void setImageURI(Uri uri) {
        RequestCreator request = Picasso.with(getContext()).load(uri);
        // The rounding is read only when a load starts, so setting it afterwards changes nothing
        // until the next setImageURI, unlike Fresco, whose hierarchy applies new rounding to the
        // image already shown.
        final RoundingParams params = hierarchy.roundingParams;
        if (params != null) {
            request.transform(new Transformation() {
                public Bitmap transform(Bitmap source) {
                    Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(out);
                    float inset = params.borderWidth / 2;
                    RectF rect = new RectF(inset, inset, source.getWidth() - inset, source.getHeight() - inset);
                    float radius = params.roundAsCircle ? Math.min(rect.width(), rect.height()) / 2 : params.cornersRadius;
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                    canvas.drawRoundRect(rect, radius, radius, paint);
                    if (params.borderWidth > 0) {
                        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
                        border.setStyle(Paint.Style.STROKE);
                        border.setColor(params.borderColor);
                        border.setStrokeWidth(params.borderWidth);
                        canvas.drawRoundRect(rect, radius, radius, border);
                    }
                    source.recycle();
                    return out;
                }

                public String key() {
                    return "rounding:" + params.cornersRadius + params.roundAsCircle + params.borderColor + params.borderWidth;
                }
            });
        }
        request.into(this);
    }
}
