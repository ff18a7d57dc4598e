/*
 * Camera fragment that runs the preview and the recording through the shared RecordingManager.
 * startRecording sets the camera up once, and the stopped flag marks that setup as done until the
 * next onPause. tryStartRecording then starts the recorder and shows an error dialog if that
 * fails. onPause stops and pauses the recorder and drops the reference, and onResume fetches it
 * again and restores the camera's enabled state. While the reference is null, size changes and
 * camera toggles skip the recorder, and isRecording falls back to the last value stored in
 * recording.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.RecordingManager;

public class FragmentCameraEffects extends FragmentCamera {

    /**
     * Null between onPause and onResume; each use checks for this before calling the recorder.
     */
    private RecordingManager effectsRecorder;
    private ViewGroup effectsContainer;
    private ImageView frameView;
    private boolean recording;
    /**
     * True once the camera setup in startRecording has finished or been skipped; onPause resets it
     * so that the next startRecording sets the camera up again.
     */
    private boolean stopped = false;

    public FragmentCameraEffects() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        effectsRecorder = RecordingManager.getInstance();

        setRetainInstance(true);

        // With a saved state the retained effectsContainer from the previous creation is returned
        // without inflating; if the fragment was not retained it is inflated again.
        if (savedInstanceState == null || effectsContainer == null) {
            effectsContainer = (ViewGroup) inflater.inflate(R.layout.fragment_camera, container, false);
            bindViews(effectsContainer);
            frameView = (ImageView) effectsContainer.findViewById(R.id.imgFrame);
            return effectsContainer;
        } else {
            return effectsContainer;
        }

    }


    @Override
    public void onPause() {
        super.onPause();

        stopped = false;

        // An active recording is stopped before the recorder is paused. Clearing the reference
        // afterwards makes the null checks in the other methods skip the recorder until onResume
        // assigns it again.
        if (effectsRecorder != null) {
            if (effectsRecorder.isRecording())
                effectsRecorder.stopRecording();

            effectsRecorder.pauseRecording();
            effectsRecorder = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        effectsRecorder = RecordingManager.getInstance();


        // The stored enabled flag is written back through setCameraEnabled with the current
        // activity. Only the enabled case also tells the listener, through setRecording.
        if (effectsRecorder.isCameraEnabled()) {
            effectsRecorder.setCameraEnabled(getActivity(), true);
            setRecording(effectsRecorder.isCameraEnabled());
        } else {
            effectsRecorder.setCameraEnabled(getActivity(), false);
        }
    }

    @Override
    public final void startRecording(final PlaybackSyncListener finished, boolean recordCamera) {
        // Setup runs only on the first call after creation or after a pause. Later calls, and
        // calls with recordCamera false, report the camera ready at once and mark setup as done.
        // With recordCamera true but no activity, nothing happens and finished is never called.
        if (recordCamera && !stopped) {
            effectsRecorder = RecordingManager.getInstance();

            if (getActivity() != null) {
                effectsRecorder.setupWithImage(getActivity(), (FrameLayout) getCameraView(), frameView, new PlaybackSyncListener() {

                    @Override
                    public final void onCameraReady() {
                        // If onPause has cleared the recorder before the camera becomes ready,
                        // finished is not notified and stopped stays false.
                        if (effectsRecorder != null) {
                            setRecording(effectsRecorder.isCameraEnabled());
                            stopped = true;

                            recording = effectsRecorder.isCameraEnabled();

                            finished.onCameraReady();
                        }
                    }

                    @Override
                    public final void onRecordingStarted(long progress) {

                        finished.onRecordingStarted(progress);

                    }
                });
            }
        } else {
            finished.onCameraReady();
            stopped = true;
        }
    }

    @Override
    public final void onSizeChanged(int width, int height) {
        if (effectsRecorder != null)
            effectsRecorder.onConfigChanged(getActivity(), width, height);
    }

    @Override
    public final void hideCamera() {
        // The recorder call runs on a new thread, while the frame overlay and the base-class views
        // change at once on the calling thread; the recording flag is written from that background
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (effectsRecorder != null) {
                    effectsRecorder.setCameraEnabled(getActivity(), false);
                    recording = false;
                }
            }
        }).start();

        if (frameView != null)
            frameView.setVisibility(View.GONE);

        super.hideCamera();
    }

    @Override
    public final void showCamera() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (effectsRecorder != null) {
                    effectsRecorder.setCameraEnabled(getActivity(), true);
                    recording = true;
                }
            }
        }).start();

        if (frameView != null)
            frameView.setVisibility(View.VISIBLE);

        super.showCamera();
    }

    @Override
    public final boolean isRecording() {
        // While paused, this returns the last value written by onCameraReady, hideCamera or
        // showCamera.
        return effectsRecorder != null ? effectsRecorder.isCameraEnabled() : recording;
    }

    @Override
    public final boolean tryStartRecording(final PlaybackSyncListener onFail) {

        boolean success = false;

        // With no recorder, false is returned and no dialog is shown. A recording that is already
        // running counts as success, and an exception from startRecording leaves success false.
        if (effectsRecorder != null) {

            if (!effectsRecorder.isRecording()) {
                try {
                    success = effectsRecorder.startRecording();
                } catch (Exception e) {

                    e.printStackTrace();

                }
            } else {

                success = true;
            }

            if (getActivity() != null && !success)
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public final void run() {
                        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

                        dialog.setTitle(getString(R.string.recordingerror));
                        dialog.setButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                            }
                        });
                        dialog.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                onFail.onCancelled();
                            }
                        });

                        // The activity is checked again because it may have gone away or started
                        // finishing before this runnable ran.
                        if (getActivity() != null && !getActivity().isFinishing())
                            dialog.show();
                    }

                });

        }

        return success;
    }

}
