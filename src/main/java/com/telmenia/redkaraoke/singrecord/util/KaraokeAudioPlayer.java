/*
 * Plays and exports a karaoke take through BASS. The recording is decoded into a tempo stream
 * (mainStream), optionally joined by a second decoded stream (tempStream), and both feed one mixer
 * with a sync offset; in video mode a CustomVideoView plays alongside. setup must come before
 * play, which rebuilds the stream chain, applies volume, effects and position, then starts the
 * mixer. pause saves resumePosition and stop clears it. exportRecording builds the same chain with
 * a decode-only mixer, encodes its output to AAC and muxes it into an MP4. In audio mode a watcher
 * thread shares the stream handles, cached duration and running flag.
 */
package com.telmenia.redkaraoke.singrecord.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.coremedia.iso.IsoFile;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.edit.CustomVideoView;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.AacEncoder;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.RecordingPaths;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.todoroo.aacenc.AACEncoder;
import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.un4seen.bass.BASSmix;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Each instance keeps one set of BASS handles at a time. Because initStreams calls BASS_Free,
 * which releases every BASS channel in the process, building streams for one instance invalidates
 * handles held by any other.
 */
public final class KaraokeAudioPlayer
{

	boolean											secondaryFlag;
	boolean											videoMode;
	/**
	 * Starts as true, so play does nothing until stop or pause has cleared it. In audio mode the
	 * watcher thread started by play sets it true once the main stream plays and false when
	 * playback ends. Clearing it from stop or pause ends that thread's second loop.
	 */
	public boolean									running		= true;
	public boolean									paused		= false;
	public String									label;
	private MediaPlayer.OnCompletionListener		completionListener;
	/**
	 * The last arguments given to play, kept so that onPrepared can call play again with the same
	 * values once the video is ready.
	 */
	private long									syncMillis;
	/**
	 * Result of computeOffset from the last play, reused by seek so later seeks keep the same
	 * sync.
	 */
	private double									syncSeconds;
	private float									syncOffset;
	private float									balance;
	/**
	 * BASS handles that stay 0 until initStreams creates them; they are replaced on every play and
	 * export.
	 */
	int												tempStream	= 0;
	int												mainStream	= 0;
	int												mixerStream	= 0;

	Button											playButton;
	private CustomVideoView							videoView;
	private android.media.MediaPlayer				mediaPlayer;
	private TextView								timeView;

	/**
	 * Effect handles on mainStream; applyPreset removes them and recreates only the effects whose
	 * level is above 0.
	 */
	private int										reverbFx, echoFx, chorusFx, distortionFx, flangerFx;

	int[]											eqFx		= new int[3];	// 3-band equalizer
	/**
	 * Gains in dB for the three EQ bands (centres 400, 16000 and 34000 Hz); they are reset to 0 on
	 * each applyPreset.
	 */
	private float[]									eqGains		= new float[3];

	private int										reverbLevel	= 0, echoLevel = 0, chorusLevel = 0, distortionLevel = 0, flangerLevel = 0;
	/**
	 * Exactly one entry is set by applyPreset; indices 1 to 15 carry settings, and any other index
	 * leaves flat EQ and no effects.
	 */
	private boolean[]								presetFlags	= new boolean[17];

	/**
	 * Set at once in audio mode, or by the video's onPrepared callback; play builds no streams
	 * until it is true.
	 */
	private boolean									prepared	= false;
	/**
	 * Marks a play call that has not finished starting, so onPrepared knows to call play again.
	 */
	private boolean									starting;
	/**
	 * Position in milliseconds where the next play starts; pause fills it and stop resets it to 0.
	 */
	private long									resumePosition=0;
	private boolean									stopRequested=false;
	private boolean									started=false;

	/**
	 * Cached length in whole seconds; 0 means not yet known, so it is computed again on the next
	 * call.
	 */
	private long									durationSeconds = 0;

	public KaraokeAudioPlayer()
	{
	}

	public KaraokeAudioPlayer(final boolean videoMode, final boolean secondaryFlag)
	{
		this.secondaryFlag = secondaryFlag;
		this.videoMode = videoMode;
		label = "";
	}

