/*
 * Holds the single recorder used for recording and forwards start, stop, pause and camera toggles
 * to it. setupWithImage or setupWithSurface must run first, because startRecording and
 * stopRecording call the active recorder without a null check. The manager keeps its own recording
 * flag. On pause it saves the recorder's camera state and elapsed time before releasing the
 * recorder. Frame and effect queries return values only when the active recorder implements
 * RecorderFrameControls.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder;

import android.app.Activity;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.player.PlaybackSyncListener;

import java.util.ArrayList;

public final class RecordingManager {
    private RecorderControl activeRecorder;
    private boolean recording = false;
    private long savedStartTime = 0;
    private boolean wasRecording;

    private static RecordingManager instance = null;

    private RecordingManager() {
    }

    /**
     * Created lazily on the first call and kept in a static field.
     */
    public static RecordingManager getInstance() {
        if (instance == null) {
            instance = new RecordingManager();
        }
        return instance;
    }

    public final void setupWithImage(Activity activity,
 FrameLayout layout,
 ImageView image,
 PlaybackSyncListener listener) {
        // Replaces any previous recorder without stopping or releasing it.
        this.activeRecorder = new RecorderWrapper(activity, layout, image, listener, "m4a");
    }

    public final void setupWithSurface(Activity activity, SurfaceView surface, PlaybackSyncListener listener) {
        // The CameraVideoRecorder constructor registers for the surface callbacks.
        this.activeRecorder = new CameraVideoRecorder(activity, surface, listener);
    }

    public final boolean startRecording() {
        // The flag takes start()'s result. For CameraVideoRecorder that result is false until its
        // surface has been created.
        recording = this.activeRecorder.start();
        return recording;
    }

    public final void onConfigChanged(Activity activity, int width, int height) {
        if (this.activeRecorder != null) {
            this.activeRecorder.configure(activity, width, height);
        }
    }

    public final void stopRecording() {
        this.activeRecorder.stop();
        recording = false;
    }

    public final boolean isCameraEnabled() {
        // With no active recorder, falls back to the state saved by pauseRecording.
        return this.activeRecorder != null ? this.activeRecorder.isRecording() : this.wasRecording;
    }

    public final boolean isRecording() {
        return recording;
    }

    public final void setRotation(Activity parent, int rotation) {
        // Recorders without RecorderFrameControls ignore the rotation.
        if (this.activeRecorder instanceof RecorderFrameControls) {
            RecorderFrameControls controls = (RecorderFrameControls)this.activeRecorder;
            controls.selectFrame(parent, rotation);
        }
    }

    public final int getFrameWidth() {
        // Returns the selected index from RecorderFrameControls, or 0 for other recorders and when
        // none is set.
        return this.activeRecorder instanceof RecorderFrameControls ? ((RecorderFrameControls)this.activeRecorder).getSelectedIndex() : 0;
    }

    public final int getFrameHeight() {
        return this.activeRecorder instanceof RecorderFrameControls ? ((RecorderFrameControls)this.activeRecorder).getSavedIndex() : 0;
    }

    public final ArrayList<ShaderEffect> getAmplitudeSamples() {
        // Returns null when the recorder does not implement RecorderFrameControls.
        return this.activeRecorder instanceof RecorderFrameControls ? ((RecorderFrameControls)this.activeRecorder).getCameraFrames() : null;
    }

    public final ArrayList<ShaderEffect> getAmplitudeHistory() {
        return this.activeRecorder instanceof RecorderFrameControls ? ((RecorderFrameControls)this.activeRecorder).getFrameOverlays() : null;
    }

    public final void setCameraEnabled(Activity parent, boolean enable) {
        if (this.activeRecorder != null) {
            // For CameraVideoRecorder, both calls take effect only while it is not previewing.
            if (enable) {
                this.activeRecorder.resume(parent);
            } else {
                this.activeRecorder.pause(parent);
            }
        }
    }

    /**
     * Saves the camera state and elapsed time, then releases the recorder but keeps the reference
     * to it.
     */
    public final void pauseRecording() {
        if (this.activeRecorder != null) {
            this.wasRecording = this.activeRecorder.isRecording();
            this.savedStartTime = this.activeRecorder.getElapsedTime();
            this.activeRecorder.release();
        }
        recording = false;
    }
}
