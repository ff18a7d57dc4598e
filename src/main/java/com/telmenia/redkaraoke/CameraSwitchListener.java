/*
 * Cycles the karaoke screen's camera on each tap of the camera button. From off, it goes to the
 * front camera (index 1) when there are two or more cameras, to the back one (index 0) when there
 * is one, and stays off when there are none; front goes to back, and back goes to off. Each step
 * sets the player's cameraFacing, cameraIndex and hasCamera, the button picture and label, and the
 * preview view's visibility. It frees any open camera before openCamera opens the new index on the
 * player's shared surfaceHolder.
 */
package com.telmenia.redkaraoke;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

final class CameraSwitchListener implements View.OnClickListener 
{
  
	/**
	 * The player whose camera fields this listener rewrites; startListening and processRecording
	 * later read hasCamera to decide between a video and an audio take.
	 */
	final KaraokePlayer player;
	private final ImageButton button;
	private final TextView label;
	
	CameraSwitchListener(KaraokePlayer k, ImageButton imageButton, TextView v)
	{
		player = k;
		button = imageButton;
		label = v;
	}
	
	public final void onClick(View view)
    {		
		if (player.cameraFacing == CameraFacing.OFF)
		{
			// With no camera the state stays OFF, so every later tap lands in this branch again.
			if (player.cameraCount == 0) {
				//Sin camaras
          
				player.cameraFacing = CameraFacing.OFF;
				
				button.setImageResource(R.drawable.off_pre);
				
				label.setText(R.string.cameraoff);
          
				player.hasCamera = false;
				
				// The videoView of the layout is a VideoView, which is a SurfaceView, so this cast
				// holds.
				SurfaceView surfaceView = (SurfaceView)player.findViewById(R.id.videoView);
				 
		        surfaceView.setVisibility(View.INVISIBLE);
				
				if (player.camera != null) {
					player.camera.stopPreview();
					player.camera.release();
					player.releaseCamera();
				}
			}
			else if (player.cameraCount == 1) {
				//Solo hay una camara
          
				player.cameraFacing = CameraFacing.BACK;
				player.cameraIndex = 0;
				
				button.setImageResource(R.drawable.tras_pre);
				
				label.setText(R.string.cameraback);
          
				player.hasCamera = true;
          
				SurfaceView surfaceView = (SurfaceView)player.findViewById(R.id.videoView);
				 
		        surfaceView.setVisibility(View.VISIBLE);
				
				if (player.camera != null) {
					player.camera.stopPreview();
					player.camera.release();
					player.releaseCamera();
				}
				
				player.openCamera(player.surfaceHolder);
			}
			else {
				//Hay por lo menos 2 camaras
          
				player.cameraFacing = CameraFacing.FRONT;
				// With two or more cameras, index 1 is taken as the front one; openCamera opens
				// whatever index is set here.
				player.cameraIndex = 1;
				
				button.setImageResource(R.drawable.frontal_pre);
				
				label.setText(R.string.camerafront);
          
				player.hasCamera = true;
          
				SurfaceView surfaceView = (SurfaceView)player.findViewById(R.id.videoView);
				 
		        surfaceView.setVisibility(View.VISIBLE);
				
				if (player.camera != null) {
					player.camera.stopPreview();
					player.camera.release();
					player.releaseCamera();
				}
				
				player.openCamera(player.surfaceHolder);
			}
		}
		else if (player.cameraFacing == CameraFacing.BACK)
		{
			player.cameraFacing = CameraFacing.OFF;
			
			button.setImageResource(R.drawable.off_pre);
			
			label.setText(R.string.cameraoff);
          
			player.hasCamera = false;
          
			SurfaceView surfaceView = (SurfaceView)player.findViewById(R.id.videoView);
			 
	        surfaceView.setVisibility(View.INVISIBLE);
			
			if (player.camera != null) {
				player.camera.stopPreview();
				player.camera.release();
				player.releaseCamera();
			}
		}
		else if (player.cameraFacing == CameraFacing.FRONT)
		{
			// Front always goes to back at index 0, so on a phone with two cameras the taps run
			// off, front, back, off.
			player.cameraFacing = CameraFacing.BACK;
			player.cameraIndex = 0;
			
			button.setImageResource(R.drawable.tras_pre);
			
			label.setText(R.string.cameraback);
          
			player.hasCamera = true;
          
			SurfaceView surfaceView = (SurfaceView)player.findViewById(R.id.videoView);
			 
	        surfaceView.setVisibility(View.VISIBLE);
			
			if (player.camera != null) {
				player.camera.stopPreview();
				player.camera.release();
				player.releaseCamera();
			}
			
			player.openCamera(player.surfaceHolder);
		}
    }
}
