/*
 * Shows a downloaded frame image as an overlay on top of an unchanged video picture. The shader
 * copies each texel as is. start runs a background thread that raises ready, notifies
 * playerListener and then gets the image: it reads a cache file under rkmedia/frames if one
 * exists, or otherwise downloads it from url and caches it as PNG. The thread draws the image
 * scaled onto a bitmap of the shader size and installs that bitmap as the overlay. Whether it
 * succeeds or an exception is caught, the thread then clears ready and calls onInvalidated.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.Size;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public final class FrameCaptureFilter extends ShaderEffect implements RecordingListener{

	/**
	 * filter is kept as the download address and framesPath as fileName. Each new instance
	 * registers itself with ListenerHub here.
	 */
	public FrameCaptureFilter(GlRenderer mGlRenderer, String filter, String framesPath) {
		super(mGlRenderer);
		
		buildFragmentShader(
				"void main() {\n" +
				"vec4 new_color = texture2D(sTexture, vTextureCoord);"
		        );

		url = filter;
		fileName = framesPath;
		
		ListenerHub.getInstance().addListener(this);
	}

	@Override
	public String getFragmentShader() {
		return "void main() {\n" +
				"vec4 new_color = texture2D(sTexture, vTextureCoord);";
	}
	
	private String fileName;
	
	protected boolean capturing = false;

	private String url;
	
	int width = 480, height = 360;
	private int[] frameBuffer = new int[1];

	private Thread thread;
	private boolean paused = false;
	private boolean saveFrames = true;
	
	// Creates the frames folder and its .nomedia file when missing; false only if that throws.
	public static boolean isPhoneLayout(){
		
		boolean madeDirectories = false;
		
		try{
			
			File expFile = new File(Environment.getExternalStorageDirectory() + "//rkmedia/frames");
	        if(!expFile.exists()) {
	        	//frames directory does not exist, create it.  
	            expFile.mkdirs();
	            //create .nomedia file
	            (new File(Environment.getExternalStorageDirectory() + "//rkmedia/frames/.nomedia")).createNewFile();
	        }
	        
	        madeDirectories = true;
	        
		}catch(IOException e){
			madeDirectories = false;
		}
		
        
        return madeDirectories;
	}

	@Override
	public void stop() {
		if(thread != null){
			thread.interrupt();
			// Clearing the field lets a later start create a fresh thread.
			thread = null;
		}
	}

	@Override
	public void start(Activity activity, Size mShaderSize) {
		thread = new Thread(new Runnable(){

			@Override
			public void run() {
				setReady(true);
				if(playerListener!=null){
					playerListener.onChanged();
				}
				
				try{
					
					if(isPhoneLayout()){
						Bitmap overlay = createViewBitmap(mShaderSize);
						
						// The cache file is named by getEffectName, so instances with the same
						// effect name share one cached image whatever their url.
						File expFile = new File(Environment.getExternalStorageDirectory() + "//rkmedia/frames/"+getEffectName());
						
						Bitmap frameBitmap = null;
						
						// use the cached frame if present, otherwise download and cache it
						if(expFile.exists()){
							frameBitmap = BitmapFactory.decodeFile(expFile.getAbsolutePath());
						}else{
							frameBitmap = BitmapFactory.decodeStream((new URL(url)).openConnection().getInputStream());
							if(frameBitmap == null){
								// decodeStream gives null for data it cannot decode. Throwing here
								// skips the cache write, so the next start downloads again.
								throw new IOException("image could not be decoded");
							}
							FileOutputStream stream = new FileOutputStream(expFile);
							frameBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
							stream.close();
						}
						
						showBitmap(frameBitmap);
						
						Canvas canvas = new Canvas(overlay);
						drawScaled(canvas, frameBitmap, mShaderSize);
						setOverlayBitmap(overlay, mShaderSize);
						
					}
						

				}catch(MalformedURLException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}

				setReady(false);
				if(playerListener!=null){
					playerListener.onInvalidated();
				}
				
			}
			
		});
        thread.start();
        // Runs on the caller's thread right after the worker starts, without waiting for the image
        // to load.
        setReversed( true );
	}

	public final String getFileName() {
		return fileName;
	}

}
