package com.telmenia.helpers;

/** Told of each value the user sets on a HorizontalSlider. */
public interface VolumeListener {
	void onVolumeChanged(int value);
}
