/*
 * Prepares the recorder and starts local playback once PlaybackSetupTask hands over. When
 * recording with a camera it prepares with the camera, output path, camera index and rotation.
 * When recording without a camera it prepares with a null camera and path, and when not recording
 * it skips the recorder. Each failure path releases the recorder, hides the REC label and shows an
 * alert. On every path the start time is then reset, and playback begins unless the player is in
 * YouTube mode.
 */
package com.telmenia.redkaraoke;

import android.view.View;
import android.widget.VideoView;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.helpers.DialogHelper;
import com.telmenia.redkaraoke.singrecord.util.AppLog;

import java.io.IOException;

final class RecordingAndPlaybackStarter
  implements Runnable
{
  final PlaybackSetupTask parent;

  RecordingAndPlaybackStarter(PlaybackSetupTask parent)
  {
    this.parent = parent;
  }

  @Override
  public final void run()
  {
    if ((this.parent.player.isRecording) && (this.parent.player.hasCamera))
    {
      boolean failed;
      try
      {
        AppLog.debug("surfaceCreated", "Starting Recording...");
        // When canRecordVideo returns false no prepare call is made, and the flow goes straight on
        // to playback.
        if (KaraokePlayer.canRecordVideo())
        {
          long startTime = System.currentTimeMillis();
          this.parent.player.recorder.prepare(this.parent.player.camera, KaraokePlayer.outputPath, this.parent.player.cameraIndex, KaraokePlayer.cameraRotation);
          long endTime = System.currentTimeMillis();
          if ((AppConfig.lastRecordingMs == 0L) && (endTime - startTime > 0L))
            failed = false;
          else
            failed = false;
        }
        else
        {
          failed = false;
        }
      }
      catch (IOException e)
      {
        AppLog.logError("Surface Created-pRecorder.start:", e.getLocalizedMessage());
        // The camera is released and the video view hidden, and hasCamera is cleared so later code
        // sees no camera.
        if (this.parent.player.camera != null)
        {
          this.parent.player.releaseCamera();
          this.parent.player.videoView = ((VideoView)this.parent.player.findViewById(R.id.videoView));
          if (this.parent.player.videoView != null)
            this.parent.player.videoView.setVisibility(View.GONE);
          this.parent.player.hasCamera = false;
        }
        failed = true;
      }
      if (failed)
      {
        try
        {
          // The fallback releases the recorder, clears hasCamera, hides the preview, REC label and
          // video view, then shows the camera error alert. Any exception here is only logged.
          this.parent.player.releaseRecorder();
          this.parent.player.hasCamera = false;
          this.parent.player.hideCameraPreview();
          this.parent.player.findViewById(R.id.lblREC).setVisibility(View.GONE);
          this.parent.player.videoView = ((VideoView)this.parent.player.findViewById(R.id.videoView));
          if (this.parent.player.videoView != null)
            this.parent.player.videoView.setVisibility(View.GONE);
          this.parent.player.alertDialog = DialogHelper.showAlert(this.parent.player.activity, R.string.recordings, R.string.cameraerror);
        }
        catch (Exception e)
        {
          AppLog.logError("SurfaceCreate", e.getLocalizedMessage());
        }
      }
    }
    else if (this.parent.player.isRecording)
    {
      try
      {
        // Prepares with no camera and no output path.
        this.parent.player.recorder.prepare(null, null, this.parent.player.cameraIndex, KaraokePlayer.cameraRotation);
      }
      catch (IOException e)
      {
        AppLog.logError("Surface Created-pRecorder.start:", e.getLocalizedMessage());
        try
        {
          // Unlike the camera case, the camera and video view are left as they are. Only the
          // recorder and REC label go, and the alert shows the recording error.
          this.parent.player.releaseRecorder();
          this.parent.player.findViewById(R.id.lblREC).setVisibility(View.GONE);
          this.parent.player.alertDialog = DialogHelper.showAlert(this.parent.player.activity, R.string.recordings, R.string.recordingerror);
        }
        catch (Exception e2)
        {
          AppLog.logError("SurfaceCreate", e2.getLocalizedMessage());
        }
      }
    }
    // Reset to 0 on every path, including after a recorder failure, before playback begins.
    this.parent.player.startTimeMs = 0L;
    AppLog.debug("time3", String.valueOf(System.currentTimeMillis()));
    // In YouTube mode playbackController.play is not called here.
    if (!this.parent.player.isYouTubeMode)
      this.parent.player.playbackController.play();
    AppLog.debug("time4", String.valueOf(System.currentTimeMillis()));
  }
}
