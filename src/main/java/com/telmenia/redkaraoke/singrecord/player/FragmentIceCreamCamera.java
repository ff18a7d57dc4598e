/*
 * Camera fragment that drives the RecordingManager singleton. startRecording sets the recorder up
 * with the camera SurfaceView and passes on its ready and started callbacks; tryStartRecording
 * starts capture and shows an error dialog when that fails; hideCamera and showCamera switch the
 * recorder's camera before calling the base methods. recorder2 is set in startRecording and
 * dropped in onPause, which stops and pauses the old recorder on a background thread.
 * tryStartRecording and stopRecording therefore need startRecording to have run since the last
 * pause.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.RecordingManager;

public class FragmentIceCreamCamera extends FragmentCamera {
    private ViewGroup cameraContainer;
    private RecordingManager recorder2;

    /**
     * Set once the camera is ready or setup is skipped; onPause clears it so that the next
     * startRecording sets up the surface again.
     */
    private boolean recordingStarted = false;
    private boolean autoStart = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated on a fresh start, or on a restore when none is held. Otherwise, the
        // view already held in cameraContainer is returned.
        if (savedInstanceState == null || cameraContainer == null) {
            cameraContainer = (ViewGroup) inflater.inflate(R.layout.fragment_ice_cream_camera, container, false);
            bindViews(cameraContainer);
        }

        return cameraContainer;
    }

    @Override
    public final void startRecording(final PlaybackSyncListener listener, boolean directExecution) {
        recorder2 = RecordingManager.getInstance();

        // Setup runs only on the first call after a pause, with directExecution true and an
        // attached Activity. Any other call reports onCameraReady at once without touching the
        // surface, and onRecordingStarted is not forwarded on that path.
        if (!recordingStarted && directExecution && getActivity() != null) {
            recorder2.setupWithSurface(getActivity(), (SurfaceView) getCameraView(), new PlaybackSyncListener() {
                @Override
                public void onCameraReady() {
                    listener.onCameraReady();
                    FragmentIceCreamCamera.this.setRecording(recorder2.isCameraEnabled());
                    recordingStarted = true;
                }

                @Override
                public void onRecordingStarted(long startTime) {
                    listener.onRecordingStarted(startTime);
                }
            });
        }
        else {
            listener.onCameraReady();
            recordingStarted = true;
        }
    }

    @Override
    public final void onSizeChanged(int width, int height) {
    }

    @Override
    public final void hideCamera() {
        if (recorder2 != null) {
            recorder2.setCameraEnabled(getActivity(), false);
        }

        super.hideCamera();
    }

    @Override
    public final void showCamera() {
        if (recorder2 != null) {
            recorder2.setCameraEnabled(getActivity(), true);
        }
        super.showCamera();
    }

    @Override
    public final boolean isRecording() {
        // Reports whether the recorder's camera is on; returns false when no recorder is held, as
        // after onPause.
        return recorder2 != null ? recorder2.isCameraEnabled() : false;
    }

    @Override
    public final boolean tryStartRecording(final PlaybackSyncListener callback) {
        boolean started = false;

        // A recorder that is already recording counts as started, while an exception from
        // startRecording is printed and counts as failure.
        if (!recorder2.isRecording()) {
            try {
                started = recorder2.startRecording();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            started = true;
        }

        if (getActivity() != null && !started) {
            // Show error message
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                    dialog.setTitle(getString(R.string.recordingerror));

                    dialog.setButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    dialog.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onCancelled();
                        }
                    });

                    if (getActivity() != null && !getActivity().isFinishing())
                        dialog.show();
                }
            });
        }

        return started;
    }

    public final void stopRecording() {
        recorder2.stopRecording();
    }

    @Override
    public void onPause() {
        super.onPause();

        recordingStarted = false;

        // The local copy lets the background thread finish with this recorder while later calls
        // see recorder2 as null; errors from stop or pause are ignored.
        final RecordingManager recorder = recorder2;
        recorder2 = null;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (recorder.isRecording())
                        recorder.stopRecording();

                    recorder.pauseRecording();
                } catch (Exception e) {

                }
            }
        }).start();
    }
}
