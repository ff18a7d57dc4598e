/*
 * Records camera video to a temporary MP4 file alongside a SyncedAudioRecorder, and drives both
 * from the SurfaceView's lifecycle callbacks. The surface callbacks open the camera, set its
 * display orientation, pick a small preview size and start the preview. start() needs
 * surfaceCreated to have run first; it starts audio capture and, when the camera is enabled,
 * builds and starts a MediaRecorder sized to that preview. stop() ends both recordings and
 * releases the camera. The flags previewing, started and cameraEnabled are shared: the lifecycle,
 * start/stop and pause/resume paths all read and overwrite them.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.singrecord.player.PlaybackSyncListener;
import com.telmenia.redkaraoke.singrecord.util.AppLog;

import java.io.File;
import java.io.IOException;
import java.util.List;

public final class CameraVideoRecorder implements SurfaceHolder.Callback, RecorderControl {
    private long startTime;
    /**
     * Gates video. When it is false, start() records audio only and prepareRecorder skips the
     * camera setup. Camera failures and pause() clear it.
     */
    private boolean cameraEnabled = true;
    private Camera camera;
    private Activity activity;
    private SurfaceView surfaceView;

    private SyncedAudioRecorder audioRecorder;
    private PlaybackSyncListener listener;

    /**
     * Once start() runs, this holds the result of audioRecorder.start(). stop() tears down the
     * MediaRecorder only when it is true, and surfaceCreated and updateCameraFacing change the
     * camera only while it is false.
     */
    private boolean previewing;
    /**
     * Set by startPreview and later used as the video size in prepareRecorder, so the preview must
     * be set up before recording.
     */
    private int previewHeight;
    private int previewWidth;
    /**
     * Lower bounds for the preview size search in startPreview.
     */
    private int minWidth = 320;
    private int minHeight = 240;

    private MediaRecorder videoRecorder;
    /**
     * Set true by surfaceCreated, then replaced by prepareRecorder's result in start(). Until it
     * is true, start() only returns false.
     */
    private boolean started;
    /**
     * Rotation in degrees computed when the camera is opened, with 180 added for a front camera in
     * portrait.
     */
    private int rotation;
    /**
     * Camera index passed to Camera.open. The code uses 1 for FRONT and 0 for BACK.
     */
    private int facingIndex = 0;
    private int cameraCount = 0;
    private CameraPosition cameraPosition;

    public CameraVideoRecorder(Activity activity,
                               SurfaceView surface,
                               PlaybackSyncListener listener) {
        this.activity = activity;
        this.surfaceView = surface;
        this.listener = listener;
        this.audioRecorder = new SyncedAudioRecorder(listener);

        SurfaceHolder holder = this.surfaceView.getHolder();

        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Build.VERSION.SDK is a string, so it is parsed. Camera.getNumberOfCameras exists only
        // from API 9, and older devices are treated as having one camera.
        if (Integer.valueOf(Build.VERSION.SDK) > 8) {
            this.cameraCount = Camera.getNumberOfCameras();
        } else {
            this.cameraCount = 1;
        }

        // With two or more cameras the front position (index 1) is the default; otherwise the back
        // one (index 0) is used.
        if (this.cameraCount > 1) {
            this.cameraPosition = CameraPosition.FRONT;
            this.facingIndex = 1;
            this.cameraEnabled = true;
        } else {
            this.cameraPosition = CameraPosition.BACK;
            this.facingIndex = 0;
            this.cameraEnabled = true;
        }
    }

    /**
     * Returns true when the MediaRecorder is prepared, and also when the camera is disabled or
     * null, because the camera block is then skipped. Returns false when external storage is not
     * mounted, the folder cannot be made, or a setup step throws. A new MediaRecorder is assigned
     * in every case.
     */
    private boolean prepareRecorder() {
        boolean isRecording = false;

        videoRecorder = new MediaRecorder();

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            AppLog.logError("startRecording", "SD CARD NOT MOUNTED");
        } else {
            File recordingFile = new File(RecordingPaths.getTempVideoPath());

            File rkTempFolder = recordingFile.getParentFile();

            // The folder is created only when missing. If mkdirs fails, the method returns false
            // without touching the camera.
            if (!rkTempFolder.exists() && !rkTempFolder.mkdirs()) {
                AppLog.logError("startRecording", "FILE CANNOT BE CREATED");
            } else {
                try {
                    if (cameraEnabled && camera != null) {
                        // ****** Unlock ******
                        AppLog.info("createCameraInstance", "Unlocking Camera");
                        // MediaRecorder can take the camera only after the app unlocks it. The
                        // catch below locks it again on failure.
                        camera.unlock();

                        // ****** Set Camera ******
                        AppLog.info("StartRecording", "Setting Camera");
                        videoRecorder.setCamera(camera);

                        AppLog.info("StartRecording", "Setting Audio Source");


                        // ****** Set Video ******
                        AppLog.info("StartRecording", "Setting Video Source");
                        videoRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

                        // ****** Set Camcorder ******
                        AppLog.info("StartRecording", "Setting Camcorder Profile");
                        int width = previewWidth;
                        int height = previewHeight;

                        // MediaRecorder requires this order: source, then output format, then
                        // encoder and size, with prepare last. Reordering these calls makes it
                        // throw an IllegalStateException.
                        videoRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        videoRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                        // Uses the preview size chosen in startPreview, for example 640x480.
                        videoRecorder.setVideoSize(width, height);
                        // The bit rate is 800000 bits per second.
                        videoRecorder.setVideoEncodingBitRate(800000);


                        // ****** Set output file ******
                        AppLog.info("StartRecording", "Setting Output File to:" + RecordingPaths.getTempVideoPath());
                        videoRecorder.setOutputFile(RecordingPaths.getTempVideoPath());

                        // ****** Preview ******
                        AppLog.info("StartRecording", "Setting Preview Display");
                        videoRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());

                        // Errors reported while recording are only logged.
                        videoRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                            @Override
                            public void onError(MediaRecorder mr, int what, int extra) {
                                AppLog.info("Error Listener", what + ", " + extra);
                            }
                        });

                        AppLog.info("StartRecording", "Preparing...");
                        videoRecorder.prepare();
                    }

                    // Reached even when the camera block was skipped, so audio-only recording
                    // still counts as success.
                    isRecording = true;
                } catch (Exception e) {
                    AppLog.logError("recording", "Recording Exception:" + e.getLocalizedMessage());
                    // Reset and release free the recorder, and the camera is locked again so the
                    // app regains control of it.
                    videoRecorder.reset();
                    videoRecorder.release();

                    if (cameraEnabled && camera != null) {
                        camera.lock();
                    }

                    e.printStackTrace();
                }
            }
        }

        return isRecording;
    }

    /**
     * Attaches the preview to the holder, chooses the preview size and starts the preview. It
     * expects a non-null camera: getParameters is called before the try, so a null camera throws
     * out to the caller.
     */
    private void startPreview(SurfaceHolder holder) {
        Camera.Size previewSize = camera.getParameters().getPreviewSize();

        try {
            // Attaches the display only when no preview is running.
            if (!previewing) {
                camera.setPreviewDisplay(holder);
            }

            Camera.Parameters parameters = camera.getParameters();

            List<Camera.Size> supportedSizes = parameters.getSupportedPreviewSizes();

            // Starts from the first supported size and takes each later size that is smaller in
            // width or in height while staying at or above 320 or 240 in that dimension. For
            // example, the list 1920x1080, 1280x720, 640x480, 176x144 yields 640x480, because 176
            // and 144 are below both minimums.
            if (supportedSizes != null) {
                previewWidth = supportedSizes.get(0).width;
                previewHeight = supportedSizes.get(0).height;

                for (int i = 1; i < supportedSizes.size(); i++) {
                    if ((supportedSizes.get(i).width < previewWidth && supportedSizes.get(i).width >= minWidth)
                            || (supportedSizes.get(i).height < previewHeight && supportedSizes.get(i).height >= minHeight)) {
                        previewWidth = supportedSizes.get(i).width;
                        previewHeight = supportedSizes.get(i).height;
                    }
                }
            }

            parameters.setPreviewSize(previewWidth, previewHeight);

            // If the camera rejects the parameters, the error is logged and reported and the
            // preview still starts. previewWidth and previewHeight keep the chosen size, which
            // recording then uses.
            try {
                camera.setParameters(parameters);
            } catch (Exception e) {
                Log.e("CameraException", e.getLocalizedMessage());
                Crashlytics.logException(e);
            }

            camera.startPreview();
        } catch (Exception e) {
            if (previewing) {
                cameraEnabled = false;
            }

            if (camera != null) {
                camera.release();
                camera = null;
                cameraEnabled = false;
            }

            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns false and clears previewing unless surfaceCreated has set started. Otherwise it
     * returns the audio start result, and starts the video recorder when cameraEnabled is true.
     */
    @Override
    public boolean start() {
        boolean result;
        if (started) {
            previewing = audioRecorder.start();

            if (cameraEnabled) {
                // A false result here clears started, so later calls return false until the
                // surface is created again.
                started = prepareRecorder();
                // Wall-clock time in milliseconds, which getElapsedTime returns unchanged.
                startTime = System.currentTimeMillis();
                videoRecorder.start();
            }

            result = previewing;
        } else {
            result = previewing = false;
        }

        return result;
    }

    @Override
    public void configure(Activity parent, int width, int height) {
    }

    @Override
    public void stop() {
        audioRecorder.stop();

        // The MediaRecorder is torn down only when audio had started.
        if (previewing) {
            if (videoRecorder != null) {
                try {
                    // MediaRecorder.stop throws a RuntimeException when no valid data was
                    // recorded. The exception is printed and the recorder is still reset and
                    // released.
                    videoRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                videoRecorder.reset();
                videoRecorder.release();
                videoRecorder = null;
            }
        }

        // The camera is released whether or not audio was running.
        releaseCameraDevice();
        previewing = false;
    }

    /**
     * Releases the camera and clears the field. If release throws, the failure is logged and the
     * reference is kept.
     */
    private void releaseCameraDevice() {
        if (camera != null) {
            try {
                camera.release();
                camera = null;
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Marks the surface as ready, which start() checks.
        started = true;

        try {
            // The label lets a reconnected camera skip the position update below and go straight
            // to the preview.
            cameraSetup:
            if (!previewing) {
                try {
                    if (camera != null) {
                        camera.reconnect();
                        // a reconnected camera keeps its current position and visibility
                        break cameraSetup;
                    } else {
                        // Opens the camera selected by facingIndex.
                        this.camera = Camera.open(facingIndex);

                        Activity parent = activity;

                        try {
                            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
                            android.hardware.Camera.getCameraInfo(facingIndex, info);
                            // The display rotation is converted to degrees for the orientation
                            // math.
                            WindowManager wm = (WindowManager) parent.getSystemService(Context.WINDOW_SERVICE);
                            int rotation = wm.getDefaultDisplay().getRotation();
                            int degrees = 0;
                            // Each display rotation maps to its own degree value.
                            switch (rotation) {
                                case Surface.ROTATION_0:
                                    degrees = 0;
                                    break;
                                case Surface.ROTATION_90:
                                    degrees = 90;
                                    break;
                                case Surface.ROTATION_180:
                                    degrees = 180;
                                    break;
                                case Surface.ROTATION_270:
                                    degrees = 270;
                                    break;
                            }

                            int result;
                            // Front cameras mirror, so the sum is negated. A front camera with
                            // orientation 270 at ROTATION_90 gives (270+90)%360 = 0, and then 0. A
                            // back camera with orientation 90 at ROTATION_0 gives (90-0+360)%360 =
                            // 90.
                            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                                result = (info.orientation + degrees) % 360;
                                result = (360 - result) % 360;  // compensate the mirror
                            } else {  // back-facing
                                result = (info.orientation - degrees + 360) % 360;
                            }

                            camera.setDisplayOrientation(result);

                            // Configuration orientation 1 is portrait. Here a front result of 90
                            // becomes 270 and is stored in this.rotation, while the display
                            // orientation already set stays at 90.
                            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                                    && parent.getResources().getConfiguration().orientation == 1) {
                                result = result + 180;
                                result %= 360;
                            }

                            this.rotation = result;
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    this.cameraPosition = CameraPosition.OFF;
                }

                // Brings facingIndex, cameraEnabled and the surface visibility in line with
                // cameraPosition; OFF hides the surface.
                if (this.cameraPosition == CameraPosition.OFF) {
                    this.cameraEnabled = false;
                    this.surfaceView.setVisibility(View.INVISIBLE);
                } else if (this.cameraPosition == CameraPosition.FRONT) {
                    this.facingIndex = 1;
                    this.cameraEnabled = true;
                    this.surfaceView.setVisibility(View.VISIBLE);
                } else if (this.cameraPosition == CameraPosition.BACK) {
                    this.facingIndex = 0;
                    this.cameraEnabled = true;
                    this.surfaceView.setVisibility(View.VISIBLE);
                }
            }

            // Runs even after the camera was turned off. With a null camera, startPreview throws,
            // the outer catch swallows the exception, and onCameraReady is not sent.
            startPreview(holder);

            if (listener != null) {
                listener.onCameraReady();
            }
        } catch (Exception exception) {
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Restarts the preview on the changed surface. All errors here are ignored, including
        // those from a null camera or from stopping a preview that is not running.
        if (holder.getSurface() != null) {
            try {
                camera.stopPreview();
            } catch (Exception ignore) {

            }

            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (camera != null) {
                releaseCameraDevice();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.logException(ex);
        }
    }

    @Override
    public void release() {
        if (videoRecorder != null) {
            videoRecorder.release();
        }
    }

    @Override
    public void resume(Activity parent) {
        // Applied by updateCameraFacing only while previewing is false.
        this.cameraEnabled = true;
        updateCameraFacing();
    }

    @Override
    public void pause(Activity parent) {
        this.cameraEnabled = false;
        updateCameraFacing();
    }

    /**
     * Acts only when previewing is false. Enabling always selects the front position (index 1)
     * whatever the camera count; disabling selects OFF and hides the surface.
     */
    private void updateCameraFacing() {
        if (!previewing) {
            if (this.cameraEnabled) {
                this.cameraPosition = CameraPosition.FRONT;
                this.facingIndex = 1;
                this.cameraEnabled = true;
                this.surfaceView.setVisibility(View.VISIBLE);
            } else {
                this.cameraPosition = CameraPosition.OFF;
                this.cameraEnabled = false;
                this.surfaceView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean isRecording() {
        return this.cameraEnabled;
    }

    @Override
    public long getElapsedTime() {
        return this.startTime;
    }

    private enum CameraPosition {OFF, BACK, FRONT}
}
