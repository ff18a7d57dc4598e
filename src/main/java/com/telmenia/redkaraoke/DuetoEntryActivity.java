/*
 * Shows one recording's details and plays it, with most labels filled straight from the launching
 * Intent's extras. onCreate then starts two background threads: one asks ApiClient for the
 * recording's comment, file and like count and posts them to the labels through runOnUiThread, the
 * other downloads the thumbnail bitmap. The play button reads recordingFile, which the loader
 * thread sets, and recordingType, which comes from the extras, and either opens VideoPlayer or
 * drives a RecordingPlayer that the back handlers also stop. A slider and the hardware volume keys
 * both act on the music stream.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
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

public class DuetoEntryActivity extends Activity {
	
	/**
	 * Self reference used inside the anonymous runnables and listeners to reach Activity methods.
	 */
	Activity activity;	
	
	/**
	 * Null until the first audio play, then kept and reused for later presses; every caller checks
	 * for null before touching it.
	 */
	RecordingPlayer player;	
	/**
	 * Read from the RecordingType extra; 3 and 4 route playback to VideoPlayer, any other value to
	 * RecordingPlayer.
	 */
	int recordingType = -1;

	//Duet info
	String recordingID = "";
	String comments = "";
	/**
	 * Empty until the loader thread fills it from the API response; the play button uses whatever
	 * value is here at click time.
	 */
	String recordingFile = "";
	String votes = "";
	double average = 0.0;
	/**
	 * Written on the download thread and read by the runnable that thread posts to the UI thread.
	 */
	Bitmap thumbnail;
	
	
	//Volume control
	HorizontalSlider volumeSlider;
	AudioManager audioManager;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Below API level 9 the screen is locked to landscape in code.
        if (android.os.Build.VERSION.SDK_INT < 9) {  
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        
        setContentView(R.layout.recordingentry);
        
        activity = this;
    	
    	// Initialize audio manager
    	audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
    	// Makes the hardware volume keys change the music stream, the same stream the slider
    	// controls.
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
       
        final View btnBack = findViewById(R.id.btnBack);
        // The button is hidden, so its listener only runs if the view is made visible again; the
        // hardware back key goes through onKeyDown and onBackPressed instead.
        btnBack.setVisibility(View.GONE);
        
        btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(player!=null && player.isPlaying()){
					player.stop();
				}
				finish();
			}
        });
        
    	// Every extra below comes from the same Bundle, so the launching Intent must carry extras
    	// or getExtras() returns null; a missing double key reads as 0.0.
    	average = getIntent().getExtras().getDouble("RecordingAverage");
    	
    	//Init duet ID and type
    	recordingID = getIntent().getExtras().getString("RecordingID");
    	recordingType = getIntent().getExtras().getInt("RecordingType");
    	
    	//Change recording name
    	String duetTitle = getIntent().getExtras().getString("RecordingTopTitle");
    	final TextView duetName = (TextView)findViewById(R.id.lblRecordingName);
    	duetName.setText(duetTitle);
    	
    	TextView title = (TextView)findViewById(R.id.lblTitle);
    	title.setText(activity.getString(R.string.title) + " " + getIntent().getExtras().getString("RecordingTitle"));
    	
    	TextView artist = (TextView)findViewById(R.id.lblPopularBy);
    	artist.setText(activity.getString(R.string.popularby) + " " + getIntent().getExtras().getString("RecordingArtist"));
    	
    	TextView date = (TextView)findViewById(R.id.lblDate);
    	date.setText(activity.getString(R.string.date) + " " + getIntent().getExtras().getString("RecordingDate"));
    	
    	TextView stars = (TextView)findViewById(R.id.lblStars);
    	String starText = "";
    	// Stars come from the whole part of the average: 3.7 casts to 3 and gives three star
    	// characters, and any average below 1 leaves the label empty.
    	int average_int = (int)average;
    	for(int i=0;i<average_int;i++)
    	   starText += "\u2605";
    	stars.setText(starText);
    	
    	
 	    // Show the progress dialog while loading stuff
        final ProgressDialog progressDialog = ProgressDialog.show( this, "Sing Along",getString(R.string.loading), true, false);
    		
    	//Setup Loading thread
        final Thread t = new Thread(new Runnable() {
    		public void run() {
    			ApiClient apiClient = new ApiClient();
        		
        		// On a failed load the fields keep their empty defaults and no label changes, but
        		// the dialog is still dismissed below.
        		if(apiClient.loadRecording(recordingID)){
        			comments = apiClient.recording.comment;
        			recordingFile = apiClient.recording.recordingFile;
        			votes = String.valueOf(apiClient.recording.likes);
        			
    				// Views may only be changed on the UI thread, so the label updates are posted
    				// there.
    				activity.runOnUiThread(new Runnable() {
    					 public void run() {
    						 final TextView tvComments= (TextView)findViewById(R.id.lblCommentsContent);
    						 tvComments.setText(StringUtils.unescapeHtml(comments));
    						 
    						 
    						 final TextView tvVotes= (TextView)findViewById(R.id.lblVotes);
    						 // With average 4.5 and 12 likes the label reads the popularity
    						 // string, " 4.5(12", the votes string, then ")".
    						 tvVotes.setText(activity.getString(R.string.popularity) + " " + average + "(" + votes + activity.getString(R.string.votes) + ")");
    						
    					 }});       			
        		}
    			progressDialog.dismiss();
        	}
    	});
    	
        //Launch thread to get data
    	t.start();
	    
    	//Recording thumbnail image
	    final ImageView imgRecordingThumbail = (ImageView) findViewById(R.id.imgRecordingThumbail);
	    
	    String urlString = getIntent().getExtras().getString("RecordingImgURL");
	    URL url = null;
			
		try {
			// A malformed URL leaves url null; openConnection on the download thread then throws a
			// NullPointerException, the catch there swallows it and the image view keeps its
			// layout content.
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
			
		final URL thumbUrl = url;
		// This download runs on a background thread, and the image is set back on the UI thread.
		new Thread(new Runnable() {
			public void run() {
		try {
			HttpURLConnection connection = (HttpURLConnection) thumbUrl
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			thumbnail = BitmapFactory.decodeStream(input);
			activity.runOnUiThread(new Runnable() {
				public void run() {
					imgRecordingThumbail.setImageBitmap(thumbnail);
				}});
		} catch (Exception e) {
			e.printStackTrace();
		}
			}
		}).start();
	    
	        
        final View btnPlay = findViewById(R.id.btnPlay); 
	    btnPlay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// One button toggles: a press while playing pauses, any other press starts or
				// resumes playback.
				if(player!=null && player.isPlaying()){
	    			player.pause();
				}else{
					// Types 3 and 4 are played as video
					if(recordingType == 3 || recordingType == 4){    					
						Intent i = new Intent(v.getContext(), VideoPlayer.class);
	    				i.putExtra("RecordingFile", recordingFile);
	    				startActivityForResult(i, 0);
	    			}else{
	    				if(player==null){
	    					player = new RecordingPlayer(recordingFile);
	    				}
	    				player.play();
	    			}
				}
				
			}
        });
	           	        

	    volumeSlider = (HorizontalSlider) findViewById(R.id.volumeSlider);
    	// The slider's range runs from 0 to the device's maximum music volume and starts at the
    	// current volume.
    	volumeSlider.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    	volumeSlider.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    	
    	volumeSlider.setVolumeListener(new VolumeListener() {

    		@Override
    		public void onVolumeChanged(int value) {
    			setProgress(value);
    			// The new stream volume is taken from the slider's progress, and FLAG_PLAY_SOUND
    			// plays a feedback tone.
    			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeSlider.getProgress(), AudioManager.FLAG_PLAY_SOUND);
    		}
    	});
	}
	   
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean consumed=false;
	            
		// Only the first back event counts; repeats from a held key fall to the default handling.
		// A press during playback just stops it, so leaving takes a second press.
		if(keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0){
			if(player!=null && player.isPlaying()){
				player.stop();
			}else{
				finish();
			}
			
			consumed=true;
		}else{
			consumed = super.onKeyDown(keyCode, event);
		}
	       		    	   
	    return consumed;
    }
           	
	/** callback handler for pressing hardware back button */
	@Override
	public void onBackPressed() {
		if(player!=null && player.isPlaying()){
			player.stop();
		}else{
			finish();
		}
	}
	   
	@Override
	protected void onStart() {
		super.onStart();
		// Each analytics session opened here is closed by onEndSession in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	         
	@Override
	public void onStop() 
	{
         super.onStop();
         FlurryAgent.onEndSession(this);
	}
    
    @Override
	protected void onResume()
	{
        super.onResume();
        DialogHelper.setup(this, true);  	
	}
        
}
