package com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program;

/**
 * Locations of the program and of its attributes and uniforms, looked up by ShaderEffect before each draw.
 */
public final class AttributeHandles {
    /**
     * Plain mutable fields; GL reports -1 for an attribute or uniform name the program lacks.
     */
    public int programHandle;
    public int positionHandle;
    public int textureCoordHandle;
    public int mvpMatrixHandle;
    public int stMatrixHandle;
}
