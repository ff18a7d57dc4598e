/*
 * Runs one karaoke session in a single Activity whose fields are shared with the listener and
 * worker classes beside it. onCreate reads the extras, wires every control and starts
 * SongInfoLoaderTask on a thread; initPlayerState then reads the lyrics once karaokeInfo is set. A
 * sing button leads to videoStartPlay or startPlayback, play starts PlaybackSetupTask, and
 * startPositionUpdates starts the time display and LyricsPlaybackWorker. After a take, endTake
 * switches to the review, where openEffectsStreams builds the BASS chain both for listening and
 * for processRecording. showMixingProgress hands saving and the upload calls to
 * SaveAndPublishTask.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.youtube.player.YouTubePlayer;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.telmenia.api.KaraokeInfo;
import com.telmenia.helpers.CommentFormatter;
import com.telmenia.helpers.DialogHelper;
import com.telmenia.helpers.HorizontalSlider;
import com.telmenia.helpers.RecordingPlayer;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.AppLog;
import com.telmenia.redkaraoke.singrecord.util.LyricLine;
import com.todoroo.aacenc.AACEncoder;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.un4seen.bass.BASSmix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Vector;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sings a karaoke (extra KaraokeID; a duet adds IsDueto, IdDueto, RegFilename, UserName, DuetDays,
 * ImgAvatar and IsVideoDueto): plays the backing track while the timed lyrics light up, records
 * the voice (with the camera's picture when a camera is on), then plays the take back through BASS
 * with voice effects, equaliser, volumes and sync, and saves it on the device or publishes it
 * (solo, open duet, duet reply or re-recording). Its listeners and workers are classes of their
 * own beside it (PlaybackSeekListener, LyricsPlaybackWorker, SaveAndPublishTask and the others).
 */
public class KaraokePlayer extends Activity implements View.OnClickListener, Handler.Callback, Runnable {
	// Voice presets of the effect buttons: a DX8 effect and its level (reverb mix in dB, wet/dry
	// mix in %, distortion gain in dB); type -2 shifts the pitch by the level in semitones.
	static final int[][] PRESETS = { { -1, 0 }, { 8, -20 }, { 2, -40 }, { 8, -15 }, { 3, 15 }, { 8, -6 }, { 8, -12 },
			{ 0, 40 }, { 0, 20 }, { 2, -25 }, { 4, 50 }, { 4, 90 }, { -2, 6 }, { -2, -6 }, { 3, 50 }, { 8, 0 } };
	/**
	 * Off pictures of the 16 effect buttons, in the same order as PRESETS and the switch in
	 * EffectButtonListener; resetEffectButtons puts them back on every button. Entry 0 is
	 * transparent, so the no-effect button shows no picture.
	 */
	static final int[] EFFECT_IMAGES = { R.color.transparent, R.drawable.perfect_off, R.drawable.oldvinyl_off,
			R.drawable.warm_off, R.drawable.live_off, R.drawable.concerthall_off, R.drawable.studio_off,
			R.drawable.epicdiva_off, R.drawable.bright_off, R.drawable.rock_off, R.drawable.dance_off,
			R.drawable.robot_off, R.drawable.mousevoice_off, R.drawable.deepvoice_off, R.drawable.echo_off,
			R.drawable.reverb_off };

	/**
	 * Orientation in degrees of the last camera opened by openCamera, as Camera.CameraInfo reports
	 * it; as a static field it is shared by every instance.
	 */
	static int cameraRotation;
	/**
	 * File that Recorder writes when prepare gets no path. videoStartPlay sets it, and endTake
	 * copies it into recordingPath, which the review, processing and upload then use.
	 */
	static String outputPath;

	Activity activity;
	AlertDialog alertDialog, dialog;
	ProgressDialog progressDialog;
	Handler handler;
	AudioManager audioManager;
	SurfaceHolder surfaceHolder;
	VideoView videoView;
	TextView lyricsView, timeStartView;
	HorizontalSlider lyricsVolumeSlider;
	SeekBar volumeSlider;
	ImageView volumeIcon, effectsIcon, syncIcon, coverView, backgroundView;
	/**
	 * These two arrays are indexed like PRESETS and EFFECT_IMAGES. Their length, 16, bounds the
	 * loops in onCreate, resetEffectButtons and openEffectsStreams, so all four must keep the same
	 * count.
	 */
	ImageButton[] effectButtons = new ImageButton[16];
	boolean[] effectStates = new boolean[16];
	HeadphonePlugReceiver headphoneReceiver;
	Runnable positionUpdater;

	KaraokeInfo karaokeInfo;
	String karaokeId, recordingId = "", duetId, duetUserName, duetDays, avatarUrl, regFilename, recordingPath, imageUrl;
	String youTubeVideoId = "", youTubeTitle = "", lyricsText = "", tempPath, tempAudioPath, tempFileSuffix = "";
	YouTubePlayer youTubePlayer;
	Vector<LyricLine> lyricLines = new Vector<LyricLine>();

	boolean backPressed, isRecording, isSingAlong, useMixedAudio, isYouTubeMode, isReRecording, isThirtySecondMode,
			showInitialImage, showHeadsetTip, showLyricsView, pendingFlag, isActive, isDuet, isVideoDuet, isPublic,
			commentsEnabled, saveAudioOnly, hasCamera, isListeningRecording, recordingPlaybackPending, cameraPaused;

	Camera camera;
	int cameraCount, cameraIndex;
	CameraFacing cameraFacing = CameraFacing.OFF;
	Recorder recorder;

