/*
 * TextView that sets AppSettings.boldTypeface in each of its three constructors, so views built in
 * code or inflated from XML all use it.
 */
package com.telmenia.redkaraoke.singrecord.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class GothamRoundedBoldTV extends TextView {

	public GothamRoundedBoldTV(Context context) {
		super(context);
		setTypeface(AppSettings.boldTypeface);
	}

	public GothamRoundedBoldTV(Context context, AttributeSet attrs)  {
		super(context, attrs);
		setTypeface(AppSettings.boldTypeface);
	}

	public GothamRoundedBoldTV(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(AppSettings.boldTypeface);
	}
	
	@Override 
	protected void onDraw(Canvas canvas) {
		// Only delegates, so drawing matches a plain TextView.
		super.onDraw(canvas);
	}
}
