package com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline;

import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.AacEncoder;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.RecorderDispatcher;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.PreviewRenderer;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.ShaderProgram;

import java.io.IOException;

/**
 * Camera video recording: the preview renderer draws the camera through the current effect, and between start and
 * stop it also feeds the video encoder, which writes the MP4 file. Audio is recorded apart from it.
 */
public final class CameraPipeline {
    private RecorderDispatcher overlays;
    private PreviewRenderer renderer;
    private VideoEncoder videoEncoder;
    private String outputPath;
    private int rotation;

    /**
     * The host and the listener belong to the recorder; the pipeline calls neither.
     */
    public CameraPipeline(AacEncoder host, FrameListener listener) {
    }

    /**
     * Must come before createRenderer, which passes the overlays on only once.
     */
    public void setOverlays(RecorderDispatcher overlays) {
        this.overlays = overlays;
    }

    public PreviewRenderer createRenderer(GLSurfaceView view, Camera camera, ShaderProgram.ScaleMode scaleMode) {
        renderer = new PreviewRenderer(view, camera, scaleMode);
        renderer.setOverlays(overlays);
        return renderer;
    }

    /**
     * @param rotation degrees the player turns the video by: 0, 90, 180 or 270
     */
    public void setRotation(int rotation) {
        // Passed to the muxer's orientation hint when encoding starts.
        this.rotation = rotation;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setVideoEncoder(VideoEncoder videoEncoder) {
        this.videoEncoder = videoEncoder;
    }

    public void start() throws IOException {
        // Without a renderer the encoder starts but receives no frames.
        Surface input = videoEncoder.start(outputPath, rotation);
        if (renderer != null) {
            renderer.setEncoderSurface(input);
        }
    }

    public void stop() {
        // The surface is detached first so no frame is drawn into it while the encoder ends the
        // stream and releases it.
        if (renderer != null) {
            renderer.setEncoderSurface(null);
        }
        if (videoEncoder != null) {
            videoEncoder.stop();
        }
    }
}
