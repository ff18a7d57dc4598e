package com.telmenia.redkaraoke.singrecord.mediaRecorder.filters;

import android.os.Environment;
import android.util.Log;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.player.PendingFrameSource;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.player.VideoPlayer;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.pipeline.gl.program.GlRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

/**
 * This media effect downloads a video file from a URL specified with setSourceUrl()
 * and then plays it. The video frames are rendered as an overlay. Before the video
 * can be played, it must be downloaded.
 */
public final class DownloadableVideoEffect extends OverlayEffectBase implements PendingFrameSource {

    /**
     * Download an MP4 file to this directory
     */
    private static String videoDir2 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/videoEffects/";
    /**
     * Append this extension to the effect name to find the MP4 file
     */
    private static String videoExtension2 = ".mp4";

    /**
     * The download has not started yet
     */
    private boolean downloadPending = true;
    /**
     * The download was started
     */
    private boolean downloadStarted = false;
    /**
     * Directory named after the effect
     */
    private File effectDir;
    /**
     * The URL to download, provided by calling setSourceUrl()
     */
    private String sourceUrl;
    /**
     * The local file copy (or the target file for the download if it is not finished yet);
     * the file name is the effect name with the .mp4 extension.
     */
    private File videoFile;
    /**
     * This object is used to play the video file
     */
    private VideoPlayer player;
    /**
     * Latest frame received from the video player thread
     */
    private ByteBuffer pendingFrame;

    public DownloadableVideoEffect(GlRenderer glRenderer) {
        super(glRenderer);
        // The local file is named after the effect, so effects with the same name share one
        // download path.
        videoFile = new File(videoDir2, getVideoFileName());
        effectDir = new File(videoDir2 + "/" + getEffectName() + "/");
    }

    @Override
    protected final void isPhoneLayout() {
        // This runs on every overlay pass. The flag limits each instance to one download thread,
        // and an existing file skips the download entirely.
        if (!videoFile.exists() && !downloadStarted) {
            downloadStarted = true;
            // Ready stays true while the download runs. It is reset below when the thread ends,
            // whether or not the download succeeded.
            setReady(true);
            if (playerListener != null){
                playerListener.onChanged();
            }
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        downloadPending = false;
                        File root = new File(videoDir2);
                        root.mkdirs();

                        // sourceUrl must have been set through setSourceUrl() before the first
                        // overlay pass.
                        URL url = new URL(sourceUrl);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setDoOutput(false);

                        // connect to source
                        urlConnection.connect();
                        //create a new file, to save the downloaded file
                        File file = new File(root, getVideoFileName());
                        FileOutputStream fileOutput = new FileOutputStream(file);
                        InputStream inputStream = urlConnection.getInputStream();
                        byte[] buffer = new byte[1024];
                        int bufferLength = 0;
                        //Read bytes into a buffer
                        while ((bufferLength = inputStream.read(buffer)) > 0) {
                            fileOutput.write(buffer, 0, bufferLength);
                        }
                        //Close the output stream
                        fileOutput.close();
                        //Set the field value once the whole download succeeded
                        videoFile = new File(videoDir2, getVideoFileName());
                    } catch (IOException e) {
                        // After an I/O error the partial file is deleted, so a later instance
                        // downloads it again, and the thread falls through to the finish
                        // notification below.
                        Log.d("Error....", e.toString());
                        new File(videoDir2, getVideoFileName()).delete();
                    }
                    setReady(false);
                    if (playerListener != null){
                        playerListener.onInvalidated();
                    }
                }
            }).start();
        }
    }

    @Override
    protected final void play() {
        // A player is created only once the file exists locally, and only one at a time; until
        // then no frames are produced.
        if (videoFile.exists() && player == null) {
            // We have a local file copy. Play it;
            // the player hands new frames back through setPendingFrame().
            player = new VideoPlayer (this, videoFile.getPath(), width, height);
            new Thread(player).start();
        }
        // The frame is never cleared, so the same buffer is uploaded again on each pass until the
        // player thread supplies a newer one.
        if (pendingFrame != null) {
            setReady(false);
            // If we got a frame, send it to the overlay effect base
            uploadFrame(pendingFrame);
        }
    }

    @Override
    protected final void finalize() {
    }

    private String getVideoFileName() {
        return getEffectName() + videoExtension2;
    }

    @Override
    public final void setReversed(boolean value) {
        // Turning reversal off stops and drops the player, so a later play() with the file present
        // starts a fresh one.
        if (!value && player != null) {
            player.stop();
            player = null;
        }
        super.setReversed(value);
    }

    public final void setSourceUrl(String url) {
        sourceUrl = url;
    }

    @Override
    public final void setPendingFrame(ByteBuffer pendingFrame) {
        // Called from the player thread. Only the latest frame is kept; earlier ones are
        // overwritten.
        this.pendingFrame = pendingFrame;
    }

}
