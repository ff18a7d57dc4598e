/*
 * Lets the singer review a finished karaoke take before publishing it. It plays the take back
 * through a KaraokeAudioPlayer, lets the user set the music volume, a voice sync offset and an
 * audio effect preset, and then exports the mix. All view binding, listener wiring and player
 * creation happen in onResume, so each return to the screen rebuilds the player and the effect
 * rows. The chosen effect is kept in the shared AppConfig.elapsedSeconds, which populateEffects,
 * highlightSelectedEffect, showSnackBar and the player all read. A non-zero value for a non-VIP
 * user locks the Next button. Export runs on a worker thread and then either queues an upload or
 * opens PublishRecordingActivity.
 */
package com.telmenia.redkaraoke.singrecord.edit;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.analytics.AnalyticsDispatcher;
import com.telmenia.redkaraoke.singrecord.analytics.KaraokeInfo2;
import com.telmenia.redkaraoke.singrecord.player.DuetInfo;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.PlayerPopupManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.VipBadge;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.RecordingPaths;
import com.telmenia.redkaraoke.singrecord.util.ActivityUtils;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.AppLog;
import com.telmenia.redkaraoke.singrecord.util.AudioContextWrapper;
import com.telmenia.redkaraoke.singrecord.util.KaraokeAudioPlayer;
import com.telmenia.redkaraoke.singrecord.util.LocalRecordingManager;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.songsUploader.SongsUploader;
import com.telmenia.redkaraoke.singrecord.util.songsUploader.UploadItem;
import com.telmenia.redkaraoke.singrecord.webservice.KaraokeFile;

import java.io.IOException;

/**
 * Reads the extras withScoring, iTypeUploading, lTimeMusic, isVideoRecording and score from the
 * launching intent. When the publish screen it opens returns RESULT_OK, this screen closes too.
 */
public class EditRecordingActivity extends Activity
{
    /**
     * Shows the score extra; the badge holding it is hidden when withScoring is false.
     */
    private TextView scoreText;
    /**
     * Bound to icPlay2 and handed to player.setup; each updater tick fills it with
     * player.formatDuration().
     */
    private TextView lyricText;
    /**
     * Elapsed playback position as mm:ss, rebuilt by the updater and by the seek handler.
     */
    TextView timeText;

    /**
     * Slides off screen (translationX -1500) while playing and back to 0 when stopped;
     * panelVisible tracks which state it is in.
     */
    LinearLayout badgeLayout;
    LinearLayout effectsLayout;
    /**
     * Max is reset to the player duration on every updater tick, so progress uses the same unit as
     * player.getPosition().
     */
    SeekBar playSeekBar;
    /**
     * Progress is centred at 200; progressToVolume and updateVoiceSyncLabel turn it into a signed
     * offset.
     */
    private SeekBar voiceSyncSeekBar;
    /**
     * onResume binds this to the same view id as voiceSyncSeekBar, so every "voice volume" read
     * returns the sync slider's position.
     */
    SeekBar voiceVolumeSeekBar;
    /**
     * Range 0..100, starting at 50; its raw progress goes to play, exportRecording and setVolume.
     */
    SeekBar musicVolumeSeekBar;
    private TextView titleText;
    private TextView subtitleText;

    /**
     * Swapped with syncLayout: only one of the two is visible at a time.
     */
    View editorView;

    boolean withScoring;

    private RelativeLayout micLayout;
    Button playButton;

    /**
     * Back-confirmation dialog, kept in a field so onPause can dismiss it.
     */
    private Dialog dialog;
    private TextView moreEffectsIcon;
    private TextView voiceIcon;
    private TextView volumeIcon;
    private TextView volumeIcon1;
    private TextView volumeIcon2;
    private TextView headsetIcon;
    /**
     * Reused for the buffering wait while the player is built and for the export wait; it is only
     * dismissed when the activity is not finishing.
     */
    LoadingDialog loadingDialog = null;
    
    /**
     * Created on the first play tap and null until then, so every caller checks it before removing
     * callbacks.
     */
    Handler handler;
    private long lastTime = 0;
    /**
     * The lTimeMusic extra, passed unchanged to every play and export call.
     */
    long timeMusic = 0;
    CustomVideoView videoPreview;
    /**
     * The iTypeUploading extra; values 2 and 3 set the player's second constructor flag, and the
     * value is forwarded to the publish screen.
     */
    int recordingType;
    boolean isVideoRecording;
    
    private LinearLayout nextLayout;
    private TextView nextText;
    /**
     * Recreated on every onResume after the previous instance is released.
     */
    KaraokeAudioPlayer player;
    
    LinearLayout effectsContainer;

    private LinearLayout musicVolumeLayout;

    LinearLayout syncLayout;
    private RelativeLayout syncButtonLayout;
    private LinearLayout nextSyncLayout;
    private TextView leftArrow;
    private TextView rightArrow;

