/*
 * A VideoView whose onMeasure reports a fixed videoWidth by videoHeight size in place of the
 * layout's measurement, and measures like a plain VideoView while either size is 0 or below. pause
 * and start run the VideoView behavior first.
 */
package com.telmenia.redkaraoke;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class ExtVideoView extends VideoView {

	private int videoWidth = 0;
	private int videoHeight = 0;
	private PlayPauseListener mediaController;

	public ExtVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public ExtVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExtVideoView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Both sizes start at 0; until they are set, the layout's measurement is used instead.
		if (videoWidth <= 0 || videoHeight <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		// The stored size is reported as is, ignoring the measure specs: 640 by 360 is reported
		// even inside a smaller parent.
		setMeasuredDimension(videoWidth, videoHeight);
	}


	@Override
	public void pause() {
		super.pause();

		if (mediaController != null) {
			PlayPauseListener listener = mediaController;
		}

	}

	@Override
	public void start() {
		super.start();	
		if (mediaController != null) {
			PlayPauseListener listener = mediaController;
		}
	}

}
