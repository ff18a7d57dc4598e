package com.telmenia.redkaraoke.singrecord.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;

/**
 * The volume meter of the player screens (views fullVumeter, volumeBar, textVolume): a bar that
 * shows and sets the music volume, and the play time. getState() is 1 while it runs, 0 when
 * stopped or paused.
 */
public class VuMeter {
    private final AudioManager audioManager;
    private View panel;
    private SeekBar volumeBar;
    private TextView timeText;
    private int state;

    /**
     * Only the audio service is fetched here. init(), or start(Activity), must run before any view
     * method, because panel, volumeBar and timeText stay null until then.
     */
    public VuMeter(Activity activity) {
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    }

    public void init(Activity activity) {
        panel = activity.findViewById(R.id.fullVumeter);
        volumeBar = (SeekBar) activity.findViewById(R.id.volumeBar);
        timeText = (TextView) activity.findViewById(R.id.textVolume);
        // The bar's range is the music stream's own volume steps, so progress maps to a stream
        // volume without scaling.
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        syncVolume(activity);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from syncVolume also fires this callback. The fromUser check keeps
                // that call from writing the volume back.
                if (fromUser) {
                    // Flags 0 sets the volume without showing the system volume panel.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void start() {
        state = 1;
    }

    public void start(Activity activity) {
        init(activity);
        start();
    }

    public void stop() {
        state = 0;
    }

    public void pause() {
        state = 0;
        hide();
    }

    public void resume() {
        state = 1;
        show();
    }

    public int getState() {
        return state;
    }

    public void reset() {
        updateTimes(0, 0);
    }

    public void show() {
        panel.setVisibility(View.VISIBLE);
    }

    public void hide() {
        panel.setVisibility(View.GONE);
    }

    public void applyColors(Activity activity) {
        volumeBar.getProgressDrawable().setColorFilter(activity.getResources().getColor(R.color.redkar), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Times in milliseconds.
     */
    public void updateTimes(int time, int duration) {
        // Minutes are not wrapped into hours. For example, 125000 and 3723000 ms give "2:05 /
        // 62:03".
        final String text = String.format("%d:%02d / %d:%02d", time / 60000, time / 1000 % 60, duration / 60000, duration / 1000 % 60);
        // post() applies the text on the UI thread, so this may be called from any thread.
        timeText.post(new Runnable() {
            public void run() {
                timeText.setText(text);
            }
        });
    }

    public void syncVolume(Activity activity) {
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
