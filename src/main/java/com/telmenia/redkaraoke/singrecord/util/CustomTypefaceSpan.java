/*
 * Span that forces one Typeface when text is both measured and drawn. When the paint's previous
 * typeface had bold or italic that the new one lacks, it simulates them with fake bold and a skew.
 */
package com.telmenia.redkaraoke.singrecord.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {
	private final Typeface typeface;

	public CustomTypefaceSpan(final String family, final Typeface type) {
		super(family);
		typeface = type;
	}

	@Override
	public void updateDrawState(final TextPaint paint) {
		applyTypeface(paint, typeface);
	}

	@Override
	public void updateMeasureState(final TextPaint paint) {
		applyTypeface(paint, typeface);
	}

	private static void applyTypeface(final Paint paint, final Typeface tf) {
		final Typeface old = paint.getTypeface();
		// A paint with no typeface counts as style 0, so nothing is faked.
		final int oldStyle = old == null ? 0 : old.getStyle();
		// Styles the old typeface had and the new one lacks: old BOLD_ITALIC (3) with new BOLD (1)
		// gives 2, so only italic is faked.
		final int fake = oldStyle & ~tf.getStyle();

		if ((fake & Typeface.BOLD) != 0)
			paint.setFakeBoldText(true);

		if ((fake & Typeface.ITALIC) != 0)
			paint.setTextSkewX(-0.25f);

		paint.setTypeface(tf);
	}
}
