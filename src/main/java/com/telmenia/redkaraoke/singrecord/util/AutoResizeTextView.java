package com.telmenia.redkaraoke.singrecord.util;

import android.content.Context;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Shrinks text in 2 px steps from maxTextSize until it fits the height, down to minTextSize (10
 * px). If it still overflows, the last visible line is cut and "..." is added.
 */
public class AutoResizeTextView extends TextView {
	private boolean needsResize = false;

	// Attributes
	private float fittedTextSize = 0, minTextSize = 10, maxTextSize, lineSpacingMultiplier, lineSpacingExtra;
	private boolean addEllipsis;

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		lineSpacingMultiplier = 1.0f;
		lineSpacingExtra = 0.0f;
		addEllipsis = true;

		// Starts as the XML or default size, in pixels.
		maxTextSize = getTextSize();

		setTypeface(AppSettings.customTypeface);
	}

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onTextChanged(final CharSequence s, final int start, final int before, final int after) {
		// Every text change restores maxTextSize so new text can grow back. The fit itself waits
		// for the next onLayout.
		needsResize = true;
		if (maxTextSize > 0) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
			fittedTextSize = maxTextSize;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		if (w != oldw || h != oldh)
			needsResize = true;

	}

	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		// resizeText bypasses this override, so only sizes set by callers become the new
		// maxTextSize.
		maxTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		maxTextSize = getTextSize();
	}

	@Override
	public void setLineSpacing(float add, float mult) {
		super.setLineSpacing(add, mult);
		lineSpacingMultiplier = mult;
		lineSpacingExtra = add;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed || needsResize) {
			// Limits exclude compound padding and drawables.
			int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
			int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();

			resizeText(widthLimit, heightLimit);
		}

		super.onLayout(changed, left, top, right, bottom);
	}


	private void resizeText(int width, int height) {
		CharSequence text = getText();
		// Do not resize if the view does not have dimensions or there is no text
		if (text == null || text.length() == 0 || height <= 0 || width <= 0 || maxTextSize == 0) {
			return;
		}

		if(getTransformationMethod() != null)
			text = getTransformationMethod().getTransformation(text, this);

		// Get the text view's paint object
		TextPaint textPaint = getPaint();

		// Start from the largest size allowed
		float previousTextSize = maxTextSize;
		// Continues from the last fitted size instead of maxTextSize.
		if(fittedTextSize > 0)
			previousTextSize = Math.min(maxTextSize, fittedTextSize);

		// Get the required text height
		int textHeight = getTextHeight(text, textPaint, width, previousTextSize);

		// Until we either fit within our text view or we had reached our min
		// text size, incrementally try smaller sizes
		while (((textHeight > height)) && (previousTextSize > minTextSize)) {
			// e.g. 25, 23, ... 11, then clamped to 10.
			previousTextSize = Math.max(previousTextSize - 2, minTextSize);
			textHeight = getTextHeight(text, textPaint, width, previousTextSize);
		}
		
		if (addEllipsis && previousTextSize == minTextSize && textHeight > height) {
			TextPaint paint = new TextPaint(textPaint);
			
			StaticLayout layout = new StaticLayout(text, paint, width, Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
			if (layout.getLineCount() > 0) {
				// Drops the line cut by the bottom edge. If none fits, the text is cleared.
				int linesCount = layout.getLineForVertical(height) - 1;
				
				if (linesCount < 0) {
					setText("");
				} else {
					int lastLineStart = layout.getLineStart(linesCount);
					int lastLineEnd = layout.getLineEnd(linesCount);
					float lastLineWidth = layout.getLineWidth(linesCount);
					float ellipseWidth = paint.measureText("...");
					
					// Removes one character at a time until the line plus "..." fits the width.
					while (width < lastLineWidth + ellipseWidth)
						lastLineWidth = paint.measureText(text.subSequence(lastLineStart, --lastLineEnd + 1).toString());
					
					setText(text.subSequence(0, lastLineEnd) + "...");
				}
			}
		}
		
		
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, previousTextSize);
		// Reapplies the spacing captured earlier, since setTextSize ran in between.
		setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
		needsResize = false;
	}

	// Set the text size on a copy of the text paint object and use a static layout to
	// render text off screen before measuring
	private int getTextHeight(CharSequence source, TextPaint textPaint, int width, float textSize) {
		TextPaint paint = new TextPaint(textPaint);
		paint.setTextSize(textSize);

		// Static layout to help render text off screen
		StaticLayout staticLayout = new StaticLayout(source, paint, width, Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);

		return staticLayout.getHeight();
	}
}
