/*
 * Runs on the GLSurfaceView's render thread. The camera fills an external texture through a
 * SurfaceTexture, each new frame requests a render, and onDrawFrame latches that frame and draws
 * it through the dispatcher's current effect. While an encoder surface is set, the same frame is
 * drawn a second time onto an EGL window surface over it, using the view's context, and stamped
 * with the camera timestamp. setEncoderSurface and drawToEncoder share the object's lock, so the
 * surface cannot change during an encoder draw.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Surface;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.RecorderDispatcher;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.FrameRenderer;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.ShaderProgram;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws each camera frame through the current effect on the GLSurfaceView and, while an encoder surface is set, on that
 * surface too, stamped with the frame's time.
 */
public final class PreviewRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
    private final GLSurfaceView view;
    private final Camera camera;
    private final ShaderProgram.ScaleMode scaleMode;
    private final float[] textureTransform = new float[16];
    private RecorderDispatcher overlays;
    private SurfaceTexture surfaceTexture;
    /**
     * Name of the external texture the camera writes into; it is created anew in each
     * onSurfaceCreated.
     */
    private int textureId;
    private Size viewSize = new Size(0, 0);
    private Surface encoderSurface;
    /**
     * EGL surface over encoderSurface; it is created lazily on the GL thread and destroyed there
     * once encoderSurface is cleared.
     */
    private EGLSurface encoderEglSurface;

    public PreviewRenderer(GLSurfaceView view, Camera camera, ShaderProgram.ScaleMode scaleMode) {
        this.view = view;
        this.camera = camera;
        this.scaleMode = scaleMode;
    }

    public void start() {
        // The client version must be set before setRenderer, and the render mode after it; in
        // when-dirty mode, frames are drawn only when onFrameAvailable requests them.
        view.setEGLContextClientVersion(2);
        view.setRenderer(this);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void resume() {
        view.onResume();
    }

    public void release() {
        view.onPause();
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void setOverlays(RecorderDispatcher overlays) {
        this.overlays = overlays;
    }

    /**
     * Sets the surface recorded frames are drawn on; null ends drawing there before this returns.
     */
    public synchronized void setEncoderSurface(Surface surface) {
        encoderSurface = surface;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, javax.microedition.khronos.egl.EGLConfig config) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        // Camera frames can be sampled only through the external OES target.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        // A new context: every effect builds its program again.
        if (overlays != null) {
            // The new context holds none of the old programs, so each effect rebuilds its program
            // on its next draw.
            overlays.flush();
        }
        try {
            // A failure here is only logged, and the view then gets no frames.
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (Exception e) {
            Log.e("PreviewRenderer", "camera preview failed", e);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewSize = new Size(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Latches the newest camera frame; this must run on the GL thread, with the texture's
        // context current.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(textureTransform);
        // When there is no current effect, the frame goes neither to the screen nor to the
        // encoder.
        FrameRenderer effect = overlays != null ? overlays.getCurrent() : null;
        if (effect != null) {
            draw(effect, viewSize);
            drawToEncoder(effect);
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        view.requestRender();
    }

    private void draw(FrameRenderer effect, Size size) {
        effect.setViewSize(size);
        // The SurfaceTexture timestamp is in nanoseconds, and dividing by 1000 gives microseconds;
        // for example, 2,000,000,000 ns becomes 2,000,000 µs.
        effect.draw(textureId, surfaceTexture.getTimestamp() / 1000, textureTransform, scaleMode);
    }

    private synchronized void drawToEncoder(FrameRenderer effect) {
        EGLDisplay display = EGL14.eglGetCurrentDisplay();
        // The surface is destroyed here because the EGL surface belongs to the GL thread;
        // setEncoderSurface only clears the field.
        if (encoderSurface == null) {
            if (encoderEglSurface != null) {
                EGL14.eglDestroySurface(display, encoderEglSurface);
                encoderEglSurface = null;
            }
            return;
        }
        EGLContext context = EGL14.eglGetCurrentContext();
        // Saved so the view's surface can be made current again after the encoder draw.
        EGLSurface screen = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        if (encoderEglSurface == null) {
            // The encoder's surface takes the config of the preview's context.
            int[] values = new int[1];
            // The window surface must use a config that is compatible with the view's context so
            // it can be made current with it, so the context's own config is looked up by its ID.
            EGL14.eglQueryContext(display, context, EGL14.EGL_CONFIG_ID, values, 0);
            EGLConfig[] configs = new EGLConfig[1];
            EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_CONFIG_ID, values[0], EGL14.EGL_NONE}, 0,
                    configs, 0, 1, values, 0);
            encoderEglSurface = EGL14.eglCreateWindowSurface(display, configs[0], encoderSurface,
                    new int[]{EGL14.EGL_NONE}, 0);
        }
        int[] size = new int[2];
        // The encoder draw uses the encoder surface's size, not the view's size.
        EGL14.eglQuerySurface(display, encoderEglSurface, EGL14.EGL_WIDTH, size, 0);
        EGL14.eglQuerySurface(display, encoderEglSurface, EGL14.EGL_HEIGHT, size, 1);
        EGL14.eglMakeCurrent(display, encoderEglSurface, encoderEglSurface, context);
        draw(effect, new Size(size[0], size[1]));
        // Sets the frame's time on the encoder input in nanoseconds; the times of the encoded
        // samples follow from it.
        EGLExt.eglPresentationTimeANDROID(display, encoderEglSurface, surfaceTexture.getTimestamp());
        EGL14.eglSwapBuffers(display, encoderEglSurface);
        // Restores the view's surface so that GLSurfaceView swaps the preview frame after
        // onDrawFrame returns.
        EGL14.eglMakeCurrent(display, screen, screen, context);
    }
}
