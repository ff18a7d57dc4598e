/*
 * Extends VideoView so that its prepared callback runs only after the media player answers
 * getVideoWidth without throwing IllegalStateException. Reflection reads VideoView's private
 * player and prepared-listener fields, and the player's listener is replaced by a wrapper that
 * guards the original. The wrapper is installed after setVideoURI, setVideoPath and resume. It is
 * also installed each time the surface is created, through a substitute surface callback that
 * every constructor puts in place.
 */
package com.telmenia.redkaraoke.singrecord.edit;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.VideoView;

import java.lang.reflect.Field;
import java.util.Map;

public class CustomVideoView extends VideoView {
   private MediaPlayer mediaPlayer;

    @TargetApi(21)
    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Runs after super, so VideoView's own fields are already initialized when they are looked
        // up.
        wrapSurfaceCallback();
    }

    public CustomVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wrapSurfaceCallback();
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wrapSurfaceCallback();
    }

    public CustomVideoView(Context context) {
        super(context);
        wrapSurfaceCallback();
    }
    /**
     * If VideoView's private surface callback is found, this puts a forwarding wrapper in its place
     * that also re-hooks the prepared listener once a surface exists. If it is not found, nothing is added.
     */
    private void wrapSurfaceCallback() {
        final SurfaceHolder.Callback originalCallback = getPrivateField("mSHCallback", SurfaceHolder.Callback.class);
        if (originalCallback != null) {
            SurfaceHolder.Callback myCallback = new SurfaceHolder.Callback() {
                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    originalCallback.surfaceDestroyed(holder);
                }

                // The original handler runs first, so the hook reads the player fields as that
                // handler left them.
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    originalCallback.surfaceCreated(holder);
                    hookPreparedListener();
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    originalCallback.surfaceChanged(holder, format, width, height);
                }
            };
            // The original is removed before the wrapper is added, so the holder reaches it only
            // once, through the wrapper.
            getHolder().removeCallback(originalCallback);
            getHolder().addCallback(myCallback);
        }
    }

    @Override
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        super.setVideoURI(uri, headers);
        hookPreparedListener();
    }

    @Override
    public void setVideoPath(String path) {
        super.setVideoPath(path);
        hookPreparedListener();
    }

    @Override
    public void resume() {
        super.resume();
        hookPreparedListener();
    }

    protected final void hookPreparedListener() {
        // Read again on every call. It is null when no player exists yet, and then nothing is
        // hooked.
        this.mediaPlayer = getPrivateField("mMediaPlayer", MediaPlayer.class);
        // Read from VideoView's field, not from the player, so repeated calls replace the wrapper
        // instead of nesting one inside another.
        final MediaPlayer.OnPreparedListener listener = getPrivateField("mPreparedListener", MediaPlayer.OnPreparedListener.class);
        if (listener != null && mediaPlayer != null) {
            MediaPlayer.OnPreparedListener myListener = new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        // If getVideoWidth throws IllegalStateException, the original listener is
                        // skipped; the same exception thrown by the original listener is also
                        // dropped.
                        mp.getVideoWidth();
                        listener.onPrepared(mp);
                    } catch (IllegalStateException e) {
                    }
                }
            };
            mediaPlayer.setOnPreparedListener(myListener);
        }
    }

    // Reads a private VideoView field by reflection; null if missing or of another type.
    private <T> T getPrivateField(String fieldName, Class<T> type) {
        T result = null;
        try {
            // Searches only fields declared by VideoView itself; access is switched off again
            // right after the read.
            Field field = VideoView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(this);
            field.setAccessible(false);
            result = type.cast(value);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        } catch (ClassCastException e) {
        }
        return result;
    }
}
