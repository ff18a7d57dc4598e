/*
 * Drives camera preview and video encoding for a karaoke recording. prepare opens and configures a
 * camera, builds a CameraPipeline with a GL preview renderer placed in the given container, and
 * starts loading effects on a background thread through ResourceManager. toggleOnUiThread later
 * copies the loaded filters into the shared RecorderDispatcher and tells the playback listener
 * that the camera is ready. Both the pipeline and the renderer read frame selection from that
 * dispatcher. startRecording builds an AVC encoder sized to the preview and starts the pipeline;
 * stopRecording stops it and releases the camera. The facing field doubles as the enabled flag
 * that pause and resume flip.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.AacEncoder;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.AvcEncoder;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.ListeningPassthroughFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.RecordingListener;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.filters.ZeroingBufferFilter;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.CameraPipeline;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.FrameListener;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.FrameRenderer;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.VideoEncoder;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.PreviewRenderer;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.Size;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.ShaderProgram;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ContextProvider;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.player.PlaybackSyncListener;
import com.telmenia.redkaraoke.singrecord.player.PlayerActivityFilter;
import com.telmenia.redkaraoke.singrecord.player.ResourceManager;
import com.telmenia.redkaraoke.singrecord.player.Span;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CameraRecorder implements RecordingController {

	private enum CameraFacing {
		OFF, BACK, FRONT;
	}

	/**
	 * Replaced in prepare by the chosen preview size, then by the size the camera reports; these
	 * values size the video encoder, the badge bitmap and recording listeners.
	 */
	public int previewWidth = 480;
	public int previewHeight = 360;

	/**
	 * Set in prepare from the configuration orientation; it selects the scale mode, the pipeline
	 * rotation and the order of the encoder's width and height.
	 */
	public boolean isLandscape = false;
	// Member fields
	private AacEncoder contextHelper;

	/**
	 * Null before prepare and after stopping. Only prepare creates it, so once stopRecording nulls
	 * it, startEncoding fails until release and a new prepare rebuild it.
	 */
	private CameraPipeline encoder;
	/**
	 * Becomes true only after encoder.start() returns normally; stopRecording stops the pipeline
	 * only while it is true.
	 */
	private boolean isEncoding = false;
	/**
	 * The filter list and its current and pending indices, read by both the pipeline and the
	 * renderer.
	 */
	RecorderDispatcher overlays = new RecorderDispatcher();

	private int frameRate = 15;

	private Camera camera = null;
	/**
	 * Stays 0 until prepare counts the cameras.
	 */
	private int cameraCount = 0;
	/**
	 * Also used to look up the CamcorderProfile when encoding starts.
	 */
	private int cameraId = 1;
	/**
	 * The preferred preview size; it is also the marker for "no size chosen yet" in prepare's
	 * fallback search.
	 */
	private int defaultWidth = 480;
	private int defaultHeight = 360;

	private ViewGroup container;

	private GLSurfaceView glView;
	private PreviewRenderer renderer;
	private ZeroingBufferFilter callback = null;

	private int selectedIndex = 0;
	private ShaderProgram.ScaleMode scaleMode = ShaderProgram.ScaleMode.PreserveAspectFit;

	/**
	 * Built from the chosen size before the camera reports its own, and not updated afterwards;
	 * getPreviewSize2 returns it.
	 */
	private Span previewSize = new Span(defaultWidth, defaultHeight);
	private static long sequence = 0;
	/**
	 * Guards the body of toggleOnUiThread and is set and cleared within the same UI-thread run.
	 */
	boolean transitioning = false;

	private List<Camera.Size> supportedSizes;

	/**
	 * OFF means disabled: isRecording is false, startRecording refuses and selectFrame ignores
	 * calls.
	 */
	private CameraFacing facing = CameraFacing.FRONT;

	/**
	 * Wall-clock milliseconds of the last stop that ended an active encode.
	 */
	private long lastStopTime = 0;

	/**
	 * Told onCameraReady by toggleOnUiThread; release clears it.
	 */
	PlaybackSyncListener player;

	/**
	 * Runs once until release resets prepared; later calls do nothing. Camera failures are
	 * logged and not rethrown, so camera may stay null.
	 */
	public final void prepare(final Activity activity, ViewGroup container, ImageView badge,
			PlaybackSyncListener playbackSyncListener) {

		Log.d("MD", "Camera Helper prepare");

		// prepared is reset only by release, so a second prepare is a no-op until then.
		if (!prepared) {
			prepared = true;
			int orientation = activity.getResources().getConfiguration().orientation;
			isLandscape = orientation != Configuration.ORIENTATION_LANDSCAPE;
			this.container = container;
			ShaderEffect.setBadgeView(badge);

			// Build.VERSION.SDK is a string and is parsed here; Camera.getNumberOfCameras exists
			// only from API 9 on, so older systems are assumed to have one camera.
			if (Integer.valueOf(android.os.Build.VERSION.SDK) > 8) {
				cameraCount = Camera.getNumberOfCameras();
			} else {
				cameraCount = 1;
			}
			// Camera id 1 is used when there is more than one camera; both branches set FRONT.
			if (cameraCount > 1) {
				cameraId = 1;
				facing = CameraFacing.FRONT;

			} else {
				cameraId = 0;
				facing = CameraFacing.FRONT;
			}
			/*
			 * Open, choose camera parameters and set the preview size.
			 */
			try {
				System.gc();
				camera = Camera.open(cameraId);
				supportedSizes = camera.getParameters().getSupportedPreviewSizes();
				Camera.Parameters cParams = camera.getParameters();
				List<Camera.Size> supportedPreviewSizes = cParams.getSupportedPreviewSizes();
				if (supportedPreviewSizes != null) {
					boolean exactMatch = false;
					// An exact 480x360 match stops the search. Otherwise the last size that passes
					// both filters wins. Example with 640x480, 320x240 and 800x600: 640x480 has
					// ratio 1.333 and is kept, 320x240 is smaller in both dimensions, and 800x600
					// exceeds 640x480, so the result is 640x480.
					for (int i = 0; i < supportedPreviewSizes.size(); i++) {

						if (supportedPreviewSizes.get(i).width == defaultWidth
								&& supportedPreviewSizes.get(i).height == defaultHeight) {
							previewWidth = supportedPreviewSizes.get(i).width;
							previewHeight = supportedPreviewSizes.get(i).height;
							exactMatch = true;
							break;
						} else {
							float ratio = supportedPreviewSizes.get(i).width / (float) supportedPreviewSizes.get(i).height;

							// && binds tighter than ||, so a size is skipped if it is smaller in
							// both dimensions or if its ratio is not strictly between 1.3 and 1.4,
							// which admits 4:3 sizes.
							if (supportedPreviewSizes.get(i).width < defaultWidth
									&& supportedPreviewSizes.get(i).height < defaultHeight
									|| ratio <= 1.3F || ratio >= 1.4F) {
								continue;

							}
							// Only sizes larger in both dimensions are rejected, so a size such as
							// 640x720 passes this check.
							if (supportedPreviewSizes.get(i).width > 640
									&& supportedPreviewSizes.get(i).height > 480) {
								continue;
							}
							previewWidth = supportedPreviewSizes.get(i).width;
							previewHeight = supportedPreviewSizes.get(i).height;

						}

					}
					// No exact or 4:3 size found: take any size near the default
					if (!exactMatch && previewWidth == defaultWidth && previewHeight == defaultHeight) {

						// Any size that reaches 480 wide or 360 high and is not beyond 640x480 in
						// both dimensions qualifies, and the last one wins. Example with 1280x720
						// and 640x360: 1280x720 is skipped and 640x360 is chosen.
						for (int i = 0; i < supportedPreviewSizes.size(); i++) {
							if (supportedPreviewSizes.get(i).width >= defaultWidth
									|| supportedPreviewSizes.get(i).height >= defaultHeight) {
								if (supportedPreviewSizes.get(i).width > 640
										&& supportedPreviewSizes.get(i).height > 480) {
									continue;
								}
								previewWidth = supportedPreviewSizes.get(i).width;
								previewHeight = supportedPreviewSizes.get(i).height;
							}
						}
					}

				}

				previewSize = new Span(previewWidth, previewHeight);

				/*
				 * Check and set focus modes
				 */
				cParams.setPreviewSize(previewWidth, previewHeight);
				List<String> FocusModes = cParams.getSupportedFocusModes();
				if (FocusModes != null) {

					for (String FocusMode : FocusModes) {
						if (FocusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
							cParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
							break;
						}
					}
				}

				/*
				 * Check and set flash modes
				 */
				List<String> FlashModes = cParams.getSupportedFlashModes();
				if (FlashModes != null) {

					for (String FlashMode : FlashModes) {
						if (FlashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
							cParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
							break;
						}
					}

				}

				// If the device rejects these parameters, the exception skips the orientation
				// steps below and lands in the catch.
				camera.setParameters(cParams);
				int newCamId = cameraId;
				int result;
				Camera newCam = camera;
				android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
				android.hardware.Camera.getCameraInfo(newCamId, info);
				int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
				int degrees = 0;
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
				// Example: a front camera mounted at 270 with the display rotated 90 gives
				// (270+90)%360 = 0, mirrored to 0. A back camera at 90 with rotation 0 gives
				// (90-0+360)%360 = 90.
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					result = (info.orientation + degrees) % 360;
					result = (360 - result) % 360; // compensate the mirror
				} else { // back-facing
					result = (info.orientation - degrees + 360) % 360;
				}
				newCam.setDisplayOrientation(result);
				// Reads back the size the camera actually applied, which is what the encoder
				// dimensions are taken from.
				previewHeight = camera.getParameters().getPreviewSize().height;
				previewWidth = camera.getParameters().getPreviewSize().width;
			} catch (Exception e) {
				Log.e("MD", "Camera open or configuration failed", e);

			}

			contextHelper = new AacEncoder(activity.getBaseContext());
			player = playbackSyncListener;
			// A disabled passthrough filter named No-frame is added to the dispatcher's listener
			// list before the pipeline is built.
			ArrayList<FrameRenderer> registered = overlays.getListeners();
			if (contextHelper != null) {
				ListeningPassthroughFilter callback = null;
				callback = new ListeningPassthroughFilter(ContextProvider.getInstance());
				callback.setEffectName("No-frame");
				callback.setEnabled(false);
				registered.add(callback);

				encoder = new CameraPipeline(contextHelper, new FrameListener() {
				});

				if (overlays != null && encoder != null)
					encoder.setOverlays(overlays);

				// The container's existing views are replaced by the GL view at index 0; a failure
				// to remove them is ignored.
				if (activity != null && this.container != null) {
					try {
						this.container.removeAllViews();
					} catch (Exception ex) {

					}
					glView = new GLSurfaceView(activity.getApplicationContext());
					glView.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(
							android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
							android.widget.RelativeLayout.LayoutParams.MATCH_PARENT));
					// Makes GLSurfaceView check for GL errors after each call and throw when one
					// occurs.
					glView.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR);
					glView.setZOrderMediaOverlay(false);

					try {
						this.container.addView(glView, 0);
						// Landscape uses crop-to-fill; portrait uses fit-inside.
						if (isLandscape)
							scaleMode = ShaderProgram.ScaleMode.PreserveAspectCrop;
						else
							scaleMode = ShaderProgram.ScaleMode.PreserveAspectFit;

						// The renderer is given the camera even when it is null. Any exception in
						// this block is swallowed, which can leave renderer null; later uses check
						// for that.
						renderer = encoder.createRenderer(glView, camera, scaleMode);
						renderer.start();
						// The pipeline rotation is set only when a camera opened: 0 in portrait,
						// 270 in landscape.
						if (camera != null) {
							if (!isLandscape)
								encoder.setRotation(0);
							else
								encoder.setRotation(270);

						}

						renderer.setOverlays(overlays);
						renderer.resume();
					} catch (Exception ex) {

					}

				}
				// Effects load off the calling thread, so prepare returns before they are
				// available.
				Thread swapping = new Thread(new Runnable() {
					@Override
					public void run() {

						ResourceManager.getInstance().load(contextHelper, activity, CameraRecorder.this);

					}
				});
				swapping.start();

			}
		}
	}

	/**
	 * On the UI thread, copies ResourceManager's filter list, drops its first entry and adds each
	 * remaining effect to overlays unless it is already there, so repeated calls add no
	 * duplicates. It then notifies player and marks prepared. The filter list must hold at least
	 * one entry, since remove(0) on an empty copy throws.
	 */
	public final void toggleOnUiThread(final Activity activity) {
		final boolean startRequested = true;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (startRequested) {
					if (!transitioning) {
						transitioning = true;
						if (activity != null) {
							ArrayList<ShaderEffect> packEffects1 = new ArrayList<ShaderEffect>();
							packEffects1.addAll((Collection<? extends ShaderEffect>) ResourceManager.getInstance()
									.getFilterList().clone());
							packEffects1.remove(0);
							for (ShaderEffect ee : packEffects1) {
								if (!overlays.getListeners().contains(ee))
									overlays.addListener(ee);
							}
							transitioning = false;
							if (player != null)
								player.onCameraReady();
							prepared = true;
						}
					}
				} else {
					transitioning = false;
					if (player != null)
						player.onCameraReady();
					prepared = true;
				}
			}
		});
	}

	/**
	 * Copies the dispatcher's current index into selectedIndex so that getSelectedIndex reflects
	 * the last selection before teardown.
	 */
	private void readRotation() {
		this.selectedIndex = this.overlays.getCurrentIndex();
	}

	/**
	 * A true request turns OFF into FRONT and picks the camera id by camera count; a true request
	 * while already on changes nothing. A false request always sets OFF. The camera itself is
	 * neither reopened nor released here.
	 */
	private synchronized void updateFacing(final Activity activity, boolean facingRequested) {

		if (facing == CameraFacing.OFF && facingRequested) {
			facing = CameraFacing.FRONT;
			if (cameraCount > 1)
				cameraId = 1;
			else
				cameraId = 0;
			if (activity != null)
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

					}
				});
		} else {
			if (!facingRequested) {
				if (activity != null)
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

						}
					});
				facing = CameraFacing.OFF;
			}
		}
	}

	/*
	 * Start stop actions
	 */

	@Override
	public final boolean startRecording() {
		// Refuses while facing is OFF, i.e. after pause.
		if (!isRecording())
			return false;

		return startEncoding();
	}

	/**
	 * Example: a 480x360 preview gives a 480x360 encoder in portrait and 360x480 in landscape. Any
	 * exception, including one from the profile lookup, returns false and leaves isEncoding
	 * unchanged.
	 */
	private boolean startEncoding() {
		boolean result = true;

		try {
			if (encoder != null) {
				encoder.setOutputPath(RecordingPaths.getTempVideoPath());
				CamcorderProfile mProfile = CamcorderProfile.get(cameraId,
						CamcorderProfile.QUALITY_HIGH);
				VideoEncoder vidEnc = null;
				if (isLandscape)
					vidEnc = new AvcEncoder("video/avc", previewHeight, previewWidth);
				else
					vidEnc = new AvcEncoder("video/avc", previewWidth, previewHeight);
				vidEnc.setBitRate(500);
				vidEnc.setFrameRate(frameRate);
				vidEnc.setKeyFrameInterval(1);

				encoder.setVideoEncoder(vidEnc);
				encoder.start();

				isEncoding = true;
			} else {
				result = false;
			}

		} catch (IOException ex) {
			result = false;
		} catch (Exception ex) {
			result = false;
		}

		return result;
	}

	@Override
	public final void stopRecording() {
		// With no camera open nothing happens, and isEncoding keeps its value.
		if (camera != null) {
			{
				if (isEncoding) {
					try {
						if (encoder != null) {
							encoder.stop();
							encoder = null;
							camera.lock();
						}

					} catch (RuntimeException ex) {

					} catch (Exception ex) {

					}
					// This runs even if stopping the pipeline threw, so ResourceManager is cleared
					// and isEncoding reset either way.
					if (ResourceManager.getInstance() != null) {
						ResourceManager.getInstance().clear();
					}
					lastStopTime = System.currentTimeMillis();
					isEncoding = false;
				}
				// This also runs when nothing was encoding, so any stop with a camera open
				// releases it.
				readRotation();
				releaseCamera();
			}
		}
	}

	/*
	 * Misc stuff
	 */
	private void releaseCamera() {
		// The renderer is released before the camera it draws from. encoder and camera are nulled,
		// but renderer keeps its reference.
		if (renderer != null)
			renderer.release();

		if (encoder != null)
			encoder.stop();
		encoder = null;
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	private int savedIndex = 0;

	@Override
	public final void configure(Activity activity, int selectedFrame, int savedFrame) {
		// A zero argument leaves the stored index as it was. When savedFrame is zero, the badge
		// bitmap is drawn at the preview size instead. The selected frame is applied before the
		// saved one, so the saved index's selection runs last. Example: configure(a, 3, 0) applies
		// frame 3, then savedIndex.
		if (selectedFrame != 0)
			if (selectedFrame != 0)
				selectedIndex = selectedFrame;
		if (savedFrame != 0)
			savedIndex = savedFrame;
		else
			ShaderEffect.drawBadgeBitmap(activity, new Size(previewWidth, previewHeight));

		if (selectedIndex != 0)
			selectFrame(activity, selectedIndex);

		selectFrame(activity, savedIndex);

		overlays.flush();
	}

	@Override
	public final void resume(Activity activity) {
		updateFacing(activity, true);
	}

	@Override
	public final void pause(Activity activity) {
		updateFacing(activity, false);
	}

	@Override
	public final boolean isRecording() {
		return facing != CameraFacing.OFF;
	}

	@Override
	public final void selectFrame(Activity activity, int id) {

		// Ignored while disabled.
		if (CameraFacing.OFF == facing)
			return;

		// An entry that is a RecordingListener is started at the preview size and becomes the
		// pending saved index. Any other id, including one past the end of the list, becomes the
		// current index and the renderer gets the dispatcher again.
		if (overlays.getListeners().size() > id && overlays.getListeners().get(id) instanceof RecordingListener) {
			((RecordingListener) overlays.getListeners().get(id))
					.start(activity, new Size(previewWidth, previewHeight));
			savedIndex = id;
			overlays.setPendingIndex(savedIndex);
		} else {
			selectedIndex = id;
			overlays.setCurrentIndex(selectedIndex);
			if (renderer != null)
				renderer.setOverlays(overlays);
		}
	}

	@Override
	public final int getSelectedIndex() {
		return selectedIndex;
	}

	@Override

	public final int getSavedIndex() {
		return savedIndex;
	}

	@Override
	public final ArrayList<ShaderEffect> getCameraFrames() {
		return ResourceManager.getInstance().getEffects();
	}

	@Override
	public final ArrayList<ShaderEffect> getFrameOverlays() {
		return ResourceManager.getInstance().getThemes();
	}

	public final Span getPreviewSize2() {
		return previewSize;
	}

	private static CameraRecorder instance;
	private static PlayerActivityFilter.CameraReadyListener cameraReadyListener;
	private Activity owner;

	/**
	 * The legacy player's shared recorder, bound to the activity that asks for it.
	 */
	public static CameraRecorder getInstance(Activity activity) {
		// One instance is shared. Each call rebinds owner to the latest activity, which init and
		// setCameraEnabled use.
		if (instance == null)
			instance = new CameraRecorder();
		instance.owner = activity;
		return instance;
	}

	/**
	 * Static, so one listener serves the shared instance; init's readiness callback forwards to
	 * it.
	 */
	public static void setCameraReadyListener(PlayerActivityFilter.CameraReadyListener listener) {
		cameraReadyListener = listener;
	}

	/**
	 * Legacy set-up: prepares the camera in the container; once the effects are loaded the ready
	 * listener and the given listener are told.
	 */
	public final void init(ViewGroup container, TextView cameraButton, final RecorderListener listener) {
		prepare(owner, container, null, new PlaybackSyncListener() {
			@Override
			public void onCameraReady() {
				if (cameraReadyListener != null)
					cameraReadyListener.onCameraReady();
				// listener is called without a null check, so it must not be null.
				listener.onUpdate();
			}
		});
	}

	public final int getCameraCount() {
		return cameraCount;
	}

	/**
	 * Only flips facing through resume and pause; the camera is not reopened or released.
	 */
	public final void setCameraEnabled(boolean enabled) {
		if (enabled)
			resume(owner);
		else
			pause(owner);
	}

	/**
	 * Starts encoding, or stops it when it runs; false only when a start fails.
	 */
	public final boolean toggleRecording() {
		// A stop also drops the pipeline and camera, so the next call returns false until release
		// and prepare run again.
		if (isEncoding) {
			stopRecording();
			return true;
		}
		return startRecording();
	}

	public final void refreshFilters() {
		overlays.flush();
	}

	public final void clearFilters() {
		overlays.clearListeners();
	}

	/**
	 * The same temp path that startEncoding hands to the pipeline.
	 */
	public final String getOutputFile() {
		return RecordingPaths.getTempVideoPath();
	}

	/**
	 * Set by prepare and by toggleOnUiThread, and cleared only by release; it blocks repeated
	 * prepare.
	 */
	boolean prepared = false;

	@Override
	public final void release() {
		try {
			// When no camera is open this throws and is caught.
			camera.lock();
		} catch (Exception ex) {

		}
		readRotation();
		releaseCamera();
		ShaderEffect.releaseBitmap();
		ShaderEffect.releaseBitmap();
		selectedIndex = 0;
		overlays.setCurrentIndex(0);
		overlays.clearListeners();
		ResourceManager.getInstance().clear();
		// Clearing prepared lets a later prepare rebuild the camera, pipeline and preview.
		prepared = false;
		container = null;
		ShaderEffect.resetStatics();
		if (contextHelper != null) {
			contextHelper.release();
		}
		glView = null;
		player = null;
	}
}