	/**
	 * Computes the length once and caches it. In audio mode the byte length of mainStream is
	 * converted by BASS and truncated, so 187.9 s becomes 187. In video mode the view's
	 * millisecond duration is divided by 1000. A zero length is recomputed each time, and any
	 * exception returns 0.
	 */
	public long getDuration()
	{
		try
		{
			if(durationSeconds == 0){
				if (!this.videoMode)
				{
					BASS.BASS_Init(-1, AppConfig.playSampleRate, 0);
	
					final File audioFile = new File(RecordingPaths.getTempAudioPath());
					File secondaryAudio = null;
					if (AppConfig.elapsedSeconds == 16 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					{
						secondaryAudio = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmptalent.wav");
					}

					final long lengthInBytes = BASS.BASS_ChannelGetLength(this.mainStream, BASS.BASS_POS_BYTE);
					durationSeconds = (long) BASS.BASS_ChannelBytes2Seconds(this.mainStream, lengthInBytes);
				}
				else
				{
					durationSeconds = videoView.getDuration() / 1000;
				}
			}
			return durationSeconds;

		}
		catch (final Exception e)
		{
		}
		return 0;
	}

	/**
	 * Formats the duration as mm:ss with two-digit padding: 187 s gives minutes 3 and seconds 7,
	 * so "03:07". Minutes are not capped, so 6000 s gives "100:00". In video mode the length is
	 * reread from the view on every call; in audio mode the cached value is reused. Any exception
	 * returns "00:00".
	 */
	public String formatDuration()
	{
		try
		{
			if (!this.videoMode)
			{
				if(durationSeconds == 0){
					BASS.BASS_Init(-1, AppConfig.playSampleRate, 0);

					final File audioFile = new File(RecordingPaths.getTempAudioPath());
					File secondaryAudio = null;
					if (AppConfig.elapsedSeconds == 16 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					{
						secondaryAudio = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmptalent.wav");
					}

					final long lengthInBytes = BASS.BASS_ChannelGetLength(this.mainStream, BASS.BASS_POS_BYTE);
					durationSeconds = (long) BASS.BASS_ChannelBytes2Seconds(this.mainStream, lengthInBytes);
				}
			}
			else
			{
				durationSeconds = videoView.getDuration() / 1000;
			}
			final long minutes = durationSeconds / 60;
			final long seconds = durationSeconds - (minutes * 60);

			String minutesStr = String.valueOf(minutes);
			String secondsStr = String.valueOf(seconds);
			if (minutes < 10)
			{
				minutesStr = "0" + String.valueOf(minutes);
			}
			if (seconds < 10)
			{
				secondsStr = "0" + String.valueOf(seconds);
			}
			final String duration = minutesStr + ":" + secondsStr;
			return duration;
		}
		catch (final Exception e)
		{
		}
		return "00:00";
	}

	/**
	 * Adds a leading slash if it is missing and appends extension only when the path has no dot
	 * anywhere, then prefixes the external storage root. For example, ("/rkmedia/rktmp", ".aac")
	 * becomes root + "/rkmedia/rktmp.aac".
	 */
	private static String buildStoragePath(final String relativePath, final String extension)
	{
		String adjustedPath;
        adjustedPath = relativePath.startsWith("/") ? relativePath : "/" + relativePath;
        final String extensionCorrectedPath = !adjustedPath.contains(".") ? adjustedPath + extension : adjustedPath;
        return Environment.getExternalStorageDirectory().getAbsolutePath() + extensionCorrectedPath;
	}

    /**
     * Clears resumePosition so the next play starts from the beginning. Unlike pause, it needs a
     * non-null button. If the video is playing it is stopped and seek(0) rewinds it, which also
     * repositions the BASS streams by the stored sync. Last, the mixer is stopped.
     */
    public final void stop(final Button playButton)
	{

		this.running = false;
		this.paused = true;
		this.resumePosition=0L;

		playButton.setText("\uf39b");

		try
		{
			if (this.videoView != null)
				if (this.videoView.isPlaying())
				{
					this.videoView.stopPlayback();
					seek(0);
				}
		}
		catch (final Exception e)
		{
		}
		BASS.BASS_ChannelStop(this.mixerStream);

	}

    /**
     * Saves the current position in milliseconds for the next play. In audio mode the BASS
     * position is truncated to whole seconds before scaling, so 12.7 s resumes at 12000 ms.
     * BASS_Pause pauses all output on the device, not only this mixer.
     */
    public final void pause(final Button playButton)
	{
		this.running = false;
		this.paused = true;

		long position;

		if (videoMode)
		{
			position=this.videoView.getCurrentPosition();
		}
		else{
			final long lengthInBytes = BASS.BASS_ChannelGetPosition(mainStream, BASS.BASS_POS_BYTE);
			final long lengthInSeconds = (long) BASS.BASS_ChannelBytes2Seconds(mainStream, lengthInBytes);
			position = lengthInSeconds*1000;
		}
		this.resumePosition = position;

		if (playButton != null)
		{
			playButton.setText("\uf39b");
		}

		try
		{
			if (this.videoView != null){
				if (this.videoView.isPlaying())
				{
					if (this.videoMode)
					{
						this.videoView.pause();
					}
				}
			}
		}
		catch (final Exception e)
		{
		}
		BASS.BASS_Pause();
	}

	/**
	 * Stops the video, then stops and resets the MediaPlayer kept from onPrepared. Errors there
	 * are ignored, since MediaPlayer.stop throws in some states. The player is then released and
	 * the UI references dropped; BASS streams are not touched.
	 */
	public void release()
	{
		if (this.videoView != null)
		{
			this.videoView.stopPlayback();
		}
		if (this.mediaPlayer != null)
		{
            final KaraokeAudioPlayer audioPlayer = this;
			try
			{
				audioPlayer.mediaPlayer.stop();
				audioPlayer.mediaPlayer.reset();
			}
			catch (final Exception e)
			{
			}
			audioPlayer.mediaPlayer.release();
			audioPlayer.mediaPlayer = null;
		}
		this.videoView = null;
		this.completionListener = null;
		this.playButton = null;
		this.timeView = null;
	}

    /**
     * Frees and reinitialises the BASS device, then decodes the recording into a tempo stream.
     * When the preset index in AppConfig.elapsedSeconds is 16, a wav file from rkmedia is decoded
     * instead. play passes false for isVideoMode, so the mixer plays to the device; export passes
     * true, so the mixer is decode-only and is read with BASS_ChannelGetData. tempStream is
     * created only when both AppConfig.isPaused and isPaused are true.
     */
    private void initStreams(final boolean isVideoMode, final boolean isPaused)
	{

		BASS.BASS_Free();

		BASS.BASS_Init(-1, AppConfig.playSampleRate, 0);

		File audioFile = new File(RecordingPaths.getTempAudioPath());
		if (AppConfig.elapsedSeconds == 16 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			audioFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmptalent.wav");
		}

		// Create Tempo Stream
		this.mainStream = BASS.BASS_StreamCreateFile(audioFile.getAbsolutePath(), 0, audioFile.length(), BASS.BASS_STREAM_DECODE);
		// Wrapping replaces the handle; with BASS_FX_FREESOURCE the decode stream is freed
		// together with the tempo stream.
		this.mainStream = BASS_FX.BASS_FX_TempoCreate(this.mainStream, (BASS_FX.BASS_FX_FREESOURCE | BASS.BASS_STREAM_DECODE));

		if (isVideoMode)
		{
			this.mixerStream = BASSmix.BASS_Mixer_StreamCreate(AppConfig.playSampleRate, 2, BASS.BASS_STREAM_DECODE);
		}
		else
		{
			this.mixerStream = BASSmix.BASS_Mixer_StreamCreate(AppConfig.playSampleRate, 2, 0);

		}

		if (AppConfig.isPaused && isPaused)
		{
			// A length of 0 tells BASS to use the file up to its end.
			this.tempStream = BASS.BASS_StreamCreateFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmptempaudio.mp4", 0, 0, BASS.BASS_STREAM_DECODE);
			this.tempStream = BASS_FX.BASS_FX_TempoCreate(this.tempStream, (BASS_FX.BASS_FX_FREESOURCE | BASS.BASS_STREAM_DECODE));
			BASS.BASS_ChannelSetAttribute(this.tempStream, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, 0);
			BASS.BASS_ChannelSetAttribute(this.tempStream, 65558, (float) 1);
		}
	}

    /**
     * Adds both streams to the mixer. The temp stream always starts at once, and the main stream
     * is delayed only when the offset is negative. For example, -0.3 delays main by 0.3 s, while
     * +0.3 adds it with no delay; seekToPosition later covers positive offsets by skipping ahead
     * in main.
     */
    private void applySync(final double syncInSeconds)
	{

		// Mover la grabación un poco
        double delay = 0;
        if (syncInSeconds < 0)
		{
            delay = syncInSeconds;
        }
        Log.d("Sincro", "Millis: " + this.syncMillis + "  Seconds: " + syncInSeconds);
		addChannelWithDelay(this.tempStream, 0);

		addChannelWithDelay(this.mainStream, delay);

	}

	/**
	 * Zero delay adds the channel directly. Otherwise the absolute delay is turned into bytes in
	 * the mixer's format and passed as the start offset, so the channel enters that far into the
	 * mix. At 44100 Hz, with this stereo 16-bit mixer, 0.5 s is 88200 bytes.
	 */
	private void addChannelWithDelay(final int stream, double delay)
	{
		if (delay == 0)
		{
			BASSmix.BASS_Mixer_StreamAddChannel(this.mixerStream, stream, BASS.BASS_STREAM_DECODE);
		}
		else
		{
			if (delay < 0)
			{
				delay = delay * -1;

			}
			Log.d("Sincro", "Seconds to Add: " + delay);
			final long delayInBytes = BASS.BASS_ChannelSeconds2Bytes(this.mixerStream, delay);
			BASSmix.BASS_Mixer_StreamAddChannelEx(mixerStream, stream, BASS.BASS_STREAM_DECODE, delayInBytes, 0);
		}
	}

    /**
     * Combines both sync inputs into seconds with the sign flipped. syncOffset 0.2 and syncMillis
     * 300 give -0.2 - 0.3 = -0.5, which applySync turns into a 0.5 s delay on the main stream.
     */
    private static double computeOffset(final float syncOffset, final long syncMillis) {
        final double offset = -syncOffset - syncMillis / 1000.0f;
        return offset;
    }



	/**
	 * Must run before play. It stores the UI references and the completion listener. In video mode
	 * it loads the temp video and leaves prepared false until onPrepared fires. In audio mode it
	 * hides the view behind a microphone background and is prepared at once.
	 */
	public void setup(final CustomVideoView videoView, final Button playButton, final TextView time, final MediaPlayer.OnCompletionListener onCompletionListener)
	{
		this.playButton = playButton;
		this.videoView = videoView;
		this.completionListener = onCompletionListener;
		this.timeView = time;

        final KaraokeAudioPlayer audioPlayer = this;
		if (this.videoMode)
		{
			videoView.setVideoPath(RecordingPaths.getTempVideoPath());
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
			{
				@Override
				public boolean onError(final MediaPlayer player, final int arg1, final int arg2)
				{
					audioPlayer.pause(audioPlayer.playButton);
					return false;
				}
			});
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{

				@Override
				public void onPrepared(final MediaPlayer player)
				{
					// Kept so that release can stop and free the player.
					audioPlayer.mediaPlayer = player;
					audioPlayer.prepared = true;
					audioPlayer.timeView.setText(audioPlayer.formatDuration());
					player.setOnCompletionListener(audioPlayer.completionListener);

					// If play came before the video was ready, starting is still true and running
					// still false, so this call goes through with the stored balance and sync.
					if(starting){
						audioPlayer.play(audioPlayer.balance,audioPlayer.syncOffset,audioPlayer.syncMillis);

					}else{
						// Create the video background from the frame at 10 ms
						final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
						retriever.setDataSource(App.getInstance().getApplicationContext(), Uri.parse(RecordingPaths.getTempVideoPath()));
						// OPTION_CLOSEST returns the frame nearest that time, even if it is not a
						// key frame.
						final Bitmap bitmap = retriever.getFrameAtTime(10 * 1000, MediaMetadataRetriever.OPTION_CLOSEST);

						final BitmapDrawable videoFrame = new BitmapDrawable(audioPlayer.videoView.getResources(), bitmap);

						// setBackground needs API 16; older devices get no preview frame.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						{
							audioPlayer.videoView.setBackground(videoFrame);
						}
					}
				}
			});
		}
		else
		{
			videoView.setBackgroundResource(R.drawable.mic1);
			videoView.setVisibility(View.INVISIBLE);
			this.prepared = true;
		}

	}

    /**
     * Stores its arguments first so a retry from onPrepared reuses them. Nothing starts unless
     * running is false and prepared is true. If the player is not yet prepared, only starting is
     * set.
     */
    public final void play(final float balance, float syncOffset, long syncMillis)
	{
		Log.e("Sincro", String.valueOf(syncMillis));
		this.started=true;
		this.syncOffset=syncOffset;
		this.balance=balance;
		this.syncMillis=syncMillis;

		if (!this.running)
		{
			starting=true;
			if (this.prepared)
			{
				if (!this.running)
				{
					// Saved so that later seek calls apply the same sync.
					this.syncSeconds = computeOffset(syncOffset, syncMillis);
					this.initStreams(false, true);
					applySync(syncSeconds);

					if (AppConfig.isPaused)
					{
						// Volume and effects are applied to the new handles created just above;
						// the old ones were freed by BASS_Free.
						applyVolume(balance, tempStream, mainStream);
						applyPreset(AppConfig.elapsedSeconds);
					}

					// Both streams are positioned before the mixer starts, so playback resumes at
					// resumePosition.
					seekToPosition(this.resumePosition,syncSeconds);

					BASS.BASS_ChannelPlay(this.mixerStream, true);

					if (this.videoMode)
					{
						this.videoView.start();
					}
					else
					{
						// In audio mode a thread spins until the main stream reports playing,
						// marks running, then spins until the stream stops or stop or pause clears
						// running.
						final Thread channelStarter = new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								do
								{

								} while (BASS.BASS_ChannelIsActive(mainStream) != BASS.BASS_ACTIVE_PLAYING);
								running = true;

								do
								{
									// Keep in this loop while the audio is still playing
								} while (BASS.BASS_ChannelIsActive(mainStream) == BASS.BASS_ACTIVE_PLAYING && running);

								durationSeconds = getDuration();
								// Both values are truncated seconds, so stopping at 187.2 s of a
								// 187.9 s track counts as complete, while a pause at 120 s does
								// not. The listener runs on this background thread and gets a null
								// player.
								if (getPosition() >= durationSeconds){
									if (completionListener != null)
									{
										completionListener.onCompletion(null);
									}
								}
								running = false;

							}
						});

						channelStarter.start();
					}
					// The text is left empty while playing; stop and pause put the play glyph
					// back.
					this.playButton.setText("");
					starting=false;
				}
			}
			// In video mode no watcher thread exists, so this is the only place play sets running.
			if (BASS.BASS_ChannelIsActive(this.mainStream) == BASS.BASS_ACTIVE_PLAYING)
			{
				this.running = true;
			}
		}
	}


	/**
	 * seekPosition is divided by 1000, so it is read as milliseconds. Only a positive sync counts;
	 * it skips the main stream ahead. With 12000 ms and sync 0.4, main goes to 12.4 s and temp to
	 * 12.0 s. In video mode with AppConfig.isPaused, the video and resumePosition go to 12400 ms.
	 */
	private void seekToPosition(final double seekPosition, final double syncMillis)
	{


		double positionInSecs = seekPosition / 1000;

		final double syncInSeconds = (syncMillis > 0 ? syncMillis : 0);
		if (this.videoView != null)
		{
			if (this.videoMode)
			{
				if (AppConfig.isPaused)
				{
					// In video mode with the paused flag, the sync value in seconds is converted
					// to milliseconds and added to the millisecond position, so 0.5 s shifts the
					// video by 500 ms.
					this.resumePosition = (long)(seekPosition+syncInSeconds*1000);
					this.videoView.seekTo((int) (seekPosition + syncInSeconds*1000));

				}else{
					this.resumePosition =  (long)seekPosition;
					this.videoView.seekTo((int) seekPosition);
				}

			}
		}
		// The temp stream is a mixer source, so it is moved through the mixer's position call.
		if (AppConfig.isPaused)
		{
			final long tempLength = BASS.BASS_ChannelSeconds2Bytes(tempStream, positionInSecs);
			BASSmix.BASS_Mixer_ChannelSetPosition(this.tempStream, tempLength, BASS.BASS_POS_BYTE);
		}

		final long mainLength = BASS.BASS_ChannelSeconds2Bytes(this.mainStream, positionInSecs + Math.abs(syncInSeconds));
		BASS.BASS_ChannelSetPosition(this.mainStream, mainLength, BASS.BASS_POS_BYTE);

	}

    /**
     * Passes its argument on as the millisecond position for seekToPosition, together with the
     * stored syncSeconds.
     */
    public final void seek(final double seconds)
	{

		seekToPosition(seconds,syncSeconds);
	}

    /**
     * Renders the mix offline. BASS output and the video are stopped, the chain is rebuilt with a
     * decode-only mixer, and mixer data is read in chunks and encoded to rktmp.aac. The AAC is
     * then muxed into an MP4 at RecordingPaths.getTempFilePath(). Karaoke types 5 and 6 get no
     * temp stream. FileNotFoundException is swallowed and other IOExceptions are only printed, so
     * callers get no failure signal.
     */
    public final void exportRecording(final LoadingDialog dialog, final float balance, final float syncOffset, final long syncMillis)
	{

		if (App.getInstance().loadKaraokeInfo().getKaraokeType() != 5 && App.getInstance().loadKaraokeInfo().getKaraokeType() != 6
				&& App.getInstance().loadKaraokeInfo().getKaraokeType() != 1)
		{
			App.getInstance().loadKaraokeInfo().getKaraokeType();
		}

		BASS.BASS_Stop();

		if (this.videoView != null)
		{
			this.videoView.stopPlayback();
		}

		final double syncInSeconds = computeOffset(syncOffset, syncMillis);

		try
		{
			boolean tempAudioMode=true;
			if(App.getInstance().loadKaraokeInfo().getKaraokeType() == 5 || App.getInstance().loadKaraokeInfo().getKaraokeType() == 6){
				tempAudioMode=false;
			}
			initStreams(true, tempAudioMode);
			applySync(syncInSeconds);

			if (AppConfig.isPaused)
			{
				this.applyVolume(balance, tempStream, mainStream);
				this.applyPreset(AppConfig.elapsedSeconds);

			}

			// A positive sync is applied by starting the main stream that far in, for example 0.4
			// s. A negative one was already turned into a mixer delay by applySync.
			if (syncInSeconds > 0)
			{
				seekToPosition(0, syncInSeconds);
			}

				File file;
				final File audioFileAAC = new File(buildStoragePath("/rkmedia/rktmp", ".aac"));

					// Removes any earlier output, since both encoders write to this same path.
					audioFileAAC.delete();

				final long songLength = BASS.BASS_ChannelGetLength(mainStream, BASS.BASS_POS_BYTE);
				// Each read asks for 4096 bytes, so only the start of this buffer is filled.
				final ByteBuffer buffer = ByteBuffer.allocate(131072);
				int read = 1;
				com.todoroo.aacenc.AACEncoder aacEncoder = null;
				AacEncoder encoder = null;
				// API 18 and later use the app's AacEncoder; older devices use the native
				// AACEncoder.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
				{

					encoder = new AacEncoder();
					encoder.start(AppConfig.playSampleRate, buildStoragePath("/rkmedia/rktmp", ".aac"));

				}
				else
				{
					aacEncoder = new AACEncoder();
					aacEncoder.init(64000, 2, AppConfig.playSampleRate, 16, buildStoragePath("/rkmedia/rktmp", ".aac"));
				}
				// Stops when the main stream is no longer active or a read returns 0 or -1.
				while (BASS.BASS_ChannelIsActive(mainStream) == BASS.BASS_ACTIVE_PLAYING && read > 0)
				{
					read = BASS.BASS_ChannelGetData(mixerStream, buffer, 4096);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
					{
						encoder.encode(buffer.array(), read);

					}
					else
					{
						// This encoder receives an array with no length, so only the bytes that
						// were read are copied and passed to it.
						aacEncoder.encode(Arrays.copyOf(buffer.array(), Math.max(read, 0)));

						// Progress is main stream position * 100 / total length, for example
						// 2,000,000 of 8,000,000 bytes gives 25. The dialog is updated only on
						// this pre-API-18 path.
						final long value1 = (Long.valueOf(BASS.BASS_ChannelGetPosition(mainStream, BASS.BASS_POS_BYTE))).longValue();
						final int test = (int) ((value1 * 100) / songLength);
						dialog.setProgress(test);
					}

				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
				{
					AacEncoder.noOp();
				}
				else
				{
					aacEncoder.uninit();
				}

				// Releases every BASS stream before muxing, so the handle fields are stale after
				// export.
				BASS.BASS_Free();

				Movie movie = new Movie();

				if (this.videoMode)
				{
					// The temp video is parsed, then every track whose handler starts with "soun"
					// (the MP4 audio handler type) is dropped. The rest are wrapped in
					// AppendTrack, and the new AAC track is added in their place.
					movie = MovieCreator.build(new FileInputStream(RecordingPaths.getTempVideoPath()).getChannel());

					final List<Track> trackList = movie.getTracks();
					movie.setTracks(new LinkedList<Track>());
					// remove all current audio tracks
					for (final Track track : trackList)
					{
						if (!track.getHandler().startsWith("soun"))
						{
							movie.addTrack(new AppendTrack(track));
						}
					}
					AACTrackImpl aacTrack = null;
					// The same file the encoders wrote through buildStoragePath.
					file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp.aac");
					aacTrack = new AACTrackImpl(new FileInputStream(file));
					movie.addTrack(aacTrack);
				}
				else
				{
					file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp.aac");
					movie.addTrack(new AACTrackImpl(new FileInputStream(file)));
				}

				// Builds the whole MP4 box tree in memory before anything is written.
				final IsoFile mp4file = new DefaultMp4Builder().build(movie);

				if (this.videoMode)
				{
					final double[] identityMatrix = {1.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 1.0};
				}

				file = new File(RecordingPaths.getTempFilePath());
				// An existing output file is removed before the new MP4 is written.
				if (file.exists())
				{
					file.delete();
				}

				final FileOutputStream stream = new FileOutputStream(RecordingPaths.getTempFilePath());
				final FileChannel fc = stream.getChannel();
				// Writes the box tree to the file channel.
				mp4file.getBox(fc);
				stream.close();
		}
		catch (final FileNotFoundException f)
		{
		}
		catch (final IOException e)
		{

			e.printStackTrace();
		}
	}

	/**
	 * Deletes rktmp.wav, the rktmptempaudio.mp4 used by the temp stream, rktmp.pcm and rktmp.mp4
	 * under rkmedia; rktmp.aac is kept. Failed deletes and missing files are ignored.
	 */
	public static void deleteTempFiles()
	{
		// remover archivos temporales
		File tempFile = null;
		String filePath = "/rkmedia/rktmp";

		tempFile = new File(buildStoragePath(filePath, ".wav"));
		tempFile.delete();

		tempFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmptempaudio.mp4");
		tempFile.delete();

		tempFile = new File(buildStoragePath(filePath, ".pcm"));
		tempFile.delete();

		tempFile = new File(buildStoragePath(filePath, ".mp4"));
		tempFile.delete();
	}

    /**
     * which must be 0 to 16, or the flags are cleared and an ArrayIndexOutOfBoundsException
     * follows. The index is stored in AppConfig.elapsedSeconds, which initStreams also reads.
     * Effects change only when AppConfig.isPaused is set. Then every effect on mainStream is
     * removed, levels and gains are zeroed, the chosen preset's values are set, the three EQ bands
     * are added back, and each effect with level above 0 is created.
     */
    public final void applyPreset(final int which)
	{

		for (int n = 0; n < this.presetFlags.length; n++)
		{
			this.presetFlags[n] = false;
		}
		this.presetFlags[which] = true;
		AppConfig.elapsedSeconds = which;

		if (AppConfig.isPaused)
		{
			final int mStream = mainStream;
			this.reverbLevel = 0;
			this.echoLevel = 0;
			this.flangerLevel = 0;
			this.distortionLevel = 0;
			this.chorusLevel = 0;
			this.eqGains[0] = (float) 0;
			this.eqGains[1] = (float) 0;
			this.eqGains[2] = (float) 0;

			BASS.BASS_ChannelRemoveFX(mStream, this.echoFx);
			BASS.BASS_ChannelRemoveFX(mStream, this.reverbFx);
			BASS.BASS_ChannelRemoveFX(mStream, this.chorusFx);
			BASS.BASS_ChannelRemoveFX(mStream, this.distortionFx);
			BASS.BASS_ChannelRemoveFX(mStream, this.flangerFx);
			BASS.BASS_ChannelRemoveFX(mStream, this.eqFx[0]);
			BASS.BASS_ChannelRemoveFX(mStream, this.eqFx[1]);
			BASS.BASS_ChannelRemoveFX(mStream, this.eqFx[2]);

			this.echoFx = 0;
			this.reverbFx = 0;
			this.chorusFx = 0;
			this.distortionFx = 0;
			this.flangerFx = 0;

			// Sin preset
			if (this.presetFlags[1])
			{
				this.reverbLevel = 1;
			}

			// Oficina
			if (this.presetFlags[2])
			{
				this.eqGains[0] = (float) -8;
				this.eqGains[1] = (float) -5;
				this.eqGains[2] = (float) 5;
				this.reverbLevel = 3;
				this.echoLevel = 1;
			}

			// Shopping center
			if (this.presetFlags[3])
			{
				this.eqGains[0] = (float) -5;
				this.eqGains[1] = (float) -5;
				this.eqGains[2] = (float) 5;
				this.reverbLevel = 3;
				this.echoLevel = 2;
			}

			// Estacion
			if (this.presetFlags[4])
			{
				this.eqGains[0] = (float) 5;
				this.eqGains[1] = (float) 5;
				this.eqGains[2] = (float) 5;
				this.reverbLevel = 3;
			}

			// Cueva
			if (this.presetFlags[5])
			{
				this.eqGains[0] = (float) 0;
				this.eqGains[1] = (float) 0;
				this.eqGains[2] = (float) 0;
				this.reverbLevel = 2;
				this.echoLevel = 1;
			}

			// playa
			if (this.presetFlags[6])
			{
				this.eqGains[0] = (float) 0;
				this.eqGains[1] = (float) 0;
				this.eqGains[2] = (float) 0;
				this.reverbLevel = 2;
				this.chorusLevel = 3;
			}

			// Ducha
			if (this.presetFlags[7])
			{
				this.eqGains[0] = (float) 0;
				this.eqGains[1] = (float) 0;
				this.eqGains[2] = (float) 0;
				this.reverbLevel = 1;
				this.echoLevel = 2;
			}

			// Robótico
			if (this.presetFlags[8])
			{
				this.eqGains[0] = (float) 5;
				this.eqGains[1] = (float) 5;
				this.eqGains[2] = (float) 0;
			}

			// Animado
			if (this.presetFlags[9])
			{
				this.eqGains[0] = (float) 0;
				this.eqGains[1] = (float) 0;
				this.eqGains[2] = (float) -5;
				this.flangerLevel = 1;

			}

			// Alien
			if (this.presetFlags[10])
			{
				this.eqGains[0] = (float) 0;
				this.eqGains[1] = (float) 0;
				this.eqGains[2] = (float) 0;
				this.flangerLevel = 2;
				this.echoLevel = 2;
			}

			// Vampiro
			if (this.presetFlags[11])
			{
				this.eqGains[0] = (float) 0;
				this.eqGains[1] = (float) 0;
				this.eqGains[2] = (float) 0;
				this.flangerLevel = 3;
				this.echoLevel = 0;
			}

			// Pitch is reset to 0 semitones every time, so only presets 12 (+8) and 13 (-5) leave
			// it shifted.
			float tempodB = (float) 0;
			BASS.BASS_ErrorGetCode();
			BASS.BASS_ChannelSetAttribute(mStream, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, tempodB);

			// Niño
			if (this.presetFlags[12])
			{
				tempodB = (float) 8;
				BASS.BASS_ErrorGetCode();
				BASS.BASS_ChannelSetAttribute(mStream, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, tempodB);
				BASS.BASS_ChannelSetAttribute(mStream, 65558, (float) 1);
				BASS.BASS_ErrorGetCode();
			}

			// Hombre mayor
			if (this.presetFlags[13])
			{
				tempodB = (float) -5;
				BASS.BASS_ErrorGetCode();
				BASS.BASS_ChannelSetAttribute(mStream, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, tempodB);
				BASS.BASS_ChannelSetAttribute(mStream, 65558, (float) 1);
				BASS.BASS_ErrorGetCode();
			}

			// Baño
			if (this.presetFlags[14])
			{
				this.eqGains[0] = (float) 0;
				this.eqGains[1] = (float) 0;
				this.eqGains[2] = (float) 0;
				this.flangerLevel = 0;
				this.echoLevel = 3;
			}

			// Nocturno
			if (this.presetFlags[15])
			{
				this.eqGains[0] = (float) 0;
				this.eqGains[1] = (float) 0;
				this.eqGains[2] = (float) 0;
				this.reverbLevel = 2;
				this.echoLevel = 0;
			}

			// Activate FX
			this.eqFx[0] = BASS.BASS_ChannelSetFX(mStream, BASS.BASS_FX_DX8_PARAMEQ, 0);
			this.eqFx[1] = BASS.BASS_ChannelSetFX(mStream, BASS.BASS_FX_DX8_PARAMEQ, 0);
			this.eqFx[2] = BASS.BASS_ChannelSetFX(mStream, BASS.BASS_FX_DX8_PARAMEQ, 0);

			// One parameter object is reused for all three bands, so each field is set again
			// before each call.
			final BASS.BASS_DX8_PARAMEQ p = new BASS.BASS_DX8_PARAMEQ();
			p.fGain = this.eqGains[0];
			p.fBandwidth = 20f;
			p.fCenter = 400;
			BASS.BASS_FXSetParameters(this.eqFx[0], p);

			p.fBandwidth = 25f;
			p.fCenter = 16000;
			p.fGain = this.eqGains[1];
			BASS.BASS_FXSetParameters(this.eqFx[1], p);

			p.fBandwidth = 12;
			p.fCenter = 34000;
			p.fGain = this.eqGains[2];
			BASS.BASS_FXSetParameters(this.eqFx[2], p);

			// Math.log is the natural logarithm, so the reverb mix is about -15.97 at level 1
			// (20·ln 0.45), -8.62 at level 2 (20·ln 0.65) and -4.46 at level 3 or above (20·ln
			// 0.8).
			if (this.reverbLevel > 0)
			{
				this.reverbFx = BASS.BASS_ChannelSetFX(mStream, BASS.BASS_FX_DX8_REVERB, 1);
				final BASS.BASS_DX8_REVERB r = new BASS.BASS_DX8_REVERB();
				BASS.BASS_FXGetParameters(this.reverbFx, r);
				if (this.reverbLevel == 1)
				{
					if (AppConfig.isPaused)
					{
						r.fReverbMix = (float) Math.log(0.45) * 20f;
					}
					else
					{
						r.fReverbMix = (float) Math.log(0.45) * 20f;
					}
				}
				else if (this.reverbLevel == 2)
				{
					if (AppConfig.isPaused)
					{
						r.fReverbMix = (float) Math.log(0.65) * 20f;
					}
					else
					{
						r.fReverbMix = (float) Math.log(0.65) * 20f;
					}
				}
				else
				{
					if (AppConfig.isPaused)
					{
						r.fReverbMix = (float) Math.log(0.8) * 20f;
					}
					else
					{
						r.fReverbMix = (float) Math.log(0.8) * 20f;
					}
				}

				BASS.BASS_FXSetParameters(this.reverbFx, r);
			}
			else
			{
				BASS.BASS_ChannelRemoveFX(mStream, BASS.BASS_FX_DX8_REVERB);
			}

			// Echo uses a 100 ms delay on both sides; feedback and wet mix rise from 7/10 at level
			// 1 to 12/15 at level 2 and 19/20 at level 3 or above.
			if (this.echoLevel > 0)
			{
				this.echoFx = BASS.BASS_ChannelSetFX(mStream, BASS.BASS_FX_DX8_ECHO, 1);
				final BASS.BASS_DX8_ECHO e = new BASS.BASS_DX8_ECHO();
				BASS.BASS_FXGetParameters(this.echoFx, e);
				e.fLeftDelay = 100f;
				e.fRightDelay = 100f;

				if (this.echoLevel == 1)
				{
					if (AppConfig.isPaused)
					{
						e.fFeedback = 7f;
						e.fWetDryMix = 10f;
					}
					else
					{
						e.fFeedback = 7f;
						e.fWetDryMix = 10f;
					}
				}
				else if (this.echoLevel == 2)
				{
					if (AppConfig.isPaused)
					{
						e.fFeedback = 12f;
						e.fWetDryMix = 15f;
					}
					else
					{
						e.fFeedback = 12f;
						e.fWetDryMix = 15f;
					}
				}
				else
				{
					if (AppConfig.isPaused)
					{
						e.fFeedback = 19f;
						e.fWetDryMix = 20f;
					}
					else
					{
						e.fFeedback = 19f;
						e.fWetDryMix = 20f;
					}
				}

				BASS.BASS_FXSetParameters(this.echoFx, e);
			}

			// Chorus keeps the same depth, rate and delay; wet mix and feedback rise from 35/25 at
			// level 1 to 42/30 and 50/35. Only preset 6 sets a chorus level, namely 3.
			if (this.chorusLevel > 0)
			{
				this.chorusFx = BASS.BASS_ChannelSetFX(mStream, BASS.BASS_FX_DX8_CHORUS, 1);
				final BASS.BASS_DX8_CHORUS c = new BASS.BASS_DX8_CHORUS();
				BASS.BASS_FXGetParameters(this.chorusFx, c);
				if (this.chorusLevel == 1)
				{
					if (AppConfig.isPaused)
					{
						c.fWetDryMix = 35f;
						c.fDepth = 21f;
						c.fFeedback = 25f;
						c.fFrequency = 1.6f;
						c.fDelay = 16f;
					}
					else
					{
						c.fWetDryMix = 35f;
						c.fDepth = 21f;
						c.fFeedback = 25f;
						c.fFrequency = 1.6f;
						c.fDelay = 16f;
					}
				}
				else if (this.chorusLevel == 2)
				{
					if (AppConfig.isPaused)
					{
						c.fWetDryMix = 42f;
						c.fDepth = 21f;
						c.fFeedback = 30f;
						c.fFrequency = 1.6f;
						c.fDelay = 16f;
					}
					else
					{
						c.fWetDryMix = 42f;
						c.fDepth = 21f;
						c.fFeedback = 30f;
						c.fFrequency = 1.6f;
						c.fDelay = 16f;
					}
				}
				else
				{
					if (AppConfig.isPaused)
					{
						c.fWetDryMix = 50f;
						c.fDepth = 21f;
						c.fFeedback = 35f;
						c.fFrequency = 1.6f;
						c.fDelay = 16f;
					}
					else
					{
						c.fWetDryMix = 50f;
						c.fDepth = 21f;
						c.fFeedback = 35f;
						c.fFrequency = 1.6f;
						c.fDelay = 16f;
					}
				}

				BASS.BASS_FXSetParameters(this.chorusFx, c);
			}

			// Distortion varies only the edge value: 5.5, 7.5 or 10 for levels 1, 2 and 3 or
			// above.
			if (this.distortionLevel > 0)
			{
				this.distortionFx = BASS.BASS_ChannelSetFX(mStream, BASS.BASS_FX_DX8_DISTORTION, 1);
				final BASS.BASS_DX8_DISTORTION d = new BASS.BASS_DX8_DISTORTION();
				BASS.BASS_FXGetParameters(this.distortionFx, d);
				if (this.distortionLevel == 1)
				{
					if (AppConfig.isPaused)
					{
						d.fGain = 0;
						d.fEdge = 5.5f;
						d.fPostEQBandwidth = 8000f;
						d.fPostEQCenterFrequency = 9400f;
						d.fPreLowpassCutoff = 10000f;
					}
					else
					{
						d.fGain = 0;
						d.fEdge = 5.5f;
						d.fPostEQBandwidth = 8000f;
						d.fPostEQCenterFrequency = 9400f;
						d.fPreLowpassCutoff = 10000f;
					}
				}
				else if (this.distortionLevel == 2)
				{
					if (AppConfig.isPaused)
					{
						d.fGain = 0;
						d.fEdge = 7.5f;
						d.fPostEQBandwidth = 8000f;
						d.fPostEQCenterFrequency = 9400f;
						d.fPreLowpassCutoff = 10000f;
					}
					else
					{
						d.fGain = 0;
						d.fEdge = 7.5f;
						d.fPostEQBandwidth = 8000f;
						d.fPostEQCenterFrequency = 9400f;
						d.fPreLowpassCutoff = 10000f;
					}
				}
				else
				{
					if (AppConfig.isPaused)
					{
						d.fGain = 0;
						d.fEdge = 10f;
						d.fPostEQBandwidth = 8000f;
						d.fPostEQCenterFrequency = 9400f;
						d.fPreLowpassCutoff = 10000f;
					}
					else
					{
						d.fGain = 0;
						d.fEdge = 10f;
						d.fPostEQBandwidth = 8000f;
						d.fPostEQCenterFrequency = 9400f;
						d.fPreLowpassCutoff = 10000f;
					}
				}

				BASS.BASS_FXSetParameters(this.distortionFx, d);
			}

			// Flanger varies only its rate: 0.8, 4.5 or 8 Hz for levels 1, 2 and 3 or above.
			if (this.flangerLevel > 0)
			{
				this.flangerFx = BASS.BASS_ChannelSetFX(mStream, BASS.BASS_FX_DX8_FLANGER, 1);
				final BASS.BASS_DX8_FLANGER f = new BASS.BASS_DX8_FLANGER();
				BASS.BASS_FXGetParameters(this.flangerFx, f);
				if (this.flangerLevel == 1)
				{
					if (AppConfig.isPaused)
					{
						f.fWetDryMix = 50f;
						f.fDepth = 100f;
						f.fFeedback = -50;
						f.fFrequency = 0.8f;
						f.fDelay = 2f;
					}
					else
					{
						f.fWetDryMix = 50f;
						f.fDepth = 100f;
						f.fFeedback = -50;
						f.fFrequency = 0.8f;
						f.fDelay = 2f;
					}
				}
				else if (this.flangerLevel == 2)
				{
					if (AppConfig.isPaused)
					{
						f.fWetDryMix = 50f;
						f.fDepth = 100f;
						f.fFeedback = -50;
						f.fFrequency = 4.5f;
						f.fDelay = 2f;
					}
					else
					{
						f.fWetDryMix = 50f;
						f.fDepth = 100f;
						f.fFeedback = -50;
						f.fFrequency = 4.5f;
						f.fDelay = 2f;
					}
				}
				else
				{
					if (AppConfig.isPaused)
					{
						f.fWetDryMix = 50f;
						f.fDepth = 100f;
						f.fFeedback = -50;
						f.fFrequency = 8f;
						f.fDelay = 2f;
					}
					else
					{
						f.fWetDryMix = 50f;
						f.fDepth = 100f;
						f.fFeedback = -50;
						f.fFrequency = 8f;
						f.fDelay = 2f;
					}
				}

				BASS.BASS_FXSetParameters(this.flangerFx, f);
			}

		}
	}

	/**
	 * balance is read as 0 to 100. For types 5 and 6 only the main volume is set, falling linearly
	 * from 6 at 0 to 0 at 100 (50 gives 3). Otherwise the temp stream starts at 0.5 and main at 1,
	 * or 2 under AppConfig.isPaused. Above the midpoint, main drops by four times the excess, so
	 * 75 with isPaused gives 2 - 1 = 1. Below it, temp drops by the shortfall, so 25 gives 0.25.
	 */
	private static void applyVolume(float balance, int tempStream, int mainStream)
	{
		final boolean aac = App.getInstance().loadKaraokeInfo().getKaraokeType() == 5 || App.getInstance().loadKaraokeInfo().getKaraokeType() == 6;

		if (aac)
		{
			balance = (float) 6 - ((float) balance / 100 * 6);
			BASS.BASS_ChannelSetAttribute(mainStream, BASS.BASS_ATTRIB_VOL, balance);
		}
		else
		{
			balance = (float) balance / 100;
			float tempBalance = (float) 0.5;
			float recordBalance = (float) 1;
			if (AppConfig.isPaused)
			{
				recordBalance = (float) 2;
			}
			if (balance > 0.5)
			{
				final float moreBalance = balance - (float) 0.5;
				recordBalance = recordBalance - (moreBalance * 4);
			}
			else if (balance < (float) 0.5)
			{
				final float moreBalance = (float) 1 - balance;
				tempBalance = tempBalance - (moreBalance - (float) 0.5);
			}
			BASS.BASS_ChannelSetAttribute(tempStream, BASS.BASS_ATTRIB_VOL, tempBalance);
			BASS.BASS_ChannelSetAttribute(mainStream, BASS.BASS_ATTRIB_VOL, recordBalance);
		}
	}

	/**
	 * Acts on the current handles, using the karaoke type and AppConfig.isPaused at the time of
	 * the call.
	 */
	public void setVolume(float balance)
    {
        applyVolume(balance, tempStream, mainStream);
    }

	/**
	 * Returns whole seconds, truncated, from the video view in video mode or from the main stream
	 * in audio mode.
	 */
	public long getPosition(){
		long position;
		if(this.videoMode){
			position = (this.videoView.getCurrentPosition()/1000);
		}else{
			long timeInBytes = BASS.BASS_ChannelGetPosition(this.mainStream, BASS.BASS_POS_BYTE);
			position=(long)BASS.BASS_ChannelBytes2Seconds(this.mainStream,timeInBytes);
		}
		return position;

	}

	public void setStopRequested(final boolean stopRequested) {
		this.stopRequested = stopRequested;
	}
}
