package com.telmenia.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** A volume slider that tells its VolumeListener of each value the user sets. */
public class HorizontalSlider extends SeekBar {

	public HorizontalSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVolumeListener(final VolumeListener listener) {
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser)
					listener.onVolumeChanged(progress);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}
}