    private TextView fxIcon;
    private TextView audioEffectsText;
	/**
	 * Created lazily by showSnackBar and reused on later calls.
	 */
	private PlayerPopupManager snackBar;
    private VipBadge effectsVipBadge;
    /**
     * Set when a non-VIP user taps an effect row and cleared by the popup action; together with
     * VIP status it decides whether rows are restyled and whether the VIP badge shows.
     */
    private boolean effectSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only a fresh start resets the shared effect value to 0; a recreated activity keeps the
        // effect chosen before.
        if (savedInstanceState == null)
        {
            AppConfig.elapsedSeconds = 0;
            try {
                System.gc();
            } catch (Exception e) {
                
            }
        }
        // Keeps the display on for the whole review, including long playback with no touches.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Only the layout is inflated here; binding and wiring wait for onResume.
        setContentView(R.layout.edit_recording_activity);

    }

    @Override
    public void onResume()
    {
        // If the extras are missing, the exception is logged and the fields keep their defaults
        // (false and 0), so the player is built for audio without scoring.
        try
        {
            withScoring = getIntent().getExtras().getBoolean("withScoring");
            recordingType = getIntent().getExtras().getInt("iTypeUploading");
            timeMusic = getIntent().getExtras().getLong("lTimeMusic");
            isVideoRecording = getIntent().getExtras().getBoolean("isVideoRecording");
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        
        try
        {
            editorView = findViewById(R.id.lyEditor);
            voiceSyncSeekBar = (SeekBar) findViewById(R.id.sliderVoiceSync);
            voiceVolumeSeekBar = (SeekBar) findViewById(R.id.sliderVoiceSync);
            musicVolumeSeekBar = (SeekBar) findViewById(R.id.slidermusic);
            // Starts the music slider at the midpoint of its 0..100 range.
            musicVolumeSeekBar.setProgress(50);
            musicVolumeSeekBar.setMax(100);
            
            
            playSeekBar = (SeekBar) findViewById(R.id.sliderPlay);
            // Dragging this bar is handled by seekBarListener, which seeks and restarts playback.
            if (playSeekBar != null && playSeekBar instanceof SeekBar)
            {
                SeekBar seekBar = (SeekBar) playSeekBar;
                seekBar.setOnSeekBarChangeListener(seekBarListener);
            }
            
            nextLayout = (LinearLayout) findViewById(R.id.LinearNext);
            videoPreview = (CustomVideoView) findViewById(R.id.surfacePreview);
            // The preview is shown for audio takes too, since the player renders into it.
            videoPreview.setVisibility(View.VISIBLE);
            playButton = (Button) findViewById(R.id.buttonPlayer);
            // Each icon view gets typeface 0 from FontManager and a private-use code point, so
            // what the glyph looks like depends entirely on that font.
            playButton.setTypeface(FontManager.getInstance().getTypeface(this, 0));
            playButton.setText("\uf39b");
            
            
            moreEffectsIcon  = ((TextView)findViewById(R.id.icnmoreeffects));
            moreEffectsIcon.setTypeface(FontManager.getInstance().getTypeface(this, 0));
            moreEffectsIcon.setText("\uf1d3");
         

            voiceIcon = ((TextView)findViewById(R.id.icVoice));
            voiceIcon.setTypeface(FontManager.getInstance().getTypeface(this, 0));
            voiceIcon.setText("\uf217");

            volumeIcon = ((TextView)findViewById(R.id.icVolume));
            volumeIcon.setTypeface(FontManager.getInstance().getTypeface(this, 0));
            volumeIcon.setText("\uf46d");
            
            volumeIcon1 = ((TextView)findViewById(R.id.icVolume1));
            volumeIcon1.setTypeface(FontManager.getInstance().getTypeface(this, 0));
            volumeIcon1.setText("\uf101");
            
            volumeIcon2 = ((TextView) findViewById(R.id.icVolume2));
            // This icon uses a typeface loaded from assets rather than FontManager, so its code
            // point refers to that font.
            volumeIcon2.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
            volumeIcon2.setText("\uf759");

            headsetIcon = ((TextView)findViewById(R.id.icnifnoheadset));
            headsetIcon.setTypeface(FontManager.getInstance().getTypeface(this, 0));
            headsetIcon.setText("\uf2c6");
            
            lyricText = (TextView) findViewById(R.id.icPlay2);
            lyricText.setText("00:00");
            

            timeText = (TextView) findViewById(R.id.icPlay1);
            timeText.setText("00:00");
            
            micLayout = (RelativeLayout) findViewById(R.id.layoutMic);
            titleText = (TextView) findViewById(R.id.icTitle);
            // If no karaoke info is loaded, the title and subtitle keep their layout defaults.
            if(App.getInstance().loadKaraokeInfo()!=null){
            	titleText.setText(App.getInstance().loadKaraokeInfo().getKaraokeTitle());
            }
            subtitleText = (TextView) findViewById(R.id.icTitle2);
            if(App.getInstance().loadKaraokeInfo()!=null){
            	subtitleText.setText(getResources().getString(R.string.styleof)+" "+App.getInstance().loadKaraokeInfo().getKaraokeArtist());
            }
			if ("rk".equalsIgnoreCase("tcms")){
				titleText.setTextSize(16);
				subtitleText.setTextSize(14);
			}
            
            
            // When AppConfig.isPaused is false (logged as no headphones by logRecordingInfo), the
            // sync and music sliders are disabled, the music row is dimmed and the headset bubble
            // shakes.
            if (!AppConfig.isPaused)
            {
                voiceSyncSeekBar.setEnabled(false);
                musicVolumeSeekBar.setEnabled(false);
                musicVolumeLayout = (LinearLayout) findViewById(R.id.layoutVolumeMusic);

                // View.setAlpha needs API 11, so older devices skip the dimming; the SDK string is
                // parsed to compare.
                if (Integer.valueOf(Build.VERSION.SDK) > 10)
                {
                    musicVolumeLayout.setAlpha((float) 0.5);
                }

                RelativeLayout bubble = (RelativeLayout) findViewById(R.id.layoutBubbleHeadSet);
                bubble.setVisibility(View.VISIBLE);

                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                bubble.startAnimation(shake);

            }
            effectsContainer = (LinearLayout) findViewById(R.id.soundEffects);
            effectsLayout = (LinearLayout) findViewById(R.id.layoutEffects);
            syncLayout = (LinearLayout) findViewById(R.id.layoutSync);
            syncButtonLayout = (RelativeLayout) findViewById(R.id.layoutButtonSync);
            // Without the isPaused flag the sync button is only dimmed and gets no listener; with
            // it, a tap swaps the editor for the sync panel.
            if (!AppConfig.isPaused)
            {            
                if (Integer.valueOf(Build.VERSION.SDK) > 10)
                {
                    syncButtonLayout.setAlpha((float) 0.5);
                }
            } else {
                syncButtonLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        syncLayout.setVisibility(View.VISIBLE);
                        editorView.setVisibility(View.GONE);
                        
                    }
                });
            }
            
            nextSyncLayout = (LinearLayout) findViewById(R.id.linearNextSync);
            // The Next control inside the sync panel returns to the editor view.
            nextSyncLayout.setOnTouchListener(new TouchClickListener()
			{
				@Override
				public void onTouchClick(View v)
				{
					syncLayout.setVisibility(View.GONE);
					editorView.setVisibility(View.VISIBLE);
				}

			});
            
            leftArrow = (TextView) findViewById(R.id.arrow1);
            leftArrow.setTypeface(FontManager.getInstance().getTypeface(this, 0));
            leftArrow.setText("\uf1d1");
            
            rightArrow = (TextView) findViewById(R.id.arrow2);
            rightArrow.setTypeface(FontManager.getInstance().getTypeface(this, 0));
            rightArrow.setText("\uf1d1");
            
            fxIcon = (TextView) findViewById(R.id.icnFX);
            fxIcon.setTypeface(FontManager.getInstance().getTypeface(this, 0));
            fxIcon.setText("\uf3a4");
            
            // Video takes get a white microphone background.
            if (isVideoRecording)
            {
                micLayout.setBackgroundColor(Color.WHITE);
            }
            badgeLayout = (LinearLayout)findViewById(R.id.lyBadgePlay);
            if (!withScoring){
            	badgeLayout.setVisibility(View.GONE);
            }
            
            scoreText = (TextView) findViewById(R.id.tvScoreEditAct);
            // Converts the int score to text by concatenating it with an empty string.
            scoreText.setText("" + getIntent().getExtras().getInt("score"));
            
            nextText = (TextView) findViewById(R.id.tvNext);
            // Karaoke type 6 labels the button "publish"; the same type later sends the export
            // down the upload-queue branch.
            if(App.getInstance().loadKaraokeInfo()!=null){
            	if(App.getInstance().loadKaraokeInfo().getKaraokeType()==6){
            		nextText.setText(getResources().getString(R.string.publish));
            	}
            	else{
            		nextText.setText(getResources().getString(R.string.next));
            	}
            }
            
            audioEffectsText = (TextView) findViewById(R.id.tvAudioEffects);
            // Effects label text turns black for VIP users.
            if (UserSession.getInstance().isVip())
            {
            	audioEffectsText.setTextColor(getResources().getColor(R.color.black));
            }
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
        

        // Voice Sync SeekBar
        try
        {
	        
	        voiceSyncSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
	        {
	            @Override
	            public void onProgressChanged(SeekBar seekBar, int progress,
	                boolean fromUser)
	            {
	                if (fromUser)
	                {
	                    // While the user drags, the player is asked to stop and the label follows
	                    // the thumb.
	                    player.setStopRequested(true);
	                    updateVoiceSyncLabel(progress);
	                }
	            }
	
	            @Override
	            public void onStartTrackingTouch(SeekBar seekBar)
	            {
	                isTrackingTouch = true;
	            }
	
	            @Override
	            public void onStopTrackingTouch(SeekBar seekBar)
	            {
	                isTrackingTouch = false;
	                try
	                {
	                    // On release, a running player is paused. Video restarts at once with the
	                    // new sync value, while audio stays paused until play is tapped. The stop
	                    // request is cleared either way.
	                    if (player.running)
	                    {
	                        player.pause(playButton);
	
	                        if (isVideoRecording) {
	
	                        	player.play(musicVolumeSeekBar.getProgress(), progressToVolume(voiceVolumeSeekBar.getProgress()), timeMusic);
	                        }
	                    }
	                    player.setStopRequested(false);
	                }
	                catch (Exception e)
	                {
	                    Crashlytics.logException(e);
	                }
	                
	            }
	        });
	
	        nextLayout.setOnTouchListener(new TouchClickListener()
	        {
	            @Override
	            public void onTouchClick(View v)
	            {
	                // isLoading blocks repeat taps while an export is in progress; every outcome
	                // below resets it on the UI thread.
	                if (!isLoading)
	                {
	                    isLoading = true;
	                	// Orientation is fixed during the export and set back to unspecified once
	                	// the publish screen has been opened or the export has failed.
	                	ActivityUtils.applyScreenOrientation(EditRecordingActivity.this);
	
	                    // Looked up by id, so this is the same sync slider the fields refer to.
	                    final SeekBar voice = (SeekBar) findViewById(R.id.sliderVoiceSync);
	
	                    // The dialog is shown before the worker starts and dismissed on the UI
	                    // thread in each outcome.
	                    loadingDialog = new LoadingDialog(EditRecordingActivity.this, R.string.loading);
	                    if (!isFinishing()) loadingDialog.show();
	
	                    new Thread(new Runnable()
	                    {
	                        @Override
	                        public void run()
	                        {
	                            try
	                            {
	                                // Runs synchronously on this worker: the branches below run
	                                // only after it returns, and any exception jumps to the catch
	                                // that restores the screen.
	                                player.exportRecording(loadingDialog, musicVolumeSeekBar.getProgress(), progressToVolume(voice.getProgress()), timeMusic);
	                                
	                                // Type 6 queues an upload and closes the screen instead of
	                                // opening the publish screen.
	                                if (App.getInstance().loadKaraokeInfo().getKaraokeType() == 6)
	                                {
	                                    final EditRecordingActivity activity = EditRecordingActivity.this;
	    
	                                    // A second thread builds the upload item from the loaded
	                                    // karaoke info, then hands it to the UI thread to enqueue.
	                                    Thread uploadItemThread = new Thread(new Runnable()
	                                    {
	                                        @Override
										    public void run()
	                                        {
	                                            LocalRecordingManager localRecordingManager = new LocalRecordingManager(activity);
	                                            KaraokeFile karaokeFile = App.getInstance().loadKaraokeInfo().getKaraokeFile();
	                                            // Without a karaoke file, only an error is logged;
	                                            // nothing is queued and the screen stays open.
	                                            if (karaokeFile == null)
	                                            {
	                                                AppLog.logError("KaraokePlayer.getKaraokeInfo", "Error loading Karaoke Information");
	                                            } else {
	                                                // A sing-along karaoke (sa 1) is flagged as in
	                                                // PublishRecordingActivity.
	                                                boolean downloadingNeeded = karaokeFile.sa == 1;
	                                                
	                                                // The arguments are the temp file path, the duet id
	                                                // (the cast requires the loaded info to be a
	                                                // DuetInfo), the karaoke id, 1 for video or 2 for
	                                                // audio, fixed defaults, CLOSE_GROUP, title, artist
	                                                // and the sa-derived flag.
	                                                final UploadItem item = new UploadItem(
	                                                		RecordingPaths.getTempFilePath(),
	                                                		((DuetInfo) App.getInstance().loadKaraokeInfo()).getIdDueto(),
	                                                        App.getInstance().loadKaraokeInfo().getKaraokeId(),
	                                                        activity.isVideoRecording ? 1 : 2,
	                                                        "",
	                                                        false,
	                                                        "0", 
	                                                        UploadItem.UploadType.CLOSE_GROUP, 
	                                                        karaokeFile.title, 
	                                                        karaokeFile.artist,
	                                                        downloadingNeeded,
	                                                        null								
	                                                        );
	                                                
	                                                activity.runOnUiThread(new Runnable()
	                                                {
	                                                    @Override
	                                                    public void run()
	                                                    {
	                                                        SongsUploader uploader = SongsUploader.getInstance();
	                                                        // Enqueues on the UI thread and then finishes, so
	                                                        // the user returns to the previous screen.
	                                                        uploader.enqueue(activity, item);
	                                                        activity.finish();
	                                                    }
	                                                });
	                                            }
	                                        }
	                                    });
	                                    uploadItemThread.start();
	    
	                                    // Posted straight after the upload thread starts, without
	                                    // waiting for it, so the dialog closes before the item is
	                                    // queued.
	                                    EditRecordingActivity.this.runOnUiThread(new Runnable()
	                                    {
	                                        @Override
										    public void run()
	                                        {
	                                            if (loadingDialog != null && !isFinishing()) loadingDialog.dismissDialog();
	                                            isLoading = false;
	                                        }
	                                    });
	                                    
	                                }
	                                else
	                                {
	                                    EditRecordingActivity.this.runOnUiThread(new Runnable()
	                                    {
	                                        @Override
										    public void run()
	                                        {
	
	                                            // Refreshes the analytics record with the final
	                                            // slider values and clears any previous cover so the
	                                            // publish screen starts without one.
	                                            logRecordingInfo();
	                                            AppConfig.coverBitmap = null;
	    
	                                            Intent i = new Intent(EditRecordingActivity.this, PublishRecordingActivity.class);
	                                            i.putExtra("iTypeUploading", (int) recordingType);
	                                            i.putExtra("isVideoRecording", isVideoRecording);
	                                            
	                                            // Forwards the original score only for scored takes;
	                                            // otherwise 0.
	                                            if (withScoring)
	                                            {
	                                                i.putExtra("score", getIntent().getExtras().getInt("score"));
	                                            }
	                                            else
	                                            {
	                                                i.putExtra("score", 0);
	                                            }
	    
	                                            // Request code 1001; onActivityResult closes this
	                                            // screen on RESULT_OK whatever the code.
	                                            startActivityForResult(i, 1001);
	                                            
	                                            try
	                                            {
	                                            	EditRecordingActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	                                            }
	                                            catch (Exception e)
	                                            {
	                                            	
	                                            }
	                                            
	                                            if (loadingDialog != null && !isFinishing()) loadingDialog.dismissDialog();
	                                            isLoading = false;
	                                        }
	                                    });
	                                }
	
	                            }
	                            catch (final Exception e)
	                            {
	                            	// Failure path: the lock is released, orientation is unfixed
	                            	// and the dialog closed, leaving the user on the editor to try
	                            	// again.
	                            	Crashlytics.logException(e);
	                            	EditRecordingActivity.this.runOnUiThread(new Runnable()
	                            	{
	                            	    @Override
	                            	    public void run()
	                            	    {
	                            	isLoading = false;
	                            	try
		                            {
			                            EditRecordingActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			                            if (loadingDialog != null && !isFinishing())
			                            {
			                                loadingDialog.dismissDialog();
			                            }
		                            }
		                            catch (Exception e1)
		                            {
		                            	Crashlytics.logException(e);
		                            }
	                            	    }
	                            	});
	                            }
	                        }
	                    }).start();
	
	                }
	
	            }
	        });
	        
	        // When a non-zero effect carries over for a non-VIP user, Next is disabled and the
	        // upsell popup shown as soon as the screen resumes.
	        if (AppConfig.elapsedSeconds != 0 && !UserSession.getInstance().getUserProfile().isVIP())
	        {
	        	if (!"rk".equalsIgnoreCase("tcms")){
		            nextLayout.setAlpha((float) 0.5);
		            nextLayout.setEnabled(false);
		            showSnackBar(findViewById(R.id.drawer_layout));
	        	}
	        }
	
	        playButton.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View v)
	            {
	                // Toggles on player.running: play slides the badge away and starts the
	                // updater, pause slides it back and stops the updater.
	                if (!player.running)
	                {
	                	
	                    try 
	                    {
	                        if (panelVisible == true) 
	                        {
	                            panelVisible = false;
	                            ObjectAnimator poS = ObjectAnimator.ofFloat(badgeLayout, "translationX", 0, -1500);
	                            poS.setRepeatCount(0);
	                            poS.setDuration(300);
	                            poS.start();
	                        }
	                        
	                        if (isVideoRecording)
	                        {
	                            try
	                            {
	                                // View.setBackground needs API 16; clearing the background
	                                // lets video frames show in the preview.
	                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
	                                {
	                                    videoPreview.setBackground(null);
	                                }
	                            }
	                            catch (Exception e)
	                            {
	                                Crashlytics.logException(e);
	                            }
	                        }

	                        // Music volume goes in as raw progress 0..100, and the voice value
	                        // comes from the sync slider through progressToVolume.
	                        player.play(musicVolumeSeekBar.getProgress(), progressToVolume(voiceVolumeSeekBar.getProgress()), timeMusic);
	                        playButton.setText("");
	    
	                        // A new Handler is made on each play; the updater runs at once and
	                        // then reschedules itself every 200 ms.
	                        handler = new Handler();
	                        handler.post(progressUpdater);
	
	                    }
	                    catch (Exception e)
	                    {
	                        Crashlytics.logException(e);
	                    }
	                }
	                else
	                {
	                    try 
	                    {
	                        if (panelVisible == false) 
	                        {
	                            panelVisible = true;
	                            ObjectAnimator poS = ObjectAnimator.ofFloat(badgeLayout, "translationX", -1500, 0);
	                            poS.setDuration(300);
	                            poS.setRepeatCount(0);
	                            poS.start();
	                        }
	                        // Pausing also stops the updater so the time text freezes.
	                        player.pause(playButton);

	                        handler.removeCallbacks(progressUpdater);
	                    }
	                    catch (Exception e) {
	                    }
	                }
	
	            }
	
	        });
	        
	        musicVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
	        {
	            @Override
	            public void onProgressChanged(SeekBar seekBar, int progress,
	                boolean fromUser)
	            {
	            	// The listener interface declares no setProgress, so this unqualified call
	            	// resolves to the enclosing Activity's method.
	            	setProgress(progress);
	                if (fromUser)
	                {
	                	// The player gets the raw slider value as a float, e.g. 75 becomes 75.0.
	                	player.setVolume((float) progress);
	                }
	            }
	
	            @Override
	            public void onStartTrackingTouch(SeekBar seekBar)
	            {
	                // Shared isTrackingTouch flag: the updater skips position updates while any
	                // slider is held.
	                isTrackingTouch = true;
	            }
	
	            @Override
	            public void onStopTrackingTouch(SeekBar seekBar)
	            {
	                isTrackingTouch = false;
	            }
	        });
        } catch (Exception e) 
        {
        	 Crashlytics.logException(e);
		}

        
        try
        {

            // The buffering dialog covers player construction.
            loadingDialog = new LoadingDialog(this, R.string.buffering);
            if (!isFinishing()) loadingDialog.show();

            // Releases the player built on an earlier resume before replacing it.
            if (player != null) player.release();
            player = new KaraokeAudioPlayer(isVideoRecording, recordingType == 2 || recordingType == 3);
            // Starting as not running makes the first play tap take the play branch.
            player.running = false;
            player.setup(videoPreview, playButton, lyricText,
                    
            new MediaPlayer.OnCompletionListener()
            {
                @Override
                public void onCompletion(MediaPlayer arg0)
                {
                    ((Activity) EditRecordingActivity.this).runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (player != null) {
                                
                                player.stop(playButton);
                            }
                            if (playSeekBar != null) {
                                
                                playSeekBar.setProgress(0);
                            }
                            if (timeText != null) {
                                
                                timeText.setText("00:00");
                            }
                            if (handler != null) {
                                
                                handler.removeCallbacks(progressUpdater);
                            }
                        }
                    });
                }
            });

            if (loadingDialog != null && !isFinishing())  loadingDialog.dismissDialog();

        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }

        try
        {
        	// Builds the effect rows only after the player exists, since populateEffects may apply
        	// a preset.
        	populateEffects();
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
        
        try
        {
        	logRecordingInfo();
		}
		catch (Exception e)
		{
			Crashlytics.logException(e);
		}
        
        // Without the isPaused flag the effects panel is dimmed and the preset forced to 0, so no
        // effect can be exported.
        if (!AppConfig.isPaused)
        {
        	try
        	{
	            if (Integer.valueOf(Build.VERSION.SDK) > 10 && effectsLayout != null)
	            {
		            effectsLayout.setAlpha((float) 0.5);
	            }
	            AppConfig.elapsedSeconds = 0;
	            player.applyPreset(AppConfig.elapsedSeconds);
			}
			catch (Exception e)
			{
				Crashlytics.logException(e);
			}
        }


        // The framework call comes after the setup above.
        super.onResume();
        SeekBar voiceSyncBarBar = (SeekBar) findViewById(R.id.sliderVoiceSync);
        try
		{
        	// Positions and labels the sync text for the slider's current value.
        	updateVoiceSyncLabel(voiceSyncBarBar.getProgress());
		}
		catch (Exception e)
		{
			Crashlytics.logException(e);
		}
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Cleared when the screen leaves the foreground.
        active = false;
        try
        {
            // Stops playback and the updater so nothing keeps running in the background, and
            // closes the back dialog if it is open.
            player.pause(playButton);
            
            if (handler != null) {
                
                handler.removeCallbacks(progressUpdater);
            }
            
            if (dialog != null && !isFinishing()) {
                
                dialog.dismiss();
            }
            
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
    }


    /**
     * Periodic UI refresh posted on handler: it mirrors player position and state into the bar,
     * time text, play button and badge panel.
     */
    Runnable progressUpdater = new Runnable()
    {
        @Override
	    public void run()
        {
            if (!isTrackingTouch)
            {
                try
                {
                    // Position is treated as seconds: 75 gives min 1 and sec 15, shown as "01:15".
                    long time = player.getPosition();
                    
                    playSeekBar.setMax((int)player.getDuration());
                    playSeekBar.setProgress((int) time);
                    
                    long min = (time / 60);
                    long sec = (time - (min * 60));
                    String tempMin = String.valueOf(min);
                    if (min < 10) {
                        
                        tempMin = "0" + tempMin;
                    }
                    String tempSec = String.valueOf(sec);
                    if (sec < 10) {
                        
                        tempSec = "0" + tempSec;
                    }
                    
                    timeText.setText("" + tempMin + ":" + tempSec);
                    lyricText.setText(player.formatDuration());
                }
                catch (Exception e)
                {
                    Crashlytics.logException(e);
                }
            }
            // Reposted before the state check, so the loop keeps going after playback ends until
            // pause, completion or a seek removes it, or the activity finishes.
            if (!isFinishing()) handler.postDelayed(this, 200);
            try
            {
                // Re-syncs the play glyph and badge panel every tick, which also covers playback
                // that stopped without a button tap.
                if (!player.running)
                {
                	
                	playButton.setText("\uf39b");
                    timeText.setText("00:00");
                    
                    if (panelVisible == false) 
                    {
                        panelVisible = true;
                        ObjectAnimator poS = ObjectAnimator.ofFloat(badgeLayout, "translationX", -1500, 0);
                        poS.setDuration(300);
                        poS.setRepeatCount(0);
                        poS.start();
                    }
                }
                else
                {
                	playButton.setText("");
                    if (panelVisible != false) 
                    {
                        panelVisible = false;
                        ObjectAnimator poS = ObjectAnimator.ofFloat(badgeLayout, "translationX", 0, -1500);
                        poS.setRepeatCount(0);
                        poS.setDuration(300);
                        poS.start();
                    }
                }
            }
            catch (Exception e)
            {
                Crashlytics.logException(e);
            }
        }
    };


    boolean active;


    /**
     * Shared analytics record from AnalyticsDispatcher.getInfo(), refilled by logRecordingInfo and
     * updated with effect names on taps.
     */
    private KaraokeInfo2 recordingLog;
    
    @Override
    public void onDestroy()
    {
        if (loadingDialog != null && !isFinishing()) loadingDialog.dismissDialog();
        
        try
        {
            // A take that was never played is dispatched with upload success "False"; a null
            // record ends up in the catch.
            if (!recordingLog.isPlayed()) {
                
                recordingLog.setUploadSuccess("False");
                AnalyticsDispatcher.dispatch(recordingLog);
            }
        } 
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
        
        // Frees the player's resources when the screen is destroyed.
        player.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i)
    {
        super.onActivityResult(requestCode, resultCode, i);

        // Only RESULT_OK from the publish screen closes this screen; other results leave the
        // editor open.
        switch (resultCode)
        {
            case Activity.RESULT_OK:
                finish();
                break;

            default:
                // do nothing
        }
    }

    @Override
    public void onBackPressed()
    {
        // With the sync panel open, back just returns to the editor; otherwise the user is asked
        // to confirm leaving.
        LinearLayout syncLayout = (LinearLayout)findViewById(R.id.layoutSync);
        if (syncLayout.getVisibility() == View.VISIBLE)
        {
            syncLayout.setVisibility(View.GONE);
            editorView.setVisibility(View.VISIBLE);
        } else {
            // Kept in the field so onPause can dismiss it.
            dialog = new Dialog(this);
    
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alertyesno);
    
            TextView alerttitle = (TextView)dialog.findViewById(R.id.alerttitle);
            alerttitle.setText(getString(R.string.singRecord));
    
            TextView alerttext = (TextView)dialog.findViewById(R.id.alerttext);
            alerttext.setText(getString(R.string.volvercantar));
    
            LinearLayout layoutyes = (LinearLayout) dialog.findViewById(R.id.layoutYES);
            dialog.findViewById(R.id.icnYES);
    
            layoutyes.setOnTouchListener(new TouchClickListener(3)
            {
                @Override
                public void onTouchClick(View v)
                {
                	try
                    {
                		// Yes discards the take by deleting temp files, then finishes even if
                		// deletion threw.
                		KaraokeAudioPlayer.deleteTempFiles();
                        if (!isFinishing()) dialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        Crashlytics.logException(e);
                    }
                   
                    finish();
                }
    
            });
    
            LinearLayout layoutnon = (LinearLayout) dialog.findViewById(R.id.layoutNO);
            dialog.findViewById(R.id.icnNO);
    
            layoutnon.setOnTouchListener(new TouchClickListener(3)
            {
                @Override
                public void onTouchClick(View v)
                {
                    // No just closes the dialog and stays on the editor.
                    if (!isFinishing()) dialog.dismiss();
                }
    
            });
    
            if (!isFinishing()) dialog.show();
        }
    }

    /**
     * Seeks when the user releases the playback bar; intermediate progress changes are ignored.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser)
        {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            isTrackingTouch = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            isTrackingTouch = false;
            try
            {
                // Stops the updater during the seek so it cannot overwrite the new position.
                if (handler != null && !isFinishing()) handler.removeCallbacks(progressUpdater);
                Log.d("Progressbar", seekBar.getProgress() + "");
                // Audio-only playback is paused before seeking; video seeks while playing.
                if (!isVideoRecording)
                {
                    player.pause(playButton);
                }
                // Progress is in seconds and scaled by 1000.0, e.g. 75 becomes 75000.0.
                player.seek(seekBar.getProgress() * 1000.0);
                // Pause then play restarts with the current slider values, so playback resumes
                // after any drag even if it was paused.
                player.pause(playButton);
                player.play(musicVolumeSeekBar.getProgress(), progressToVolume(voiceVolumeSeekBar.getProgress()), timeMusic);
                
                // Same mm:ss formatting as the updater: 75 gives "01:15".
                long min = (seekBar.getProgress() / 60);
                long sec = (seekBar.getProgress() - (min * 60));
                String tempMin = String.valueOf(min);
                if (min < 10) {
                    
                    tempMin = "0" + tempMin;
                }
                String tempSec = String.valueOf(sec);
                if (sec < 10) {
                    
                    tempSec= "0" + tempSec;
                }

                timeText.setText("" + tempMin + ":" + tempSec);
                // The updater resumes 200 ms later.
                if (handler != null && !isFinishing()) handler.postDelayed(progressUpdater, 200);
            }
            catch (Exception e)
            {
            }
            
        }
    };

    /**
     * Guards the Next button while an export is in progress.
     */
    boolean isLoading = false;
    /**
     * Set by all three sliders while a thumb is held.
     */
    boolean isTrackingTouch;
    /**
     * True when the badge panel sits at translationX 0.
     */
    boolean panelVisible = true;

    /**
     * Maps slider progress centred at 200 to a signed float: 200 gives 0.0, 250 gives 0.5 and 100
     * gives -1.0.
     */
    public static float progressToVolume(int progress)
    {
        return ((float)(progress - 200)/100);
    }

    private void populateEffects()
    {
        try
        {
        	// The first effect name is replaced with the localized no-effect text.
        	AppConfig.effectNames[0] = getResources().getString(R.string.noeffect);
        	 // Clears existing rows through the old reference; it is cleared again after the views
        	 // are looked up anew.
        	 if (effectsContainer.getChildCount() > 0)
        		 effectsContainer.removeAllViews();

        	effectsContainer = (LinearLayout) findViewById(R.id.soundEffects);
            effectsLayout = (LinearLayout) findViewById(R.id.layoutEffects);
            effectsVipBadge = (VipBadge) findViewById(R.id.bvAudioEffects);
       	    if (effectsContainer.getChildCount() > 0) 
       	    {       	    	
                effectsContainer.removeAllViews();
            }
       	    
       	    // The VIP badge shows only when a non-VIP user picked an effect and the current value
       	    // is non-zero.
       	    if (effectSelected && !UserSession.getInstance().isVip() && AppConfig.elapsedSeconds != 0)
       	    {
       		    effectsVipBadge.setVisibility(View.VISIBLE);
       	    }
       	    else
       	    {
       		    effectsVipBadge.setVisibility(View.GONE);
       	    }

            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            // One row per effectNames entry; effectIcons and effectDefaults use the same index, so
            // they must be at least as long. Row order is the index into effectOrder that
            // highlightSelectedEffect relies on.
            for (int e = 0; e < AppConfig.effectNames.length; e++)
            {

                RelativeLayout effect = (RelativeLayout) inflater.inflate(R.layout.roweffect, null);

                TextView title = (TextView) effect.findViewById(R.id.titulo);
                title.setTypeface(FontManager.getInstance().getTypeface(this, 2));
                title.setText(AppConfig.effectNames[e]);

                TextView icon = (TextView) effect.findViewById(R.id.icon);
                icon.setTypeface(FontManager.getInstance().getTypeface(this, 0));
                icon.setText(AppConfig.effectIcons[e]);

                RelativeLayout layout = (RelativeLayout) effect.findViewById(R.id.background);
                RelativeLayout vipOnly = (RelativeLayout) effect.findViewById(R.id.vip);

                TextView vipIcon = (TextView) effect.findViewById(R.id.iconvip);
                vipIcon.setTypeface(FontManager.getInstance().getTypeface(this, 0));
                vipIcon.setText("\uf181");
                if ("rk".equalsIgnoreCase("tcms")){
	                vipIcon.setTextColor(getResources().getColor(R.color.secondcolor));
	                TextView vipText = (TextView) effect.findViewById(R.id.viponlyeffect);
	                vipText.setTextColor(getResources().getColor(R.color.secondcolor));
	                vipText.setText("suscríbete");
                }
                

                
                // Non-VIP rows get red text and a red outline.
                if (!UserSession.getInstance().getUserProfile().isVIP())
                {
                	icon.setTextColor(getResources().getColor(R.color.redkar));
                	title.setTextColor(getResources().getColor(R.color.redkar));
                     
					layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_transparent_border_red_oval));
					
					if (!"rk".equalsIgnoreCase("tcms") || AppConfig.effectDefaults[e]){
						
					    vipOnly.setVisibility(View.INVISIBLE);
					    // Rows are only tappable when isPaused is set; otherwise they stay inert.
					    if (AppConfig.isPaused) {
					    	 final int index = e;
					    	 effect.setOnTouchListener(new TouchClickListener()
							 {
					    		 
								@Override
								public void onTouchClick(View v)
								{	
									// effectSelected is set before the rebuild, so the restyle
									// sees it. The rebuild runs before the new value is stored, so
									// the badge is settled by the branch below.
									effectSelected = true;
									effectsLayout.setAlpha(1);
									populateEffects();
					            	// effectOrder maps the row index to a preset value, e.g.
					            	// tapping row 2 applies effectOrder[2].
					            	AppConfig.elapsedSeconds = AppConfig.effectOrder[index];
					            	player.applyPreset(AppConfig.elapsedSeconds);
					            	
					            	highlightSelectedEffect();
					            	
					            	// Records the chosen effect's name for analytics.
					            	recordingLog.setAudioEffect(AppConfig.effectNames[index]);
					            	

					            	// A non-zero effect for a non-VIP user locks Next and shows
					            	// the upsell popup; picking a zero effect unlocks Next and
					            	// hides the popup and badge.
					            	if (AppConfig.elapsedSeconds != 0 && !UserSession.getInstance().isVip() 
					            			&& !"rk".equalsIgnoreCase("tcms"))
					            	{
					            		nextLayout.setAlpha((float) 0.5);
					                    nextLayout.setEnabled(false);
					                    showSnackBar(findViewById(R.id.drawer_layout));
					            	} else {
					            		nextLayout.setAlpha((float) 1);
					                    nextLayout.setEnabled(true);
					                    
					            		if ( snackBar != null){
					            			 snackBar.hidePlayer();
					            		 }
					                    if (effectsVipBadge != null)
					                    {
					                	    effectsVipBadge.setVisibility(View.GONE);
					                    }
					            	}
								}
					    		 
					    	 });
					    }
					}
                }
                else
                {
                	// VIP rows hide the VIP overlay, and a tap applies the effect without
                	// rebuilding the list or setting effectSelected.
                	vipOnly.setVisibility(View.INVISIBLE);
                	if (AppConfig.isPaused)
                	{
                	    final int index = e;
           
                	    effect.setOnTouchListener(new TouchClickListener()
                        {
                            @Override
                            public void onTouchClick(View v)
                            {
					        	AppConfig.elapsedSeconds = AppConfig.effectOrder[index];;
					        	player.applyPreset(AppConfig.elapsedSeconds);
				            	
				            	highlightSelectedEffect();
				            	
				            	recordingLog.setAudioEffect(AppConfig.effectNames[index]);
				            	

				            	if (AppConfig.elapsedSeconds != 0 && !UserSession.getInstance().isVip() 
			            			&& !"rk".equalsIgnoreCase("tcms"))
				            	{
				            		nextLayout.setAlpha((float) 0.5);
				                    nextLayout.setEnabled(false);
				                    showSnackBar(findViewById(R.id.drawer_layout));
				            	} else {
				            		nextLayout.setAlpha((float) 1);
				                    nextLayout.setEnabled(true);
				                    
				            		if ( snackBar != null){
				            			 snackBar.hidePlayer();
				            		 }
				            	
				                    if (effectsVipBadge != null)
				                    {
				                	    effectsVipBadge.setVisibility(View.GONE);
				                    }                	    
				            	}
                            }
                        });
                    }
                }

                // Rows are added in array order, matching the indexes used by the tap handlers.
                effectsContainer.addView(effect);
            	// Without the isPaused flag, each pass forces the preset back to 0.
            	if (!AppConfig.isPaused)
            	{
	                if (Integer.valueOf(Build.VERSION.SDK) > 10)
		            {
			            effectsLayout.setAlpha((float) 0.5);
		            }
		            AppConfig.elapsedSeconds = 0;
		            player.applyPreset(AppConfig.elapsedSeconds);
            	}
                
            }

            // Highlights the current effect once all rows exist.
            highlightSelectedEffect();
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    
    public void showSnackBar(View coordinatorLayoutView) {
		if (!"rk".equalsIgnoreCase("tcms")){
		    if (snackBar == null) 
		    {
		         // Created once and reused on later calls.
		         snackBar = new PlayerPopupManager(); 
		    }
		
		    snackBar.showPlayer(coordinatorLayoutView,this, new TouchClickListener()
		    {
			    @Override
			    public void onTouchClick(View v)
			    {
			    	// The popup action resets to no effect, rebuilds and highlights the rows,
			    	// hides the popup and badge, re-enables Next, dims the effects panel and
			    	// clears effectSelected.
			    	AppConfig.elapsedSeconds= 0;
				    player.applyPreset(AppConfig.elapsedSeconds);
				    populateEffects();
	            	highlightSelectedEffect();
			    	if ( snackBar != null){
	           			 snackBar.hidePlayer();
	           		 }
			    	if (effectsVipBadge != null)
	           		{
	           			 effectsVipBadge.setVisibility(View.GONE); 
	           		}
			    	nextLayout.setEnabled(true);
		            nextLayout.setAlpha((float) 1);
		            effectsLayout.setAlpha((float) 0.5);
		            effectSelected = false;
			    }
		    });
		
		    // The VIP badge appears whenever the popup is shown.
		    if (effectsVipBadge != null)
		    {
			    effectsVipBadge.setVisibility(View.VISIBLE);
		    }   
	    }
	}

    final void logRecordingInfo()
    {
        try
        {
            // Takes the shared record and overwrites its fields on each call.
            recordingLog = AnalyticsDispatcher.getInfo();
            
            // Headphone use is logged from the isPaused flag.
            if (AppConfig.isPaused)
            {
                recordingLog.setUseHeadphones("True");
            }
            else
            {
                recordingLog.setUseHeadphones("False");
            }
            
           
            // A temporary MediaPlayer is used only to read the duration of the temp audio file,
            // and it is released in finally.
            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setDataSource(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmptempaudio.mp4");
                // Percent sung is the preview duration times 100 divided by the file duration.
                recordingLog.setPercentSung(((videoPreview.getDuration() * 100)/mp.getDuration()) + "%");
            } catch (IOException e) {
                // Falls back to a 180*1000 denominator, e.g. a preview duration of 90000 gives
                // "50%".
                recordingLog.setPercentSung(((videoPreview.getDuration() * 100)/(180*1000)) + "%");
            } catch (Exception e) {
                recordingLog.setPercentSung(((videoPreview.getDuration() * 100)/(180*1000)) + "%");
            } finally {
                mp.release();
            }
            
            if (musicVolumeSeekBar != null)
            {
                // progress/100: 75 gives 0.75 and "Voice Volume -1.0"; 25 gives 0.25 and "Music
                // Volume -0.5"; exactly 50 writes nothing.
                float volume = (float)musicVolumeSeekBar.getProgress()/100.0f;
                if (volume > 0.5f)
                {
                    recordingLog.setVolume("Voice Volume -" + (2- ((volume - 0.5f) * 4)));
                }
                else if (volume < 0.5f)
                {
                    recordingLog.setVolume("Music Volume -" + (1 - ((1-volume - 0.5f) * 2)));
                }
            }
            
            if (voiceVolumeSeekBar != null)
            {
                // The gap is the raw progress of the sync slider.
                recordingLog.setGap(voiceVolumeSeekBar.getProgress());  
            }
           
            
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }
    
    @Override
    protected void attachBaseContext(Context base) {
        // Every later context lookup in this activity goes through the wrapped context.
        super.attachBaseContext(AudioContextWrapper.wrap(base));
    }
	
	public final void updateVoiceSyncLabel(int progress) {
        try {
            LinearLayout sliderPanel = (LinearLayout) findViewById(R.id.layoutSync);
            TextView progressLabel = (TextView) findViewById(R.id.progressNumber);
            // Label height is fixed at 50 pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, 50 );
            
            // Places the label over the slider thumb
            int shift = 200;
            // Integer division: a 1000-wide panel gives 5, so progress 200 puts the label centre
            // at 500. A panel narrower than 200, or not yet laid out, gives 0 and pins the label
            // left.
            int correction = (sliderPanel.getWidth()/1)/shift;
    
            int shifted = (correction * progress)/2;
            
            params.leftMargin = shifted - (progressLabel.getWidth()/2);
            params.topMargin=0;
            params.bottomMargin=0;
            params.rightMargin=0;
            
            progressLabel.setLayoutParams(params);
    
            // Shows (progress-200)/2: 260 gives "+30" and 140 gives "-30"; 199 truncates to 0 and
            // shows without a sign.
            if (progress >= 200) {
                progressLabel.setText("< " + getString(R.string.voice) + " +" + String.valueOf((progress - 200)/2) + " >");
            } else {
                progressLabel.setText("< " + getString(R.string.voice) + " " + String.valueOf((progress - 200)/2) + " >");
            }
        } catch (Exception e) {
        }
    }
	
	public final void highlightSelectedEffect()
	{
		for (int i =0; i < effectsContainer.getChildCount(); i++)
		{
			// The first pass resets every row to the unselected look, but only when an effect was
			// picked or the user is VIP; otherwise rows keep the styling from populateEffects.
			if (effectSelected || UserSession.getInstance().getUserProfile().isVIP())
			{
                View targetEffect = (View) effectsContainer.getChildAt(i);
    
                RelativeLayout layoutEffectSelected = (RelativeLayout) targetEffect.findViewById(R.id.background);
                layoutEffectSelected.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_transparent_border_red_oval));
    
                // The titulo view turns red and the icon view dark grey.
                TextView effectIconSelected = (TextView) targetEffect.findViewById(R.id.titulo);
                effectIconSelected.setTextColor(getResources().getColor(R.color.redkar));
    
                TextView effectTitleSelected = (TextView) targetEffect.findViewById(R.id.icon);
                effectTitleSelected.setTextColor(getResources().getColor(R.color.darkgrey));     
			}
		}
		
		
		// The second pass highlights each row whose effectOrder value equals the current one; with
		// no match, no row is highlighted. getChildAt returns null past the last row, hence the
		// check.
		int forIndex = AppConfig.elapsedSeconds;
		for (int i =0; i < AppConfig.effectOrder.length; i++)
		{
			if (AppConfig.effectOrder[i] == forIndex)
			{
				View targetEffect = (View) effectsContainer.getChildAt(i);
	            if (targetEffect != null)
	            {
				    RelativeLayout layoutEffectSelected = (RelativeLayout) targetEffect.findViewById(R.id.background);
				    layoutEffectSelected.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_red_oval_redkar));
	    
				    TextView effectIconSelected = (TextView) targetEffect.findViewById(R.id.titulo);
				    effectIconSelected.setTextColor(getResources().getColor(R.color.white));
	    
				    TextView effectTitleSelected = (TextView) targetEffect.findViewById(R.id.icon);
				    effectTitleSelected.setTextColor(getResources().getColor(R.color.white));
	            }
			}
		}
	}
}
