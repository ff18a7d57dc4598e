/*
 * Plays one recording through RecordingPlayer, from a local path or a URL given in the launching
 * intent, and holds a wake lock while the activity is in front. onCreate reads the song extras and
 * fills the labels. When a user name is supplied it shows a duet panel instead of linearLayout1.
 * The avatar for that panel downloads on a background thread, and a tap checks VIP status before
 * starting KaraokePlayer as a duet. Playback starts at once through togglePlayback, which the
 * play/pause button also calls. The back key, onBackPressed, the back button and the duet tap all
 * release the lock and stop a playing player first.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telmenia.api.ApiClient;
import com.telmenia.helpers.DialogHelper;
import com.telmenia.redkaraoke.singrecord.util.AppLog;
import com.telmenia.helpers.RecordingPlayer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class LocalAudioPlayer extends Activity {
	
	Activity activity;
	RecordingPlayer player;
	/**
	 * Replaced by togglePlayback on a fresh start; the exit paths cancel it and null it.
	 */
	Timer timer;
	/**
	 * Holds whichever alert is showing, the missing-file one or the VIP one, so onPause can
	 * dismiss it.
	 */
	AlertDialog missingFileDialog;
	/**
	 * Created and acquired at the end of onCreate. onPause releases it and onResume takes it
	 * again.
	 */
	PowerManager.WakeLock wakeLock;
	String songTitle = null;
	private String artist = null;
	private String recordingFile = null;
	private String urlSong = null;
	
	/**
	 * The duet extras default to empty, but the reads below set null for any missing key. Either
	 * way the duet panel stays hidden without a user name.
	 */
	String userName = "";
	String days = "";
	String karaokeId = "";
	String duetFileName = "";
	String avatarUrl = null;
	String duetId = "";
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press acts. Repeats of a held key, with a repeat count above zero, go
		// straight to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			
			if (wakeLock.isHeld())
				wakeLock.release();
			
			if (player != null && player.isPlaying()) {
				player.stop();
				timer.cancel();
				timer = null;
			}

			finish();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		if (wakeLock.isHeld())
			wakeLock.release();
		
		if (player != null && player.isPlaying()) {
			player.stop();
			timer.cancel();
			timer = null;
		}

		finish();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (Build.VERSION.SDK_INT < 9)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		setContentView(R.layout.recordingplayer);

		activity = this;
		// These four reads sit outside the try, so starting without an extras bundle throws here.
		songTitle = getIntent().getExtras().getString("SongTitle");
		artist = getIntent().getExtras().getString("Artist");
		recordingFile = getIntent().getExtras().getString("RecordingFile");
		urlSong = getIntent().getExtras().getString("URLSong");
		
		try {
			userName = getIntent().getExtras().getString("UserName");
			days = getIntent().getExtras().getString("Days");
			karaokeId = getIntent().getExtras().getString("IdKaraoke");
			duetFileName = getIntent().getExtras().getString("DuetFileName");
			avatarUrl = getIntent().getExtras().getString("ImgAvatar");
			duetId = getIntent().getExtras().getString("IdDueto");
		} catch (Exception e) {
			
		}

		((TextView) findViewById(R.id.lblSong)).setText(songTitle);
		((TextView) findViewById(R.id.lblArtist)).setText(artist);
		
		RelativeLayout listItemRelativeLayout = (RelativeLayout)findViewById(R.id.listItemRelativeLayout);
		LinearLayout linearLayout1 = (LinearLayout)findViewById(R.id.linearLayout1);
		
		// Exactly one of the duet panel and linearLayout1 is shown, decided by whether a user name
		// was given.
		if (userName == null || userName.equals("")) {
			listItemRelativeLayout.setVisibility(RelativeLayout.GONE);
		} else {
			TextView lblTitle = (TextView)findViewById(R.id.lbltitle);
			TextView lblArtist = (TextView)findViewById(R.id.lblartist);
			TextView lblUserName = (TextView)findViewById(R.id.lblUserName);
			TextView lblQuedanDias = (TextView)findViewById(R.id.lblquedandias);
			lblTitle.setText(songTitle);
			lblArtist.setText(artist);
			lblUserName.setText(userName);
			// Puts the days extra in place of {n}, so a template holding {n} with days "3" shows
			// "3" there.
			lblQuedanDias.setText(getString(R.string.quedandias).replace("{n}", days));
			final ImageView imgavatar = (ImageView)findViewById(R.id.imgavatar);
			
			Bitmap bitmapImage = null;
		    URL url = null;
			// A null or malformed avatar URL leaves url null. The thread then fails on
			// openConnection, prints the trace, and the avatar stays blank.
			try {
				url = new URL(avatarUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		    
		    final URL avatarLink = url;
		    new Thread(new Runnable() {
		    	public void run() {
		    try {
		          // The network fetch runs on a background thread; the image is set on the UI thread.
		          HttpURLConnection connection = (HttpURLConnection) avatarLink.openConnection();
		          connection.setDoInput(true);
		          connection.connect();
		          InputStream input = connection.getInputStream();
		          final Bitmap avatarBitmap = BitmapFactory.decodeStream(input);
		         
		          activity.runOnUiThread(new Runnable() {
		        	  public void run() {
		        		  imgavatar.setImageBitmap(avatarBitmap);
		        	  }
		          });
		    } catch (Exception e) {
		          e.printStackTrace();
		    }
		    	}
		    }).start();
		    
		    RelativeLayout listItemRelativeLayout2 = (RelativeLayout)findViewById(R.id.listItemRelativeLayout2);
		    listItemRelativeLayout2.setOnClickListener(new View.OnClickListener() {
		    	
		    	public void onClick(View view) {
		    		
		    		if (wakeLock.isHeld())
		    			wakeLock.release();
					
					if (player != null && player.isPlaying()) {
						player.stop();
						timer.cancel();
						timer = null;
					}
					
					ApiClient client = new ApiClient();
					// A count of 0 shows the VIP-needed alert with playback already stopped. Any
					// other count opens KaraokePlayer and finishes.
					int duetCredits = client.getVipStatus();
	                if (duetCredits == 0) {
	                	missingFileDialog = DialogHelper.showAlert(activity, R.string.needvipduet);
	                } else {
	                
			    		// Passes the duet id, file name, days and avatar on, with KaraokeArtist
			    		// empty and IsVideoDueto false.
			    		Intent i = new Intent(view.getContext(), KaraokePlayer.class);
						i.putExtra("KaraokeID", karaokeId);
						i.putExtra("KaraokeTitle", songTitle);
						i.putExtra("KaraokeArtist", "");
						i.putExtra("UserName", userName);
						i.putExtra("IsDueto", true);
						i.putExtra("IdDueto", duetId);
						i.putExtra("RegFilename", duetFileName);
						i.putExtra("DuetDays", days);
						i.putExtra("ImgAvatar", avatarUrl);
						i.putExtra("IsVideoDueto", false);
						startActivityForResult(i, 0);
						finish();
	                }

		    	}
		    });	
		    
		    linearLayout1.setVisibility(LinearLayout.GONE);
		}
		
		View btnBack = findViewById(R.id.btnBack);
		btnBack.setVisibility(View.GONE);
		btnBack.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View view) {
				
				if (wakeLock.isHeld())
					wakeLock.release();
				
				if (player != null && player.isPlaying()) {
					player.stop();
					timer.cancel();
					timer = null;
				}

				finish();
			}
		});
		
		final ImageButton button = (ImageButton) findViewById(R.id.btnPlayPause);
		// A null or remote path is replaced by URLSong when that extra is set. A local path is
		// checked on disk: if the file is missing, the button hides and an alert shows, yet the
		// player is still built with that path.
		if (recordingFile == null || recordingFile.startsWith("http")) {
			if (urlSong != null) recordingFile = urlSong;	
		} else {
			java.io.File localFile = new java.io.File(recordingFile);
			if (!localFile.exists()) {
				button.setVisibility(View.INVISIBLE);
				missingFileDialog = DialogHelper.showAlert(this.activity, R.string.recordings, R.string.localfilefaileddeleted);
			}
		}
		player = new RecordingPlayer(recordingFile);
		player.owner = this;
		timer = new Timer();
		
		final TimerTask task = new TimerTask() {
			public void run() {
				if (player != null) {
					try {
						if (!player.isPlaying()) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									button.setImageResource(R.drawable.btnlittleplay);
								}
							});
							timer.cancel();
						}
					} catch (Exception exp) {
						exp.printStackTrace();
					}
				}
			}
		};
		
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				togglePlayback();
			}
		});
		
		// Starts playback as soon as the screen is built; a later tap on the button pauses it.
		togglePlayback();
		button.setImageResource(R.drawable.btnlittlepause);
		
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Playing Lock");
		wakeLock.acquire();
	}

	/**
	 * Pauses a playing player and shows the play icon so the button matches its state. It also
	 * dismisses any alert and releases the lock, which onResume takes back.
	 */
	public void onPause() {
		if (player != null && player.isPlaying()) {
			final ImageButton button = (ImageButton) findViewById(R.id.btnPlayPause);
			button.setImageResource(R.drawable.btnlittleplay);
			player.pause();
		}

		if (missingFileDialog != null)
			missingFileDialog.dismiss();

		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();

		super.onPause();
	}
	
	public void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDestroy() {
		
		// An exit path may already have released the lock, and isHeld guards against releasing
		// twice, which throws.
		if (wakeLock.isHeld())
			wakeLock.release();
		
		// Runs whether or not the player is playing, then frees the player's resources.
		if (player != null) {
			player.stop();
			player.release();
		}
		
		super.onDestroy();
	}

	/**
	 * Picks an action from the player state: paused resumes, playing pauses, and anything else
	 * calls play and swaps in a fresh Timer. The icon ends as pause while sound plays and as play
	 * otherwise.
	 */
	final void togglePlayback() {
		if (player != null) {
			final ImageButton button = (ImageButton) findViewById(R.id.btnPlayPause);
			if (player.isPaused()) {
				AppLog.info("LocalAudioPlayer", "Was paused. Continue playing");
				player.play();
				button.setImageResource(R.drawable.btnlittlepause);
			} else if (player.isPlaying()) {
				AppLog.info("LocalAudioPlayer", "Was playing. Pausing");
				player.pause();
				button.setImageResource(R.drawable.btnlittleplay);
			} else {
				AppLog.info("LocalAudioPlayer", "Start Playing");
				player.play();
				button.setImageResource(R.drawable.btnlittlepause);
				if (timer != null) {
					timer.cancel();
					timer = null;
					timer = new Timer();
				}
			}
		}
	}

	/**
	 * Resets only the icon to play and leaves the player state untouched.
	 */
	public final void showPlayButton() {
		final ImageButton button = (ImageButton) findViewById(R.id.btnPlayPause);
		button.setImageResource(R.drawable.btnlittleplay);
	}
	
	protected void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, which has just acquired the lock. The isHeld
		// check stops a second acquire there, so the lock is retaken only after onPause released
		// it.
		DialogHelper.setup(this, true);
		if (wakeLock != null && !wakeLock.isHeld())
			wakeLock.acquire();
	}
}
