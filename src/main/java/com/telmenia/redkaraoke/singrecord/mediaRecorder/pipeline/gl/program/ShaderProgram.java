package com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program;

import android.opengl.GLES20;

/**
 * A linked vertex and fragment shader pair and the lookup of its attribute and uniform locations.
 */
public class ShaderProgram {
    /**
     * How a frame is fitted into the view it is drawn on.
     */
    public enum ScaleMode {
        PreserveAspectFit, PreserveAspectCrop, PreserveSize
    }

    private final GlRenderer renderer;
    private int programHandle;

    public ShaderProgram(GlRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Needs the GL context to be current on this thread. Each call creates a new program and
     * replaces the stored handle.
     */
    public void compile(String vertexShader, String fragmentShader) {
        programHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(programHandle, loadShader(GLES20.GL_VERTEX_SHADER, vertexShader));
        GLES20.glAttachShader(programHandle, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(programHandle);
        renderer.checkGlError();
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    public int getProgramHandle() {
        return programHandle;
    }

    /**
     * Location of an attribute, or of a uniform when no attribute has that name.
     */
    public int getHandle(String name) {
        // An attribute wins over a uniform of the same name; -1 from both lookups means neither
        // exists.
        int handle = GLES20.glGetAttribLocation(programHandle, name);
        return handle != -1 ? handle : getUniformLocation(name);
    }

    public int getUniformLocation(String name) {
        return GLES20.glGetUniformLocation(programHandle, name);
    }
}
