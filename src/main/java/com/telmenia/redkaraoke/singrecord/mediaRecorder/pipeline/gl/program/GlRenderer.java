package com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.Size;

import java.nio.FloatBuffer;

/**
 * Draws a frame through an effect's program with OpenGL ES 2: drawFrame binds the program, quad, matrices and source
 * texture; the effect then sets its own uniforms and finishFrame draws. Runs on the thread that owns the GL context.
 */
public class GlRenderer {
    /**
     * Five floats per vertex (x, y, z, u, v) at 4 bytes each: 20 bytes between vertices.
     */
    private static final int STRIDE = 5 * 4;

    /**
     * mvpMatrix is overwritten with the identity, and textureUnit is added to GL_TEXTURE0, so 0
     * means the first unit.
     */
    public void drawFrame(AttributeHandles handles, FloatBuffer vertices, float[] mvpMatrix, float[] stMatrix,
                          int textureUnit, int textureTarget, int textureId, Size viewSize,
                          ShaderProgram.ScaleMode scaleMode) {
        // Set on every frame so a changed view size takes effect at once.
        GLES20.glViewport(0, 0, viewSize.getWidth(), viewSize.getHeight());
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(handles.programHandle);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
        GLES20.glBindTexture(textureTarget, textureId);

        // The pointer reads from the buffer's current position: 0 starts at x, y, z, and 3 skips
        // them to reach u, v. Each position call must come before its pointer call.
        vertices.position(0);
        GLES20.glVertexAttribPointer(handles.positionHandle, 3, GLES20.GL_FLOAT, false, STRIDE, vertices);
        GLES20.glEnableVertexAttribArray(handles.positionHandle);
        vertices.position(3);
        GLES20.glVertexAttribPointer(handles.textureCoordHandle, 2, GLES20.GL_FLOAT, false, STRIDE, vertices);
        GLES20.glEnableVertexAttribArray(handles.textureCoordHandle);

        // The quad fills the view whatever the scale mode; the texture matrix comes from the camera's SurfaceTexture.
        Matrix.setIdentityM(mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(handles.mvpMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(handles.stMatrixHandle, 1, false, stMatrix, 0);
        // Errors are only logged; the frame still goes on.
        checkGlError();
    }

    public void finishFrame() {
        // Four strip vertices make two triangles covering the view. This must come after drawFrame
        // and after the effect has set its own uniforms.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError();
    }

    public void checkGlError() {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("GlRenderer", "GL error 0x" + Integer.toHexString(error));
        }
    }
}
