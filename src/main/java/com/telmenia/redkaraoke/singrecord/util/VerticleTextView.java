/*
 * Draws its text turned a quarter turn. The constructor replaces bottom vertical gravity with top
 * and uses that case to pick the rotation direction. onMeasure measures with the width and height
 * specs exchanged and then swaps the result, and onDraw rotates the canvas to match that swapped
 * layout.
 */
package com.telmenia.redkaraoke.singrecord.util;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;

import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;

public class VerticleTextView extends AppCompatTextView {
	final boolean topDown;

	public VerticleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		final int gravity = getGravity();
		// Bottom gravity selects the clockwise rotation in onDraw; any other gravity selects the
		// counter-clockwise one.
		if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
			setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
			topDown = false;
		} else {
			topDown = true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For a 40x200 slot, the text is measured as if it were 200 wide and 40 tall, and the view
		// is then reported as 40x200.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		TextPaint textPaint = getPaint();
		textPaint.setColor(getCurrentTextColor());
		textPaint.drawableState = getDrawableState();
		textPaint.setTypeface(FontManager.getInstance().getTypeface(getContext(), 1));

		canvas.save();

		if (!topDown) {
			// Moving to the right edge and rotating 90 degrees clockwise makes the lines run
			// downward from the top.
			canvas.translate(getWidth(), 0);
			canvas.rotate(90);
		} else {
			// Moving to the bottom edge and rotating -90 degrees makes the lines run upward from
			// the bottom.
			canvas.translate(0, getHeight());
			canvas.rotate(-90);
		}

		// Padding is applied after rotation, so it is offset along the rotated axes.
		canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());

		getLayout().draw(canvas);
		canvas.restore();
	}
}
