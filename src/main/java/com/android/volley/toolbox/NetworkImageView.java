/*
 * Shows an image fetched through an ImageLoader and sized to the view's laid-out bounds, falling
 * back to a default resource or an empty bitmap. Loading starts in onLayout: once the view has a
 * size, or wraps content on both axes, it cancels any request whose URL differs from url and asks
 * the loader for a new one. The returned container is kept as the single current request.
 * Responses arrive through ResponseListener, which defers immediate replies to a later post, and
 * detaching from the window cancels the request and clears the bitmap.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

public class NetworkImageView extends ImageView {
    /**
     * Resource id of the fallback image; 0 means none, and then an empty bitmap is shown instead.
     */
    int defaultImageResId;
    /**
     * Handle for the latest loader request, or null when none is pending; onLayout compares its
     * URL with url so the same URL is not fetched again.
     */
    private ImageContainer imageContainer;
    private ImageLoader imageLoader;
    private String url;

    class ResponseListener implements ImageListener {
        // Immediate responses are re-posted to the view instead of being applied during layout
        private final boolean deferPost;

        ResponseListener() {
            this.deferPost = true;
        }

        @Override
        public final void onResponse(final ImageContainer container, boolean isImmediate) {
            // An immediate reply can come back inside imageLoader.get, which is called from
            // onLayout; posting it re-enters this method with isImmediate false on a later
            // message-loop pass, so the image is set outside layout. The constructor always sets
            // deferPost to true.
            if (isImmediate && this.deferPost) {
                NetworkImageView.this.post(new Runnable() {
                    @Override
                    public final void run() {
                        onResponse(container, false);
                    }
                });
            } else if (container.getBitmap() != null) {
                NetworkImageView.this.setImageBitmap(container.getBitmap());
            } else if (NetworkImageView.this.defaultImageResId != 0) {
                NetworkImageView.this.setImageResource(NetworkImageView.this.defaultImageResId);
            }
        }
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void setDefaultImage() {
        if (this.defaultImageResId != 0) {
            setImageResource(this.defaultImageResId);
        } else {
            setImageBitmap(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth();
        int height = getHeight();
        boolean wrapWidth = false;
        boolean wrapHeight = false;
        if (getLayoutParams() != null) {
            // -2 is LayoutParams.WRAP_CONTENT; a wrapped axis is passed to the loader as 0 instead
            // of its laid-out size.
            wrapWidth = getLayoutParams().width == -2;
            wrapHeight = getLayoutParams().height == -2;
        }
        boolean isFullyWrapContent = wrapWidth && wrapHeight;
        // A view with zero width and height starts no request unless both axes wrap content.
        if (width != 0 || height != 0 || isFullyWrapContent) {
            // An empty or null url cancels any pending request and shows the default image.
            if (TextUtils.isEmpty(this.url)) {
                if (this.imageContainer != null) {
                    this.imageContainer.cancelRequest();
                    this.imageContainer = null;
                }
                setDefaultImage();
                return;
            }
            if (this.imageContainer != null && this.imageContainer.getRequestUrl() != null) {
                // The same URL is already requested, so the request is kept rather than restarted
                // on every layout pass.
                if (this.imageContainer.getRequestUrl().equals(this.url)) {
                    return;
                }
                this.imageContainer.cancelRequest();
                setDefaultImage();
            }
            // Example: a 200x100 view whose width is WRAP_CONTENT asks for max width 0 and max
            // height 100.
            this.imageContainer = this.imageLoader.get(this.url, new ResponseListener(), wrapWidth ? 0 : width, wrapHeight ? 0 : height, getScaleType());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (this.imageContainer != null) {
            this.imageContainer.cancelRequest();
            // The bitmap is cleared only when a request existed, together with dropping the
            // container.
            setImageBitmap(null);
            this.imageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }
}
