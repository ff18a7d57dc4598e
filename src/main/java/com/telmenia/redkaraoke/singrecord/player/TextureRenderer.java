/*
 * Draws a 2D texture onto the default framebuffer as a full-screen quad, using a GLES 2.0 program
 * built once in the constructor. The constructor packs the quad and texture coordinates into
 * direct native-order float buffers. It also takes the third ShaderEffect from the activity's
 * thumbnails and rewrites its external-OES fragment shader to sample a plain sampler2D. Then it
 * compiles and links that shader with the fixed vertex shader. drawTexture reuses the program and
 * buffers on every call. Both the constructor and drawTexture issue GL calls, so they need a
 * thread with a current GL context.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.app.Activity;
import android.opengl.GLES20;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

final class TextureRenderer {
    protected int matrixLocation;
    private static int instanceCount = 0;
    private float[] texCoords;
    private final String vertexShaderSource
            = "attribute vec4 aPosition;attribute vec2 aTexPosition;varying vec2 vTexPosition;void main() {  gl_Position = aPosition;  vTexPosition = aTexPosition;}";
    private float[] vertexCoords;

    /**
     * This default is replaced in the constructor by the rewritten effect shader.
     */
    private String fragmentShaderSource
            = "precision mediump float;uniform sampler2D uTexture;varying vec2 vTexPosition;void main() {  gl_FragColor = texture2D(uTexture, vTexPosition);  gl_FragColor = gl_FragColor * 2.0;}";

    private int program, vertexShader, fragmentShader;
    private FloatBuffer vertexBuffer, texCoordBuffer;
    private ArrayList<ShaderEffect> filters;

    public TextureRenderer(Activity activity) {
        // The four clip-space corners in triangle-strip order: bottom-left, bottom-right,
        // top-left, top-right.
        vertexCoords = new float[8];
        vertexCoords[0] = -1.0f;
        vertexCoords[1] = -1.0f;
        vertexCoords[2] = 1.0f;
        vertexCoords[3] = -1.0f;
        vertexCoords[4] = -1.0f;
        vertexCoords[5] = 1.0f;
        vertexCoords[6] = 1.0f;
        vertexCoords[7] = 1.0f;
        // Pairs with those corners with t inverted, so the bottom-left vertex samples (0,1) and
        // the image is flipped vertically.
        texCoords = new float[8];
        texCoords[0] = 0.0f;
        texCoords[1] = 1.0f;
        texCoords[2] = 1.0f;
        texCoords[3] = 1.0f;
        texCoords[4] = 0.0f;
        texCoords[5] = 0.0f;
        texCoords[6] = 1.0f;
        texCoords[7] = 0.0f;

        // The activity must be a ThumbnailsGenerator, or the cast throws, and its list needs at
        // least three entries for get(2).
        filters = ((ThumbnailsGenerator) activity).thumbnails;
        // Four bytes per float. The buffer is direct and in native order as glVertexAttribPointer
        // requires, and position(0) makes GL read from the first value.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertexCoords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertexCoords);
        vertexBuffer.position(0);
        ByteBuffer tb = ByteBuffer.allocateDirect(texCoords.length * 4);
        tb.order(ByteOrder.nativeOrder());
        texCoordBuffer = tb.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);
        // Turn the third effect's external-OES fragment shader into a plain 2D texture shader
        fragmentShaderSource = filters.get(2).getFragmentShader()
                .replace("uniform samplerExternalOES sTexture;", "uniform sampler2D uTexture;")
                .replace("varying vec2 vTextureCoord;", "varying vec2 vTexPosition;")
                .replace("vTextureCoord", "vTexPosition")
                .replace("sTexture", "uTexture")
                .replace("#extension GL_OES_EGL_image_external : require",
                        "");
        // GL errors do not raise Java exceptions, and compile and link status are not queried
        // here.
        try {
            float[] mTemp = {0.39306641f, 0.34912109f, 0.27197266f, 0.76904297f, 0.68603516f, 0.53564453f, 0.18896484f, 0.16796875f, 0.13085938f};
            GLES20.glUniformMatrix3fv(matrixLocation, 1, false, mTemp, 0);
            vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
            GLES20.glShaderSource(vertexShader, vertexShaderSource);
            GLES20.glCompileShader(vertexShader);
            fragmentShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
            GLES20.glShaderSource(fragmentShader, fragmentShaderSource);
            GLES20.glCompileShader(fragmentShader);
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glLinkProgram(program);
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the handles on each call and binds the texture to unit 0, which matches uTexture =
     * 0. texture must be a GL_TEXTURE_2D name, since the shader now samples sampler2D.
     */
    public void drawTexture(int texture) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(program);
        GLES20.glDisable(GLES20.GL_BLEND);
        int aPositionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        int uTextureHandle = GLES20.glGetUniformLocation(program, "uTexture");
        int aTexPositionHandle = GLES20.glGetAttribLocation(program, "aTexPosition");
        GLES20.glVertexAttribPointer(aTexPositionHandle, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glEnableVertexAttribArray(aTexPositionHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(uTextureHandle, 0);
        GLES20.glVertexAttribPointer(aPositionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(aPositionHandle);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Four strip vertices form two triangles that cover the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
}