	RecordingPlayer playbackController;
	/**
	 * Handles of the BASS channels built by openEffectsStreams. vocalStream and backingChannel
	 * hold the same backing stream, and vocalStreamAlt and listenChannel hold the same tempo
	 * stream of the voice. vocalStreamHandle is the mixer that outputs the voice. All of them
	 * become stale after BASS_Free.
	 */
	int vocalStream, vocalStreamAlt, vocalStreamHandle, listenChannel, backingChannel;
	/**
	 * Equaliser gains in dB for the three bands that openEffectsStreams centres at 125, 1000 and
	 * 8000 Hz; EffectsSliderListener stores progress minus 10 here.
	 */
	float[] eqGains = new float[3];
	/**
	 * volumeLevel is the voice level in dB, so 0 leaves the mixer at full volume. The font buttons
	 * keep lyricsFontSize between 20 and 26, and it is multiplied by lyricsFontScale when drawn.
	 */
	float volumeLevel, musicVolume = 1, lyricsFontSize = 20, lyricsFontScale = 1;
	/**
	 * syncOffsetSec is subtracted from the sync bar's offset when openEffectsStreams lines up the
	 * voice and the backing track.
	 */
	double syncDefault, syncOffsetSec;
	int musicSliderProgress, toneShift, positionStart;
	/**
	 * startTimeMs is the wall-clock start of a song played without playbackController; 0 means not
	 * started, which updatePlaybackPosition and finishPlaybackLoop read as zero elapsed time.
	 */
	long startTimeMs, endTimeMs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.karaokeplayer);
		activity = this;
		Bundle extras = getIntent().getExtras();
		// getExtras is used without a check, so the starting Intent must carry extras; absent
		// strings just stay null.
		karaokeId = extras.getString("KaraokeID");
		// A duet is sung over the recording that opened it.
		isDuet = isReRecording = extras.getBoolean("IsDueto");
		isVideoDuet = extras.getBoolean("IsVideoDueto");
		duetId = extras.getString("IdDueto");
		duetUserName = extras.getString("UserName");
		duetDays = extras.getString("DuetDays");
		avatarUrl = extras.getString("ImgAvatar");
		regFilename = extras.getString("RegFilename");
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		handler = new Handler(this);
		positionUpdater = new PositionUpdater(this);
		// The tip flag lives in the SFTBLT.CFG preferences, which showLyricsPrompt also reads for
		// numTimesMonth; it is true until showHeadsetTipDialog clears it.
		showHeadsetTip = getSharedPreferences("SFTBLT.CFG", 0).getBoolean("showHeadsetTip", true);
		cameraCount = Camera.getNumberOfCameras();
		// Headset plug broadcasts update isSingAlong through this receiver; onDestroy unregisters
		// the same instance held in headphoneReceiver.
		registerReceiver(headphoneReceiver = new HeadphonePlugReceiver(this), new IntentFilter(Intent.ACTION_HEADSET_PLUG));

		videoView = (VideoView) findViewById(R.id.videoView);
		surfaceHolder = videoView.getHolder();
		lyricsView = (TextView) findViewById(R.id.lyrics);
		timeStartView = (TextView) findViewById(R.id.timestart);
		lyricsVolumeSlider = (HorizontalSlider) findViewById(R.id.lyricsVolume);
		volumeSlider = (SeekBar) findViewById(R.id.deviceVolume);
		volumeIcon = (ImageView) findViewById(R.id.btnVolumeIcon);
		effectsIcon = (ImageView) findViewById(R.id.btnFxIcon);
		syncIcon = (ImageView) findViewById(R.id.btnSyncIcon);
		SeekBar music = (SeekBar) findViewById(R.id.seekMusic);
		// All three volume bars share the music stream's maximum index, so a bar's progress can go
		// straight to AudioManager.setStreamVolume, as DeviceVolumeListener does.
		music.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volumeSlider.setMax(music.getMax());
		lyricsVolumeSlider.setMax(music.getMax());

		// These three buttons all come back to onClick below, which tells them apart by id.
		for (int id : new int[] { R.id.btnRecord, R.id.btnSingAlong, R.id.btnYouTube })
			findViewById(id).setOnClickListener(this);
		findViewById(R.id.btnCamera).setOnClickListener(new CameraSwitchListener(this, (ImageButton) findViewById(R.id.btnCamera), (TextView) findViewById(R.id.lblCamera)));
		findViewById(R.id.btnToneUp).setOnClickListener(new ToneUpListener(this));
		findViewById(R.id.btnToneDown).setOnClickListener(new ToneDownListener(this));
		findViewById(R.id.btnViewDuet).setOnClickListener(new ViewDuetListener(this));
		findViewById(R.id.btnStop).setOnClickListener(new StopButtonListener(this));
		findViewById(R.id.btnFontUp).setOnClickListener(new FontSizeUpListener(this));
		findViewById(R.id.btnFontDown).setOnClickListener(new FontSizeDownListener(this));
		lyricsView.setOnClickListener(new LyricsTapToolbarToggle(this));
		lyricsVolumeSlider.setVolumeListener(new LyricsVolumeSliderListener(this));
		((SeekBar) findViewById(R.id.seekPosition)).setOnSeekBarChangeListener(new PlaybackSeekListener(this));
		findViewById(R.id.btnEffects).setOnClickListener(new EffectsPanelToggle(this));
		volumeIcon.setOnClickListener(new VolumeBarButtonListener(this));
		effectsIcon.setOnClickListener(new EffectsBarButtonListener(this));
		syncIcon.setOnClickListener(new SyncBarButtonListener(this));
		music.setOnSeekBarChangeListener(new MusicVolumeListener(this));
		volumeSlider.setOnSeekBarChangeListener(new DeviceVolumeListener(this));
		((SeekBar) findViewById(R.id.sincro)).setOnSeekBarChangeListener(new SyncSliderListener(this));
		// One listener serves the three equaliser bars and the voice bar; it tells them apart by
		// each SeekBar's tag, which must parse as an integer.
		EffectsSliderListener effects = new EffectsSliderListener(this);
		for (int id : new int[] { R.id.seekEq0, R.id.seekEq1, R.id.seekEq2, R.id.seekVoice })
			((SeekBar) findViewById(id)).setOnSeekBarChangeListener(effects);
		LinearLayout row = (LinearLayout) findViewById(R.id.effectButtons);
		// The first 16 children of the effectButtons row must be ImageButtons, and child i is tied
		// to PRESETS row i.
		for (int i = 0; i < effectButtons.length; i++) {
			effectButtons[i] = (ImageButton) row.getChildAt(i);
			effectButtons[i].setOnClickListener(new EffectButtonListener(this, i));
		}
		// This call must follow the loop above, since resetEffectButtons touches every button.
		// setupPlayerLayout then calls updateDisplay, whose handler message checks karaokeInfo for
		// null because loading has not finished yet.
		resetEffectButtons();
		setupPlayerLayout();

		// A non-cancelable loading dialog covers the song loading; onPause dismisses it if the
		// screen leaves first.
		progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, false);
		new Thread(new SongInfoLoaderTask(this)).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		isActive = true;
		// Only a camera that onPause released while previewing is reopened here.
		if (cameraPaused) {
			cameraPaused = false;
			openCamera(surfaceHolder);
		}
		DialogHelper.setup(this, true);
	}

	@Override
	public void onPause() {
		isActive = false;
		// Listening holds BASS streams and VideoView playback; releaseEffectsStreams stops them
		// and resets the listen button.
		if (isListeningRecording)
			releaseEffectsStreams();
		// While a Recorder exists the camera stays open, since the recorder is using it. Otherwise
		// an open camera is freed, and cameraPaused makes onResume reopen it.
		cameraPaused = camera != null && recorder == null;
		if (cameraPaused)
			releaseCamera();
		if (progressDialog != null)
			progressDialog.dismiss();
		if (alertDialog != null)
			alertDialog.dismiss();
		if (dialog != null)
			dialog.dismiss();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		backPressed = true;
		unregisterReceiver(headphoneReceiver);
		handler.removeCallbacks(positionUpdater);
		// The recorder is stopped before the camera is released, because a MediaRecorder given the
		// camera through setCamera must finish with it first.
		stopRecording();
		releaseCamera();
		if (playbackController != null)
			playbackController.release();
		super.onDestroy();
	}

	/** Sing (no recording), Sing & Record, the YouTube take, and "sing again" in the review. */
	public void onClick(View view) {
		// btnRetake is the retake button of setupEffectsScreen, which passes this activity as its
		// listener; the choice is confirmed in a dialog.
		if (view.getId() == R.id.btnRetake) {
			alertDialog = new AlertDialog.Builder(this).setMessage(R.string.recordagain)
					.setPositiveButton(R.string.yes, new RetakeConfirmListener(this))
					.setNegativeButton(R.string.no, new RetakeCancelListener(this)).show();
			return;
		}
		// A button shown "off" (see PlayerScreenSetup) does nothing.
		isRecording = view.getId() != R.id.btnSingAlong;
		// Record and YouTube work when recordEnabled is 1 or youTubeFlag is "1"; Sing Along works
		// only when singAlong is 1. For example, recordEnabled 0 with youTubeFlag "1" still goes
		// on. isRecording is set before this test, even when the click is then ignored.
		if (isRecording ? karaokeInfo.recordEnabled != 1 && !"1".equals(karaokeInfo.youTubeFlag) : karaokeInfo.singAlong != 1)
			return;
		if (view.getId() == R.id.btnYouTube)
			new YouTubeSingListener(this).onClick(view);
		else
			new SingButtonListener(this).onClick(view);
	}

	/** Posted from the worker threads: 0 redraws the lyrics, 1 shows the song's cover, 2 offers VIP. */
	public boolean handleMessage(Message message) {
		// Message 1 carries the decoded cover, which is null when decodeStream cannot decode it;
		// the bitmap goes into both views that loadAvatarImage stored.
		if (message.what == 1) {
			coverView.setImageBitmap((Bitmap) message.obj);
			backgroundView.setImageBitmap((Bitmap) message.obj);
		} else if (message.what == 2) {
			alertDialog = DialogHelper.showSubscriptionDialog(this);
		} else {
			// Any other value of what, 0 included, redraws the lyrics: the text cut by
			// stripLyricsMarkers, in white bold. Lyrics of type 11 get 8 more text units, matching
			// the font buttons.
			lyricsView.setText(Html.fromHtml("<font color=white><b>" + stripLyricsMarkers(lyricsText) + "</b></font>"), TextView.BufferType.SPANNABLE);
			lyricsView.setTextSize(lyricsFontScale * lyricsFontSize + (karaokeInfo != null && karaokeInfo.lyricsType == 11 ? 8 : 0));
			findViewById(R.id.lblREC).setVisibility(isRecording || isThirtySecondMode ? View.VISIBLE : View.INVISIBLE);
		}
		return true;
	}

	/** Loads the cover image (loadAvatarImage) off the UI thread. */
	public void run() {
		try {
			// Reads imageUrl as loadAvatarImage left it, and hands the bitmap to the UI thread as
			// message 1.
			handler.obtainMessage(1, BitmapFactory.decodeStream(new URL(imageUrl).openStream())).sendToTarget();
		} catch (IOException e) {
			AppLog.logError("KaraokePlayer", "Cannot load " + imageUrl);
		}
	}

	// ---- the song

	/** Runs on the loading thread once karaokeInfo is known: reads the lyrics and the preview mode. */
	final void initPlayerState() {
		// Users who are not VIP hear 30 seconds of a VIP song.
		isThirtySecondMode = "VIP".equalsIgnoreCase(karaokeInfo.access) && !"VIP".equalsIgnoreCase(AppConfig.userGroup);
		// Clears the previous song, so the lines and the joined text start from empty.
		lyricLines.clear();
		lyricsText = "";
		try {
			// Lyrics kept for offline singing (ListItemsActivity) come first.
			File kept = new File(media(karaokeInfo.id + ".abl"));
			// A kept .abl file for this song id takes precedence over the network copy at
			// lyricsFile.
			InputStream in = kept.exists() ? new FileInputStream(kept) : new URL(karaokeInfo.lyricsFile).openStream();
			for (String row : CommentFormatter.readStream(in).split("\n")) {
				// Each line is told where its text will begin in lyricsText, the joined text that
				// is shown. Rows whose start and end times are both 0 are dropped, so they take no
				// space in that text.
				LyricLine line = new LyricLine(row, lyricsText.length());
				if (line.startTime != 0 || line.endTime != 0) {
					lyricsText += line.text;
					lyricLines.add(line);
				}
			}
		} catch (IOException e) {
			// When the lyrics cannot be read, lyricLines stays empty and showLyricsView becomes
			// false below.
			AppLog.logError("KaraokePlayer", "Cannot read the lyrics " + karaokeInfo.lyricsFile);
		}
		showLyricsView = !lyricLines.isEmpty();
		updateDisplay();
	}

	/** Puts back the song's start screen (after loading and after each take). */
	final void setupPlayerLayout() {
		// Resets the take flags, hides the review and save panels, and shows the toolbar, the
		// start buttons and the lyrics; a camera chosen with the camera button is reopened for
		// preview.
		isRecording = isListeningRecording = false;
		show(View.GONE, R.id.reviewBar, R.id.btnListenToRecording, R.id.baseeffects, R.id.savepanel);
		show(View.VISIBLE, R.id.LinearLayoutToolBar, R.id.startControls, R.id.lyrics, R.id.RelativeLyricsVideoLayoutTop);
		findViewById(R.id.linearLayout4).setVisibility(View.INVISIBLE);
		findViewById(R.id.btnViewDuet).setVisibility(isDuet ? View.VISIBLE : View.GONE);
		updateDisplay();
		if (hasCamera)
			openCamera(surfaceHolder);
	}

	/**
	 * For a preview-only VIP song the REC label reads 30 and the record button takes its off
	 * picture.
	 */
	final void applyThirtySecondMode() {
		((TextView) findViewById(R.id.lblREC)).setText("30");
		findViewById(R.id.btnRecord).setBackgroundResource(R.drawable.singabtnoff);
	}

	/** The headset tip has been shown: it is not shown again. */
	final void showHeadsetTipDialog() {
		showHeadsetTip = false;
		// commit writes synchronously, so the flag is on disk when this returns.
		getSharedPreferences("SFTBLT.CFG", 0).edit().putBoolean("showHeadsetTip", false).commit();
	}

	/** Called as a song passes 30 s: once the month's count reaches the allowance, users who are not VIP are offered VIP. */
	final void showLyricsPrompt() {
		// Example: with timesPerMonth 5 and numTimesMonth 5, message 2 is sent, and handleMessage
		// turns it into the subscription dialog on the UI thread; VIP users never reach it.
		if (!"VIP".equalsIgnoreCase(AppConfig.userGroup)
				&& getSharedPreferences("SFTBLT.CFG", 0).getInt("numTimesMonth", 0) >= AppConfig.timesPerMonth)
			handler.sendEmptyMessage(2);
	}

	final void applyToneShift(int shift) {
		((TextView) findViewById(R.id.lblTone)).setText((shift > 0 ? "+" : "") + shift);
	}

	/**
	 * The three fields are shared with run, which the new thread executes.
	 */
	final void loadAvatarImage(String url, ImageView cover, ImageView background) {
		imageUrl = url;
		coverView = cover;
		backgroundView = background;
		new Thread(this).start();
	}

	/** Redraws the lyrics from their start (from any thread). */
	final void updateDisplay() {
		// handler was built on the UI thread in onCreate, so message 0 is handled there whatever
		// thread calls this.
		handler.sendEmptyMessage(0);
	}

	/** Decodes a song kept for offline singing (its first 1024 bytes are XORed) into the temporary play file. */
	final void encryptAndCopyFile(String path) throws IOException {
		// Writes to media(tempFileSuffix), the file openEffectsStreams opens as the backing track
		// when useMixedAudio is set.
		copy(new FileInputStream(path), media(tempFileSuffix), true);
	}

	static void downloadToFile(String url, String path) throws IOException {
		copy(new URL(url).openStream(), path, false);
	}

	private static void copy(InputStream in, String path, boolean xor) throws IOException {
		// Creates rkmedia and any missing parent folder before writing.
		new File(path).getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(path);
		byte[] buffer = new byte[1024];
		int done = 0;
		// done counts the bytes written before this buffer, so the test done + i < 1024 covers the
		// first 1024 bytes of the whole stream. Example: reads of 600 and 600 bytes XOR all of the
		// first buffer and 424 bytes of the second.
		for (int n; (n = in.read(buffer)) > 0; done += n) {
			for (int i = 0; xor && i < n && done + i < 1024; i++)
				buffer[i] ^= (byte) 0xa8;
			out.write(buffer, 0, n);
		}
		out.close();
		in.close();
	}

	/** The path of a temporary media file: rkmedia/rktmp plus the suffix. */
	static String media(String suffix) {
		// Example: media(".aac") gives <external storage>/rkmedia/rktmp.aac, so every temporary
		// file shares the rktmp prefix.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp" + suffix;
	}

	static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	static boolean canRecordVideo() {
		return Camera.getNumberOfCameras() > 0;
	}

	static String formatTime(long ms) {
		// Example: 125000 ms gives "2:05"; minutes are not capped at 59.
		return String.format("%d:%02d", ms / 60000, ms / 1000 % 60);
	}

	/** Cuts the lyrics after the sixth following "<!--JB-->" line marker, so only the next lines show. */
	static String stripLyricsMarkers(String text) {
		// Searching starts at index 2, so a marker at position 0 or 1 is not counted. Example:
		// with markers at 20, 40, 60, 80, 100, 120 and 140, the text is kept up to the end of the
		// marker at 120 (cut at 129, 9 being the marker's length). With fewer than six markers
		// after position 1, the text is returned whole.
		int at = 1;
		for (int n = 0; n < 6 && at >= 0; n++)
			at = text.indexOf("<!--JB-->", at + 1);
		return at < 0 ? text : text.substring(0, at + 9);
	}

	// ---- singing

	/** Sings with the recorder ready when the take is recorded. */
	final void videoStartPlay() {
		// Every take writes to the same temporary file, so a new take replaces an unsaved one.
		outputPath = media(LocalRecordings.fileExtension);
		// Saving audio only turns the camera off for the take.
		if (saveAudioOnly)
			hasCamera = false;
		// The recorder is only created here, unprepared; its prepare method attaches the camera
		// and starts it. Sing-along leaves it null, which onPause and stopRecording read as not
		// recording.
		recorder = isRecording ? new Recorder() : null;
		play();
	}

	/** Sings with no recording. */
	final void startPlayback() {
		isRecording = false;
		play();
	}

	private void play() {
		show(View.GONE, R.id.startControls);
		show(View.VISIBLE, R.id.linearLayout4);
		videoView.setOnClickListener(new VideoTapToolbarToggle(this));
		// The lyrics volume bar starts at the current music stream volume, on the scale set in
		// onCreate.
		lyricsVolumeSlider.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		((TextView) findViewById(R.id.lblREC)).setText(isThirtySecondMode ? "30" : "REC");
		pendingFlag = false;
		updateDisplay();
		progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, false);
		// Setup runs off the UI thread under a non-cancelable loading dialog.
		new Thread(new PlaybackSetupTask(this)).start();
	}

	/** Once the song is set to play: the time display, the lyrics worker and, for a YouTube song, its audio for the review. */
	final void startPositionUpdates() {
		// positionUpdater is the same PositionUpdater instance that finishPlaybackLoop,
		// releaseEffectsStreams and onDestroy remove from the handler.
		handler.post(positionUpdater);
		new Thread(new LyricsPlaybackWorker(this)).start();
		if (isYouTubeMode)
			new Thread(new YouTubeAudioDownloader(this)).start();
	}

	final void updatePlaybackPosition() {
		long ms;
		// While listening, the time comes from the voice tempo stream and the length from the
		// backing stream. The position bar gets thousandths of that length: 30000 of 120000 ms
		// gives 250. The bar is left alone while recordingPlaybackPending is set or the length is
		// unknown.
		if (isListeningRecording) {
			ms = (long) (BASS.BASS_ChannelBytes2Seconds(vocalStreamAlt, BASS.BASS_ChannelGetPosition(vocalStreamAlt, 0)) * 1000);
			long length = (long) (BASS.BASS_ChannelBytes2Seconds(vocalStream, BASS.BASS_ChannelGetLength(vocalStream, 0)) * 1000);
			if (!recordingPlaybackPending && length > 0)
				((SeekBar) findViewById(R.id.seekPosition)).setProgress((int) (ms * 1000 / length));
		} else
			ms = playbackController != null ? playbackController.getPosition() : startTimeMs > 0 ? System.currentTimeMillis() - startTimeMs : 0;
		timeStartView.setText(formatTime(ms));
	}

	/** Runs on the lyrics thread when the song ends or is stopped. */
	final void finishPlaybackLoop() {
		handler.removeCallbacks(positionUpdater);
		// positionStart keeps how many milliseconds were sung, by wall clock, when the loop ended.
		positionStart = (int) (startTimeMs > 0 ? System.currentTimeMillis() - startTimeMs : 0);
		if (playbackController != null)
			playbackController.stop();
	}

	// ---- camera and recorder

	final void openCamera(SurfaceHolder holder) {
		try {
			// Opens the camera at cameraIndex, which CameraSwitchListener sets before calling
			// here; the preview needs the holder's surface to exist.
			camera = Camera.open(cameraIndex);
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraIndex, info);
			cameraRotation = info.orientation;
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			AppLog.logError("KaraokePlayer.openCamera", String.valueOf(e.getMessage()));
			releaseCamera();
			alertDialog = DialogHelper.showAlert(this, R.string.recordings, R.string.cameraerror);
		}
	}

	final void releaseCamera() {
		// The null check and the reset let this run more than once, as onPause, onDestroy and
		// endTake do.
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	final void hideCameraPreview() {
		videoView.setVisibility(View.INVISIBLE);
	}

	final void stopRecording() {
		if (recorder != null) {
			try {
				// MediaRecorder.stop throws a RuntimeException when no valid data was recorded,
				// for example on a very short take; the error is logged and the recorder is
				// released anyway.
				recorder.stop();
			} catch (RuntimeException e) {
				AppLog.logError("KaraokePlayer.stopRecording", String.valueOf(e.getMessage()));
			}
			releaseRecorder();
		}
	}

	final void releaseRecorder() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}

	/** Records the microphone, with the camera's picture when a camera is given, into an MP4 file (outputPath when no path is given) and starts. */
	static final class Recorder extends MediaRecorder {
		/**
		 * The calls follow MediaRecorder's required order: camera and sources, then output format,
		 * then encoders, output file, prepare and start. The camera is unlocked before setCamera
		 * so the recorder can take it. rotation becomes the orientation hint of the video only.
		 */
		void prepare(Camera camera, String path, int cameraId, int rotation) throws IOException {
			if (camera != null) {
				camera.unlock();
				setCamera(camera);
			}
			setAudioSource(AudioSource.MIC);
			if (camera != null)
				setVideoSource(VideoSource.CAMERA);
			setOutputFormat(OutputFormat.MPEG_4);
			setAudioEncoder(AudioEncoder.AAC);
			if (camera != null) {
				setVideoEncoder(VideoEncoder.H264);
				setOrientationHint(rotation);
			}
			setOutputFile(path != null ? path : outputPath);
			prepare();
			start();
		}
	}

	// ---- review

	private void endTake(View.OnClickListener listen, View.OnClickListener save, View.OnClickListener retake) {
		// Recording is stopped before the camera is released; recordingPath then fixes the take's
		// file for review, processing and upload.
		stopRecording();
		releaseCamera();
		isRecording = false;
		recordingPath = outputPath;
		// In the review, a tap on the video no longer toggles the toolbar.
		videoView.setOnClickListener(null);
		show(View.GONE, R.id.LinearLayoutToolBar, R.id.lyrics);
		show(View.VISIBLE, R.id.btnListenToRecording, R.id.reviewBar, R.id.seekPosition, R.id.btnEffects);
		findViewById(R.id.btnListenToRecording).setOnClickListener(listen);
		findViewById(R.id.btnSave).setOnClickListener(save);
		findViewById(R.id.btnRetake).setOnClickListener(retake);
	}

	/** After a take: listen to it with effects, save or sing again. */
	final void setupEffectsScreen() {
		// The retake button uses this activity, so onClick's btnRetake branch asks for
		// confirmation. Effect choices are cleared, and the music bar gets back
		// musicSliderProgress.
		endTake(new ListenToggleListener(this), new SavePanelOpener(this, findViewById(R.id.savepanel)), this);
		resetEffectButtons();
		((SeekBar) findViewById(R.id.seekMusic)).setProgress(musicSliderProgress);
	}

	/** After a take on systems with no effects: play it, save it or sing again. */
	final void finishRecordingLegacy() {
		// Same review screen with its own listeners; the position bar and the effects button are
		// hidden.
		endTake(new PlayTakeListener(this), new LegacySaveListener(this), new LegacyRetakeListener(this));
		show(View.GONE, R.id.seekPosition, R.id.btnEffects);
	}

	final void startListening() {
		isListeningRecording = true;
		((ImageButton) findViewById(R.id.btnListenToRecording)).setImageResource(android.R.drawable.ic_media_pause);
		// Flags 0 make the mixer a playable stream rather than a decoding one, unlike in
		// processRecording.
		openEffectsStreams(0);
		// A video take plays in the VideoView, with its prepared and completion listeners set
		// before the path. An audio take plays the backing channel and the voice mixer together,
		// with ListenEndWatcher on its own thread.
		if (hasCamera) {
			videoView.setVisibility(View.VISIBLE);
			videoView.setOnPreparedListener(new ListenVideoPreparedListener(this));
			videoView.setOnCompletionListener(new ListenVideoCompletionListener(this));
			videoView.setVideoPath(recordingPath);
		} else {
			// Both channels start at once, so the offset set in openEffectsStreams is what lines
			// them up.
			BASS.BASS_ChannelPlay(backingChannel, false);
			BASS.BASS_ChannelPlay(vocalStreamHandle, false);
			((TextView) findViewById(R.id.timeend)).setText(formatTime((long) (BASS.BASS_ChannelBytes2Seconds(vocalStream, BASS.BASS_ChannelGetLength(vocalStream, 0)) * 1000)));
			new Thread(new ListenEndWatcher(this)).start();
		}
		handler.post(positionUpdater);
	}

	/** Stops listening and frees the BASS streams. */
	final void releaseEffectsStreams() {
		isListeningRecording = false;
		handler.removeCallbacks(positionUpdater);
		videoView.stopPlayback();
		// BASS_Free frees every stream, so all channel handles are stale until openEffectsStreams
		// runs again.
		BASS.BASS_Free();
		((ImageButton) findViewById(R.id.btnListenToRecording)).setImageResource(android.R.drawable.ic_media_play);
	}

	/**
	 * Opens the take for BASS: the voice (a tempo stream, for the pitch presets) with the equaliser
	 * and the chosen preset in a mixer at the voice volume (vocalStreamHandle), and the backing
	 * track (vocalStream; the take itself, muted, when it holds the music). The sync slider puts
	 * the voice ahead, or the backing track ahead.
	 */
	private void openEffectsStreams(int mixerFlags) {
		// Frees any earlier chain before building a new one, then opens BASS's default output
		// device at 44100 Hz.
		BASS.BASS_Free();
		BASS.BASS_Init(-1, 44100, 0);
		// With useMixedAudio the backing is the song's temporary play file at musicVolume;
		// otherwise it is the take itself at volume 0.
		vocalStream = backingChannel = BASS.BASS_StreamCreateFile(useMixedAudio ? media(tempFileSuffix) : recordingPath, 0, 0, 0);
		BASS.BASS_ChannelSetAttribute(vocalStream, BASS.BASS_ATTRIB_VOL, useMixedAudio ? musicVolume : 0);
		// The voice is decoded from the take into a tempo stream so that the pitch presets can act
		// on it. FREESOURCE frees the decoder along with it, and the decode flag lets the mixer
		// pull from it.
		vocalStreamAlt = listenChannel = BASS_FX.BASS_FX_TempoCreate(BASS.BASS_StreamCreateFile(recordingPath, 0, 0, BASS.BASS_STREAM_DECODE),
				BASS_FX.BASS_FX_FREESOURCE | BASS.BASS_STREAM_DECODE);
		// The mixer runs at 44100 Hz in stereo; processRecording passes BASS_STREAM_DECODE so it
		// can read the mixed voice itself.
		vocalStreamHandle = BASSmix.BASS_Mixer_StreamCreate(44100, 2, mixerFlags);
		BASSmix.BASS_Mixer_StreamAddChannel(vocalStreamHandle, vocalStreamAlt, 0);
		// volumeLevel in dB becomes a linear factor: 0 gives 1, and -96 gives about 0.000016.
		BASS.BASS_ChannelSetAttribute(vocalStreamHandle, BASS.BASS_ATTRIB_VOL, (float) Math.pow(10, volumeLevel / 20));
		for (int i = 0; i < 3; i++) {
			BASS.BASS_DX8_PARAMEQ eq = new BASS.BASS_DX8_PARAMEQ();
			// Band centres are 125 shifted by 0, 3 and 6 bits, that is 125, 1000 and 8000 Hz, each
			// 18 semitones wide.
			eq.fCenter = 125 << (3 * i);
			eq.fBandwidth = 18;
			eq.fGain = eqGains[i];
			BASS.BASS_FXSetParameters(BASS.BASS_ChannelSetFX(vocalStreamAlt, BASS.BASS_FX_DX8_PARAMEQ, 0), eq);
		}
		// Only effects switched on are added, and EffectButtonListener keeps at most one on. Type
		// -1 adds nothing, and -2 sets the tempo stream's pitch in semitones, for example +6 or
		// -6.
		for (int i = 0; i < effectStates.length; i++) {
			int type = PRESETS[i][0], level = PRESETS[i][1];
			if (!effectStates[i] || type == -1)
				continue;
			if (type == -2) {
				BASS.BASS_ChannelSetAttribute(vocalStreamAlt, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, level);
				continue;
			}
			// Priority 1 places the preset ahead of the equaliser bands, which have priority 0,
			// since BASS applies higher priorities first.
			int fx = BASS.BASS_ChannelSetFX(vocalStreamAlt, type, 1);
			if (type == BASS.BASS_FX_DX8_REVERB) {
				BASS.BASS_DX8_REVERB reverb = new BASS.BASS_DX8_REVERB();
				reverb.fReverbMix = level;
				BASS.BASS_FXSetParameters(fx, reverb);
			} else if (type == BASS.BASS_FX_DX8_ECHO) {
				BASS.BASS_DX8_ECHO echo = new BASS.BASS_DX8_ECHO();
				echo.fWetDryMix = level;
				echo.fFeedback = 30;
				echo.fLeftDelay = echo.fRightDelay = 250;
				BASS.BASS_FXSetParameters(fx, echo);
			} else if (type == BASS.BASS_FX_DX8_CHORUS) {
				BASS.BASS_DX8_CHORUS chorus = new BASS.BASS_DX8_CHORUS();
				chorus.fWetDryMix = level;
				chorus.fDepth = 25;
				chorus.fFrequency = 1.1f;
				chorus.fDelay = 16;
				BASS.BASS_FXSetParameters(fx, chorus);
			} else if (type == BASS.BASS_FX_DX8_FLANGER) {
				BASS.BASS_DX8_FLANGER flanger = new BASS.BASS_DX8_FLANGER();
				flanger.fWetDryMix = level;
				flanger.fDepth = 100;
				// Feedback follows the level: 50 gives 40, and 90 gives 80.
				flanger.fFeedback = level - 10;
				flanger.fFrequency = 0.25f;
				flanger.fDelay = 2;
				BASS.BASS_FXSetParameters(fx, flanger);
			} else {
				BASS.BASS_DX8_DISTORTION distortion = new BASS.BASS_DX8_DISTORTION();
				distortion.fGain = level;
				distortion.fEdge = 15;
				distortion.fPostEQCenterFrequency = distortion.fPostEQBandwidth = 2400;
				distortion.fPreLowpassCutoff = 8000;
				BASS.BASS_FXSetParameters(fx, distortion);
			}
		}
		// The sync bar's centre is 20 and each step is 0.1 s, less syncOffsetSec. Example:
		// progress 25 with syncOffsetSec 0 gives 0.5, so the voice starts 0.5 s into the take.
		// Progress 15 gives -0.5, so the backing track skips 0.5 s instead, and 20 leaves both at
		// their start.
		double offsetSec = (((SeekBar) findViewById(R.id.sincro)).getProgress() - 20) / 10.0 - syncOffsetSec;
		if (offsetSec > 0)
			BASSmix.BASS_Mixer_ChannelSetPosition(vocalStreamAlt, BASS.BASS_ChannelSeconds2Bytes(vocalStreamAlt, offsetSec), 0);
		else
			BASS.BASS_ChannelSetPosition(vocalStream, BASS.BASS_ChannelSeconds2Bytes(vocalStream, -offsetSec), 0);
	}

	final void toggleEffectsPanel() {
		View panel = findViewById(R.id.baseeffects);
		// Only the panel's visibility flips; no stream is rebuilt here.
		panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	final void hideEffectBottomBars() {
		// The three bottom bars share one area, so callers hide all of them before showing one, as
		// EffectsBarButtonListener does.
		show(View.GONE, R.id.baseeffectsbottom1, R.id.baseeffectsbottom3, R.id.baseeffectsbottom4);
	}

	final void resetEffectIcons() {
		volumeIcon.setImageResource(R.drawable.btnvolumeplayer_off);
		effectsIcon.setImageResource(R.drawable.btnfxplayer_off);
		syncIcon.setImageResource(R.drawable.btnsincplayer_off);
	}

	final void resetEffectButtons() {
		// Clears every effect choice and restores each button's off picture from EFFECT_IMAGES.
		for (int i = 0; i < effectButtons.length; i++) {
			effectStates[i] = false;
			effectButtons[i].setImageResource(EFFECT_IMAGES[i]);
		}
	}

	// ---- saving and publishing

	/** Wires the save panel that SavePanelOpener opens: public by default. */
	final void initSaveDialog() {
		View panel = findViewById(R.id.savepanel), solo = findViewById(R.id.btnSolo), duet = findViewById(R.id.btnDueto);
		TextView soloText = (TextView) findViewById(R.id.textosolo1);
		ImageButton yes = (ImageButton) findViewById(R.id.btnCheckYes), no = (ImageButton) findViewById(R.id.btnCheckNo);
		EditText comments = (EditText) findViewById(R.id.txtComments);
		// Each time the panel is wired it starts public with the yes check on; the listeners below
		// change isPublic and the solo or duet choice.
		isPublic = true;
		yes.setBackgroundResource(R.drawable.btncheckon);
		no.setBackgroundResource(R.drawable.btncheckoff);
		solo.setOnClickListener(new SoloButtonListener(this, solo, duet, soloText));
		duet.setOnClickListener(new DuetCommentButtonListener(this, solo, duet, soloText));
		yes.setOnClickListener(new PublicCheckListener(this, yes, no, comments, panel, duet));
		no.setOnClickListener(new PrivateCheckListener(this, yes, no, comments, panel, solo, duet, soloText));
		findViewById(R.id.btnPublish).setOnClickListener(new PublishButtonListener(this));
	}

	/** Processes, saves and publishes the take (SaveAndPublishTask) under a progress dialog. */
	final void showMixingProgress() {
		ProgressDialog progress = new ProgressDialog(this);
		progress.setTitle(R.string.processing);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The dialog cannot be cancelled; processRecording advances it from 0 to 100 on the task
		// thread.
		progress.setCancelable(false);
		progress.show();
		new Thread(new SaveAndPublishTask(this, progress)).start();
	}

	/**
	 * Puts the chosen effects into the take: the voice goes through BASS (openEffectsStreams) into
	 * AAC, which then replaces the take's sound, beside the camera's picture for a video take.
	 */
	final void processRecording(ProgressDialog progress) {
		String aac = media(".aac"), mixed = media("mix.mp4");
		try {
			// A decoding mixer is pulled below as fast as it can be read, instead of playing.
			openEffectsStreams(BASS.BASS_STREAM_DECODE);
			AACEncoder encoder = new AACEncoder();
			// The encoder settings match the mixer: 64 kbit/s, 2 channels, 44100 Hz and 16-bit
			// samples.
			encoder.init(64000, 2, 44100, 16, aac);
			ByteBuffer buffer = ByteBuffer.allocate(4096);
			long length = BASS.BASS_ChannelGetLength(vocalStreamAlt, 0);
			// Reads up to 4096 bytes of mixed voice at a time until the tempo stream ends or no
			// data comes, and encodes only the n bytes read. Progress is the tempo stream's
			// position as a percent of its length, so half way gives 50.
			for (int n; BASS.BASS_ChannelIsActive(vocalStreamAlt) == BASS.BASS_ACTIVE_PLAYING && (n = BASS.BASS_ChannelGetData(vocalStreamHandle, buffer, 4096)) > 0;) {
				encoder.encode(Arrays.copyOf(buffer.array(), n));
				progress.setProgress((int) (BASS.BASS_ChannelGetPosition(vocalStreamAlt, 0) * 100 / length));
			}
			encoder.uninit();
			// BASS is freed before muxing, so the chain must be rebuilt before any further
			// listening.
			BASS.BASS_Free();
			Movie movie = new Movie();
			if (hasCamera) {
				runOnUiThread(new AddingVideoTitleSetter(this, progress));
				// For a video take, every track of the recording whose handler type is not sound
				// is kept, which drops the old sound.
				for (Track track : MovieCreator.build(new FileInputStream(recordingPath).getChannel()).getTracks())
					if (!track.getHandler().startsWith("soun"))
						movie.addTrack(track);
			}
			// The processed AAC becomes the only sound track.
			movie.addTrack(new AACTrackImpl(new FileInputStream(aac)));
			FileOutputStream out = new FileOutputStream(mixed);
			new DefaultMp4Builder().build(movie).getBox(out.getChannel());
			out.close();
			// The new file replaces the take under the same path. On any failure before this point
			// the take stays as it was, and the error is only logged.
			new File(mixed).renameTo(new File(recordingPath));
		} catch (Exception e) {
			AppLog.logError("KaraokePlayer.processRecording", String.valueOf(e.getMessage()));
		}
	}

	final boolean uploadSoloRecording(String path, String karaokeId, int type) {
		return upload("up_from_iphone4.php", path, karaokeId, type, null, null);
	}

	final boolean uploadDuetoRecording(String path, String karaokeId, int type) {
		return upload("up_dueto_from_iphone.php", path, karaokeId, type, null, null);
	}

	final boolean uploadDuetReply(String path, String karaokeId, String duetId, int type) {
		return upload("up_save_dueto_from_iphone.php", path, karaokeId, type, "idd", duetId);
	}

	final boolean uploadReRecording(String path, String karaokeId, String recordingId) {
		// A re-recording sends type 1 with a camera and 2 without.
		return upload("up_rerec_from_iphone.php", path, karaokeId, hasCamera ? 1 : 2, "rid", recordingId);
	}

	/** Posts the file with the song, the user, the type (1 video, 2 audio) and the panel's comment, as UploadRecording does. */
	private boolean upload(String script, String path, String karaokeId, int type, String key, String value) {
		try {
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addPart("f", new FileBody(new File(path)));
			entity.addPart("s", new StringBody(karaokeId));
			entity.addPart("ss", new StringBody(AppConfig.userId));
			// The t field is "3" for type 1 and "1" for any other type. vt is "0" when comments
			// are allowed, and the comment text is URL-encoded as UTF-8.
			entity.addPart("t", new StringBody(type == 1 ? "3" : "1"));
			entity.addPart("vt", new StringBody(((CheckBox) findViewById(R.id.chkAllowComments)).isChecked() ? "0" : "1"));
			entity.addPart("c", new StringBody(URLEncoder.encode(((EditText) findViewById(R.id.txtComments)).getText().toString(), "UTF-8")));
			entity.addPart("android", new StringBody("1"));
			// uploadDuetReply and uploadReRecording add one more field, idd or rid.
			if (key != null)
				entity.addPart(key, new StringBody(value));
			HttpPost post = new HttpPost("http://www.music-app.example/api/" + script);
			post.setEntity(entity);
			// The upload succeeds only when the reply contains <result>OK</result>; any exception,
			// network errors included, gives false.
			return CommentFormatter.readStream(new DefaultHttpClient().execute(post).getEntity().getContent())
					.contains("<result>OK</result>");
		} catch (Exception e) {
			AppLog.logError("KaraokePlayer.upload", String.valueOf(e.getMessage()));
			return false;
		}
	}

	final void openEndRecording() {
		Intent intent = new Intent(this, EndRecordingActivity.class);
		intent.putExtra("idKaraoke", karaokeInfo.id);
		startActivity(intent);
		// finish removes the player from the back stack, so Back from the end screen does not
		// return to it.
		finish();
	}

	private void show(int visibility, int... ids) {
		// Every id must exist in the current layout, or findViewById returns null and this throws.
		for (int id : ids)
			findViewById(id).setVisibility(visibility);
	}
}
