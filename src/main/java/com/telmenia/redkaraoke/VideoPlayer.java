/*
 * Plays one recorded performance, audio or video, from the URI in the launching Intent in a
 * VideoView, with a seek bar, elapsed and total time labels and a play/pause button. onCreate
 * reads the Intent extras, fills an optional performer panel whose avatar is downloaded on a
 * worker thread, and, when a duet id is present, makes that panel start a duet in KaraokePlayer
 * once login and VIP checks pass. A 200 ms Handler loop keeps the seek bar in step with playback,
 * except while the seek listener's isSeeking flag is set. A screen-bright wake lock is held during
 * playback and released on back, pause, error, destroy and before the duet starts.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;
import com.telmenia.api.ApiClient;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.helpers.DialogHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class VideoPlayer extends Activity {
	/**
	 * Filled from Intent extras in onCreate; if reading them throws, each keeps the initial value
	 * shown here.
	 */
	String userName = "";
	String days = "";
	String idKaraoke = "";
	String duetFileName = "";
	String idDueto = "";
	String songTitle = null;
	String artist = null;
	private String recordingFile = null;
	private String urlSong = null;
	String imgAvatar = null;
	boolean isAudio = false;
	
	/**
	 * Created and acquired in onCreate; every release is guarded by isHeld because several exit
	 * paths may run one after another.
	 */
	android.os.PowerManager.WakeLock wl;
	// Runs the 200 ms progress timer; onDestroy removes it.
	final Handler myHandler = new Handler();
	VideoView videoView;
	android.app.ProgressDialog progressDialog;
	SeekBar seekBar;
	TextView timeStart;
	ImageView playButton;
	Activity activity;
	/**
	 * True while the user drags the seek bar, so the progress timer does not move the thumb under
	 * the finger.
	 */
	boolean isSeeking;
	
	/**
	 * Set only when the VIP check fails; onPause dismisses it.
	 */
	AlertDialog alertDialog;

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
		
		setContentView(R.layout.videoplayer);
		
		activity = this;
		isSeeking = false;
		
		// Any exception while reading extras is swallowed, so fields not yet read keep their
		// initial values.
		try
		{
			userName = getIntent().getExtras().getString("UserName");
			days =  getIntent().getExtras().getString("Days");
			idKaraoke =  getIntent().getExtras().getString("IdKaraoke");
			duetFileName =  getIntent().getExtras().getString("DuetFileName");
			songTitle = getIntent().getExtras().getString("SongTitle");
			artist = getIntent().getExtras().getString("Artist");
			recordingFile = getIntent().getExtras().getString("RecordingFile");
			urlSong = getIntent().getExtras().getString("URLSong");
			imgAvatar = getIntent().getExtras().getString("ImgAvatar");
			idDueto = getIntent().getExtras().getString("IdDueto");
			isAudio = getIntent().getExtras().getBoolean("IsAudio");
		}
		catch (Exception ex)
		{
		}
					
		final RelativeLayout listItemRelativeLayout = (RelativeLayout) findViewById(R.id.listItemRelativeLayout);
		
		// Without a user name the performer panel is hidden and neither the avatar download nor
		// the duet click is set up.
		if (userName == null || userName.length() == 0)
		{
			listItemRelativeLayout.setVisibility(View.GONE);
		}
		else
		{						
			TextView lbltitle = (TextView) findViewById(R.id.lbltitle);
			TextView lblartist = (TextView) findViewById(R.id.lblartist);				
			TextView lblUserName = (TextView) findViewById(R.id.lblUserName);				
			findViewById(R.id.lblquedandias);
			
			lbltitle.setText(songTitle);
			lblartist.setText(artist);
			lblUserName.setText(userName);
			
			
			TextView lblBy = (TextView) findViewById(R.id.lblBy);
			ImageView btnduet = (ImageView) findViewById(R.id.btnduet);
			final ImageView imgavatar = (ImageView) findViewById(R.id.imgavatar);

						
			// The avatar is fetched on a worker thread and set on the UI thread; any failure just
			// leaves the image empty.
			String urlString = imgAvatar;
	        URL url = null;
	        try {
	            url = new URL(urlString);
	        } catch (MalformedURLException e) {
	            e.printStackTrace();
	        }
	        final URL avatarLink = url;
	        new Thread(new Runnable() {
	        	public void run() {
	        try {
	            HttpURLConnection con = (HttpURLConnection) avatarLink.openConnection();
	            con.setDoInput(true);
	            con.connect();
	            InputStream inputStream = con.getInputStream();
	            final Bitmap img = BitmapFactory.decodeStream(inputStream);	
	            activity.runOnUiThread(new Runnable() {
	            	public void run() {
	            		imgavatar.setImageBitmap(img);
	            	}
	            });
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        	}
	        }).start();
			
			// A duet id makes the whole panel a duet button; without one, the "by" label and the
			// duet icon are hidden.
			if (idDueto != null)
			{			
				listItemRelativeLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(AppConfig.isLoggedIn)
						{
							// Playback and the screen lock end here because this activity finishes
							// once the duet player is launched.
							if (wl.isHeld())
							{
								wl.release();
							}
							
							stopPlayback(); 
							
							int countDuets = ApiClient.getVipStatus();
														
							// A VIP status of 0 only shows the need-VIP alert; any other value
							// goes on to the duet.
							if (countDuets == 0 )
							{
								alertDialog = DialogHelper.showAlert(activity, R.string.needvipduet);
							}
							else
							{

												
						        // Passes the song, performer and duet file to KaraokePlayer;
						        // IsVideoDueto is the inverse of isAudio.
						        Intent intent = new Intent(v.getContext(), KaraokePlayer.class);
						        
						        intent.putExtra("KaraokeID", idKaraoke);
								intent.putExtra("KaraokeTitle", songTitle);
								intent.putExtra("KaraokeArtist", artist);             
								intent.putExtra("UserName", userName);             
								intent.putExtra("IsDueto", true);
								intent.putExtra("IdDueto", idDueto);
								intent.putExtra("RegFilename", duetFileName);
								intent.putExtra("DuetDays", days);
								intent.putExtra("ImgAvatar", imgAvatar);
								
								if ( isAudio )
								{
									intent.putExtra("IsVideoDueto", false);
								}
								else
								{
									intent.putExtra("IsVideoDueto", true);
								}
								
						        startActivityForResult(intent, 0);
						        // The player closes right after launching the duet, so Back from
						        // the duet does not return here.
						        finish();
					      }
						}
						else
						{
							DialogHelper.showLoginDialog(activity);
						}
				    
			        }
				 	        
				});
			}
			else
			{
				lblBy.setVisibility(View.INVISIBLE);
				btnduet.setVisibility(View.INVISIBLE);
			}
			
		}
		
		// Indeterminate and not cancelable, so it stays up until playback is prepared, an error
		// occurs or onPause dismisses it.
		progressDialog = android.app.ProgressDialog.show(this, "", getString(R.string.buffering), true, false);
		progressDialog.show();
	    
	    videoView = (VideoView)findViewById(R.id.videoViewHolder);
	    videoView.setVideoURI(Uri.parse(getIntent().getExtras().getString("RecordingFile")));;
	    videoView.requestFocus();
	    
	    
	    ImageView backgroundimage = (ImageView) findViewById(R.id.backgroundimage);
	    if ( !isAudio  )
	    	backgroundimage .setVisibility(View.INVISIBLE);
	    
	    
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					 
			  // Playback starts as soon as the media is prepared, and the total time is filled in
			  // here because VideoView only reports a real duration after preparation.
			  public void onPrepared(MediaPlayer mediaPlayer) {
				  if (progressDialog != null)
					  progressDialog.dismiss();
				  
				  videoView.start();
				  TextView timeend = (TextView) findViewById(R.id.timeend);
				  timeend.setText(formatTime(videoView.getDuration()));
			  }
	    	
	    });
	    
	    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			 public boolean onError(MediaPlayer mp, int what, int extra) {
				 
				 if (progressDialog != null)
				  	progressDialog.dismiss();
				  
				 if (wl.isHeld())
				  	wl.release();
					  
				 // Returning false leaves the error unhandled here, so VideoView's own error
				 // handling follows.
				 return false;
				 
			 }
	    
		});
	    
	    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					 
			  public void onCompletion(MediaPlayer mediaPlayer) {
				  // Reaching the end of the recording closes the player.
				  finish();
			  } 
	    	
	    });	    
	    
	    PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Keeps the screen bright during playback; onResume only acquires again if the lock is not
		// already held.
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Playing Lock");
		wl.acquire();
		
		seekBar = (SeekBar)findViewById(R.id.seek1);
		if (seekBar != null) {
			if (seekBar instanceof SeekBar) {
			    SeekBar seeker = (SeekBar) seekBar;
			    seeker.setOnSeekBarChangeListener(seekListener);
			}
			// With a maximum of 1000, progress is per-mille of the duration, e.g. 30 000 ms of 120
			// 000 ms gives 250.
			seekBar.setMax(1000);
		}
		
		myHandler.postDelayed(new Runnable(){
			  
			  public void run() {
			        int pos = 0, duration = 0;
			        if (videoView != null && !isSeeking) {
			            pos = videoView.getCurrentPosition();
			            duration = videoView.getDuration();
			            
						if (seekBar != null) {
						    // The duration is not positive before preparation, so this check also
						    // keeps the division from running with zero.
						    if (duration > 0) {
						        // use long to avoid overflow
						        long pos1000 = 1000L * pos / duration;
						        seekBar.setProgress((int)pos1000);
						    }
						    int percent = videoView.getBufferPercentage();
						    // The 0–100 buffer percentage is scaled to the 0–1000 range, e.g. 45%
						    // becomes 450.
						    seekBar.setSecondaryProgress(percent * 10);
						    if ( timeStart != null )
						    {
						    	timeStart.setText(formatTime(pos));
						    }
						}
						
			        }
			        
			        // repeat in 200ms
			        myHandler.postDelayed(this, 200L);
			  
			  }
		}, 200L);
		
		// The timer first runs 200 ms after onCreate returns on the same thread, so it sees this
		// value; its null check covers a layout without this view.
		timeStart = (TextView) findViewById(R.id.timestart);
		
		playButton = (ImageView) findViewById(R.id.play);
		playButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				togglePlayback();
			}
		});
		
		// Starts with the pause icon because playback begins automatically once prepared.
		playButton.setImageResource(R.drawable.video_pause);
	}
	
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar bar) {
		    isSeeking = true;
		}

		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
		    if (!fromuser) {
		        // We're not interested in programmatically generated changes to
		        // the progress bar's position.
		        return;
		    }

		    long duration = videoView.getDuration();
		    // Maps per-mille progress back to milliseconds, e.g. 250 of 120 000 ms gives 30 000;
		    // long keeps duration × progress from overflowing int, as 3 600 000 × 1000 already
		    // does.
		    long newposition = (duration * progress) / 1000L;
		  	videoView.seekTo( (int) newposition);
		 	
		 	if (timeStart != null)
		 	{
		 		timeStart.setText(formatTime((int) newposition));
		 	}
		}
		
		public void onStopTrackingTouch(SeekBar bar) {
			isSeeking = false;
		}
	};
	
	/**
	 * Truncates to whole seconds and adds an hours field only when needed, e.g. 3 725 000 ms gives
	 * "1:02:05" and 65 500 ms gives "01:05".
	 */
	static String formatTime(int position) {
	    int totalSeconds = position / 1000;

	    int seconds = totalSeconds % 60;
	    int minutes = (totalSeconds / 60) % 60;
	    int hours   = totalSeconds / 3600;

	    return hours > 0 ?
	            String.format("%d:%02d:%02d", hours, minutes, seconds) :
	            String.format("%02d:%02d", minutes, seconds);
	}
	
	/**
	 * The icon shows the next action: pause while playing, play while paused.
	 */
	final void togglePlayback() {
	
	    if (videoView != null) {
	    
	    if (videoView.isPlaying() == false)
	    {
	    	videoView.start();
	    	playButton.setImageResource(R.drawable.video_pause);
	    }
	    else
	    {
	    	videoView.pause();
	    	playButton.setImageResource(R.drawable.video_play);
	    }

	    }
	    
	}

	
	/**
	 * Only stops the view while it is playing; a paused video is left as it is.
	 */
	public final void stopPlayback() {
		
	    if (videoView != null) {
	        if (videoView.isPlaying()) {
	            videoView.stopPlayback();
	        }
	    }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean handled = false;
	    // Only the first Back event is handled here; key repeats and other keys go to the default
	    // handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	handled = true;
	    	if (wl.isHeld())
			{
				wl.release();
			}
	    	stopPlayback();
			finish();
	    }
	    else
	    {
	    	handled =  super.onKeyDown(keyCode, event);
	    }
	    
	    return handled;
	    
	}
	
	@Override
    public void onBackPressed() {  		
		
		if (wl.isHeld())
		{
			wl.release();
		}

		stopPlayback();
		finish();

    }
	
	@Override
	public void onPause() {
		// If the buffering dialog is still showing, playback never started, so leaving the screen
		// closes the player; otherwise the video is only paused and can be resumed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
	
			if (wl.isHeld())
			{
				wl.release();
			}
		
			stopPlayback();
			finish();
		}
		else {
			if (progressDialog != null)
				progressDialog.dismiss();
			
			if (videoView != null)
				videoView.pause();		

			// The screen may sleep while the player is in the background; onResume takes the
			// lock again.
			if (wl.isHeld())
			{
				wl.release();
			}
		}
		
		if (alertDialog != null)
			alertDialog.dismiss();
		
		super.onPause();
	}
	
	@Override
	public void onStop() {
	   super.onStop();
	   // Ends the analytics session started in onStart.
	   FlurryAgent.onEndSession(this);
	}
	
	@Override
	public void onDestroy() {
		
		if (wl.isHeld())
		{
			wl.release();
		}
		
		stopPlayback();
		// The progress runnable reposts itself every 200 ms, so it keeps running until its
		// callbacks are removed here.
		myHandler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onResume() {
		super.onResume();
		DialogHelper.setup(this, false);
		// Wake locks are reference counted by default, so checking isHeld keeps the first onResume
		// from acquiring the lock a second time on top of onCreate's.
		if (!wl.isHeld())
		{
			wl.acquire();
		}
	}	
}
