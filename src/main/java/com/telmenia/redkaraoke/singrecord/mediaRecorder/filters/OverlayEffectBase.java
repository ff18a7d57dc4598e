package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Environment;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;

import java.nio.ByteBuffer;

/**
 * Blends a frame from uTexture over the source image. Subclasses supply frames through the
 * isPhoneLayout() and play() hooks.
 */
public abstract class OverlayEffectBase extends ShaderEffect {

    private static int textureTarget = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;

    Bitmap overlayBitmap2 = null;
    /**
     * Frames given to uploadFrame() must hold width*height*4 RGBA bytes, e.g. 1280*720*4 =
     * 3,686,400.
     */
    int width = 1280;
    int height = 720;

    /**
     * Uniform location of "uTexture" in the fragment shader.
     */
    private int textureLocation;

    /**
     * OpenGL texture index for the video player frame; this texture is attached to "uTexture" in
     * the fragment shader. It gets updated with new frames through the uploadFrame() method.
     */
    private int[] textureIds2 = new int[2];

    private static String videoDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/videoEffects/";
    /**
     * Extension of the effect video files
     */
    private static String videoExtension = ".mp4";

    public OverlayEffectBase(GlRenderer glRenderer) {
        super(glRenderer);
        overlayBitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        buildFragmentShader(getFragmentShader());
    }

    @Override
    public final String getFragmentShader() {
        // The background is multiplied by its alpha, and the foreground is added on top weighted
        // by its own alpha. The output keeps the background alpha.
        return
                "uniform sampler2D uTexture;\n" +
                        "void main() {\n" +
                        "  vec4 bg_color = texture2D(sTexture, vTextureCoord);\n" +
                        "  vec4 fg_color = texture2D(uTexture, vTextureCoord);\n" +
                        "float bgR = bg_color.r * bg_color.a;\n" +
                        "float bgG = bg_color.g * bg_color.a;\n" +
                        "float bgB = bg_color.b * bg_color.a;\n" +
                        "  float colorR = bgR + fg_color.a * fg_color.r;\n" +
                        "  float colorG = bgG + fg_color.a * fg_color.g;\n" +
                        "  float colorB = bgB + fg_color.a * fg_color.b;\n" +
                        "  vec4 new_color = vec4(colorR, colorG, colorB, bg_color.a);\n";
    }

    @Override
    public final void initialize() {
        super.initialize();
        textureLocation = program.getUniformLocation("uTexture");
        GLES20.glGenTextures(2, textureIds2, 0); // Create textures to hold overlay frames
        // Linear filtering is set once here for the texture that uploadFrame() fills later.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds2[1]); // Set up that texture
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    @Override
    protected final void applyOverlayTexture() {
        // The hooks run before the parent pass: isPhoneLayout() may start a download, and play()
        // may upload a frame.
        isPhoneLayout();
        play();
        super.applyOverlayTexture();
    }

    protected abstract void isPhoneLayout();
    protected abstract void play();

    @Override
    protected void finalize() {
    }

    /**
     * Copy the frame data into a texture that will be accessed by the fragment shader.
     *
     * @param frame one video frame to share with the fragment shader.
     */
    public final void uploadFrame(ByteBuffer frame) {
        // Rewound so glTexImage2D reads from the start even if the buffer position was advanced.
        frame.rewind();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds2[1]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, frame);
        // The sampler uniform takes the unit index, 2, matching the GL_TEXTURE2 unit activated
        // above.
        GLES20.glUniform1i(textureLocation, 2);
    }
}
