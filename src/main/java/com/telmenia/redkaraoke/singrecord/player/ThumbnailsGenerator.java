package com.telmenia.redkaraoke.singrecord.player;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;

import java.util.ArrayList;

/**
 * Screen that makes the filter thumbnails: a GL view drawn by ThumbnailRenderer, which saves a PNG
 * named after each of the effects in thumbnails.
 */
public class ThumbnailsGenerator extends Activity {
    ArrayList<ShaderEffect> thumbnails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // thumbnails is filled before setRenderer starts the GL thread, so the renderer finds the
        // list already set.
        thumbnails = ResourceManager.getInstance().getEffects();
        GLSurfaceView view = new GLSurfaceView(this);
        // GLSurfaceView requires the ES 2.0 client version to be set before setRenderer is called.
        view.setEGLContextClientVersion(2);
        view.setRenderer(new ThumbnailRenderer(this));
        setContentView(view);
    }
}
