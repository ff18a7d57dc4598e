package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telmenia.api.ApiClient;
import com.telmenia.redkaraoke.singrecord.util.StringUtils;
import com.telmenia.helpers.DialogHelper;
import com.telmenia.helpers.HorizontalSlider;
import com.telmenia.helpers.RecordingPlayer;
import com.telmenia.helpers.VolumeListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Detail screen for one recording: fields come from intent extras, comments and votes from the
 * API, and audio plays in place while video opens a separate player.
 */
public class RecordingEntryActivity extends Activity{
	
	Activity activity;
	
	int recordingType = -1; 
	String recordingId = "";
	
	String comments = "";
	String recordingFile = "";
	String votes = "";
	double average = 0;
	
	// Audio manager to get/set volume
    AudioManager audioManager;
    
    //sliders for volume
    HorizontalSlider volumeSlider;
    
    //the thumbnail download
    Bitmap thumbnail;

    //hold a reference to the recording player
    RecordingPlayer player;
	
	@Override 
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		
		//set horizontal mode
		if(Build.VERSION.SDK_INT<9){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
			
		//set the layout
		setContentView(R.layout.recordingentry);
		
		//save a reference to the activity
		activity = this;
			
		//Audio Manager
		audioManager = (AudioManager) getSystemService(Activity.AUDIO_SERVICE);
		// Hardware volume keys then control the music stream, the same one the slider sets.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//set back button
		View btn_close = findViewById(R.id.btnBack);
		btn_close.setVisibility(View.GONE);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//check if the player is playing, if so, stop it
				if(player != null && player.isPlaying()){
					player.stop();
				}
				
				//close activity
				finish();
			}
		});
		
		//get the recording average
		average = (double)getIntent().getExtras().getDouble("RecordingAverage");
		
		//get the recording id
		recordingId = getIntent().getExtras().getString("RecordingID");
		
		//get the recording type
		recordingType = getIntent().getExtras().getInt("RecordingType");
		
		//set the top title
		TextView lblSong = (TextView)findViewById(R.id.lblRecordingName);
		lblSong.setText(getIntent().getExtras().getString("RecordingTopTitle"));
		
		//set the recording title
		TextView title = (TextView)findViewById(R.id.lblTitle);
		title.setText(activity.getString(R.string.title)+" "+getIntent().getExtras().getString("RecordingTitle"));
		
		//set the recording artist
		TextView artist = (TextView)findViewById(R.id.lblPopularBy);
		artist.setText(activity.getString(R.string.popularby)+" "+getIntent().getExtras().getString("RecordingArtist"));

		//set the recording date
		TextView date = (TextView)findViewById(R.id.lblDate);
		date.setText(activity.getString(R.string.date)+" "+getIntent().getExtras().getString("RecordingDate"));

		//show the recording average as stars
		TextView stars = (TextView)findViewById(R.id.lblStars);
		String avgStars = "";
		// Truncates the average to whole stars: 3.8 gives three stars, anything below 1 gives an
		// empty string.
		for(int i = 0; i< (int) average; i++){
			avgStars += "\u2605";
		}
		stars.setText(avgStars);
		
		//load recording comments from webservice 
		final ProgressDialog dialog = ProgressDialog.show(this, "SingAlong", getString(R.string.loading), true, false);
		
		//load the recording details in the background
		final String recordingId2 = recordingId;
		Thread t = new Thread(new Runnable() {
			public void run() {
				
				ApiClient apiClient = new ApiClient();
				
				// The fields are written on the worker thread and read on the UI thread only from
				// the runnable posted after they are set.
				if(apiClient.loadRecording(recordingId2)){
					comments = apiClient.recording.comment;
					recordingFile = apiClient.recording.recordingFile;
					votes = apiClient.recording.likes+"";
					
					activity.runOnUiThread(new Runnable() {
						public void run() {
							//set comments
							TextView cmt = (TextView)findViewById(R.id.lblCommentsContent);
							cmt.setText(StringUtils.unescapeHtml(comments));
							
							//set votes
							TextView vt = (TextView)findViewById(R.id.lblVotes);
							// Shows the untruncated average, so 3.8 with 12 votes reads as the
							// popularity label, then "3.8(12", then the votes label and ")".
							vt.setText(activity.getString(R.string.popularity)+" "+average+"("+votes+activity.getString(R.string.votes)+")");
						}
					});
				}
				
				//close the dialog
				dialog.dismiss();
			}
		});
		t.start();
				
		//get the image view for the thumbnail
		final ImageView imgThumbnail = (ImageView)findViewById(R.id.imgRecordingThumbail);
				
		//load thumbnail
		String imgURL = getIntent().getExtras().getString("RecordingImgURL");
		
		//create URL
		URL aURL = null;
		try {
			// A malformed or missing URL leaves aURL null; the next block then throws and only
			// logs it.
			aURL = new URL(imgURL);
		} catch (MalformedURLException e) {
			aURL = null;
			e.printStackTrace();
		}
		
		//now download the image
		final URL thumbURL = aURL;
		new Thread(new Runnable() {
			public void run() {
	    try {	    	
	        // This download runs on a worker thread; the bitmap is then set on the UI thread.
	        HttpURLConnection conn= (HttpURLConnection) thumbURL.openConnection();
	        conn.setDoInput(true);
	        conn.connect();
	        InputStream is = conn.getInputStream();
	        thumbnail = BitmapFactory.decodeStream(is);
	        activity.runOnUiThread(new Runnable() {
	        	public void run() {
	        		imgThumbnail.setImageBitmap(thumbnail);
	        	}
	        });
	    } catch (Exception e2) {
			e2.printStackTrace();						
		}	
		
			}
		}).start();
		
		//set the play button event
		View btnPlay = findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	
            	//check if we are already playing a recording
            	if(player == null || !player.isPlaying()){
            		
            		//video recordings are played in the video player
                	if(recordingType == 3 || recordingType == 4){
                		//open new activity to see the recording
    					Intent intent = new Intent(view.getContext(), VideoPlayer.class);
    					intent.putExtra("RecordingFile", recordingFile);
        				activity.startActivityForResult(intent, 0);
                	
            		//play the recording using the media player
                	}else{
                		//initialise the player
                		if(player == null){
                			// Created once on first play and reused, so later taps resume the same
                			// file; recordingFile is empty if tapped before details finish
                			// loading.
                			player = new RecordingPlayer(recordingFile);
                		}               
                		
                		//play the recording
                		player.play();
                	}									


            	//we are playing, so pause and resume are the same action
            	}else{
            		
            		//pause the recording
            		player.pause();
            		
            	}
            } //play
        });
				
		//volume slider initialisation
		volumeSlider = (HorizontalSlider)findViewById(R.id.volumeSlider);
		
		volumeSlider.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeSlider.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		
		volumeSlider.setVolumeListener(new VolumeListener() {
			
			@Override
			public void onVolumeChanged(int progress) {
				RecordingEntryActivity.this.setProgress(progress);
				// Reads the slider value back instead of using progress, so the slider stays the
				// only source for the stream volume.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeSlider.getProgress(), AudioManager.FLAG_PLAY_SOUND);
			}
		});
		
	}
	
	@Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    { 
        // Back with a recording playing only stops it; a second back closes the screen. Repeats of
        // a held key are ignored.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) 
        { 	
        	//check if the player is playing, if so, stop it
			if(player != null && player.isPlaying()){
				player.stop();
			}else{
				finish();
			}
            
            return true; 
        } 
        return super.onKeyDown(keyCode, event); 
    } 

	@Override
    public void onBackPressed() { 
    	
		//check if the player is playing, if so, stop it
		if(player != null && player.isPlaying()){
			player.stop();
		}else{
			finish();
		}
		
    } 
	
	@Override
	protected void onStart(){
		super.onStart();
		
		//start the Flurry session
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	 
	@Override
	public void onStop(){
		super.onStop();
		
		//end the Flurry session
		FlurryAgent.onEndSession(this);
	}	
	
	@Override
	protected void onResume(){
		super.onResume();
		
		DialogHelper.setup(this, true);
		
	}
}
