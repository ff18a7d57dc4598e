/*
 * Draws one centered line of lyrics on a transparent surface and colours it in two parts, so a
 * highlight can sweep from left to right across the line. drawText starts a line: it stores the
 * text, resets the sweep offset, measures the line's width and left edge, and paints all text
 * white. drawMeasured then advances the offset by a step derived from the measured line, and
 * drawAdvanced pushes it past the end; both repaint the stored line in purplePure and whiten only
 * the part right of the offset. A RenderThread is started when the surface is created and stopped
 * and replaced when it is destroyed.
 */
package com.telmenia.redkaraoke.singrecord.player.scoring;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;

public class TextViewAnimateSurface extends SurfaceView {
	private SurfaceHolder holder;
	private RenderThread renderThread;
	/**
	 * Sweep position in pixels, measured from textLeft; text left of it shows purplePure and text
	 * right of it is turned white.
	 */
	private float offset;
	/**
	 * Unwrapped width of the current line in pixels, rounded up, set by drawText.
	 */
	private int textWidth;
	private String text;
	/**
	 * x of the line's left edge when centered in this view's width; added to offset to place the
	 * colour boundary.
	 */
	private int textLeft;

	
	public TextViewAnimateSurface(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public TextViewAnimateSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public TextViewAnimateSurface(Context context) {
		super(context);
		init();
	}
	private void init() {
		renderThread  = new RenderThread(this);
	    holder = getHolder();
		setBackgroundColor(0x00000000);
		setZOrderOnTop(true);
		holder.setFormat(PixelFormat.TRANSPARENT);
	    holder.addCallback(new SurfaceHolder.Callback() {
	        public void surfaceCreated(SurfaceHolder holder) {
	        	// Starts the thread only if it is not already running, so a repeated
	        	// surfaceCreated does not start it twice.
	        	if (renderThread != null && !renderThread.isRunning() ) {
	        		renderThread.setRunning(true);
	        		renderThread.start();
	        	}
	        }

	        public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {

	        }
	        public void surfaceDestroyed(SurfaceHolder holder) {
	        	boolean retry = true;
	        	// Clears the running flag first, then joins, retrying on interrupts, so the thread
	        	// has finished before the surface goes away.
	        	renderThread.setRunning(false);
	        	while (retry) {
	        		try {
	        			renderThread.join();
	        			retry = false;
	        		} catch (InterruptedException e) {
	        		}
	        	}
	        	// A Java Thread cannot be started twice, so a fresh RenderThread is prepared for
	        	// the next surfaceCreated.
	        	renderThread = new RenderThread(TextViewAnimateSurface.this);
	        }
	    });
	}

	/**
	 * Depends on text and textWidth from the last drawText; the lyrics argument is only measured
	 * to size the step.
	 */
	protected final void drawMeasured(Canvas canvas, String lyrics) {
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		final TextView tvMeasure = new TextView(getContext());
		tvMeasure.getPaint().setColor(getResources().getColor(R.color.purplePure));
		tvMeasure.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		tvMeasure.setTypeface(null, Typeface.BOLD);
		WindowManager windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
	    Display display = windowManager.getDefaultDisplay();
	    final TextView childView = new TextView(getContext());
	    childView.setText(lyrics);
	    childView.setTypeface(null,  Typeface.BOLD);
	    childView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
	    childView.measure(View.MeasureSpec.makeMeasureSpec(display.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0,  View.MeasureSpec.UNSPECIFIED));
	    // The step is half a character's average width: a line measured at 200 px with 10
	    // characters gives 200 / 20 = 10 px, plus the constant, about 10.08 px per call. An empty
	    // string makes the float divisor zero, giving an infinite or NaN step instead of an
	    // exception.
	    float increment = (float)childView.getMeasuredWidth() / (float)(lyrics.length() * 2);
	    offset += increment + 0.083333336f;
	    // Once within 30 px of the end the offset snaps to textWidth, ending the sweep: with
	    // textWidth 200 and 10.08 px steps, the 17th call reaches about 171.4, passes 170 and
	    // becomes 200.
	    if (offset > (textWidth - 30))
	    	offset = (float) textWidth;
    	StaticLayout staticLayout = new StaticLayout(text, tvMeasure.getPaint(), getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);

		Paint paint = new Paint();
		// The layout is as wide as the view, so the horizontal shift is zero when the canvas
		// matches the view; the vertical shift centers the line.
		canvas.translate(canvas.getWidth()/2 - staticLayout.getWidth()/2, canvas.getHeight()/2 - staticLayout.getHeight()/2);
       	staticLayout.draw(canvas);
		// SRC_IN keeps the white only where text pixels already exist, recolouring them and
		// leaving the transparent background untouched.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		paint.setColor(0xFFFFFFFF);
        RectF r = new RectF(getWidth()/2, 0, getWidth(), staticLayout.getHeight());
      	// Only the right and bottom of r are used; the left edge comes from offset + textLeft.
      	canvas.drawRect(new RectF(offset + textLeft, 0, r.right, r.bottom), paint);				
		paint.setXfermode(null);

	}

	/**
	 * Must run before drawMeasured or drawAdvanced for each new line, since it sets text,
	 * textWidth and textLeft and resets offset.
	 */
	public final void drawText(Canvas canvas, String lyrics) {
		text = lyrics;
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	    offset = 0.0f;
		final TextView childView = new TextView(getContext());
	    childView.getPaint().setColor(0xFFFF0000);
	    childView.setTypeface(null,  Typeface.BOLD);
	    childView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
    	StaticLayout staticLayout = new StaticLayout(lyrics, childView.getPaint(), getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);

		Paint paint = new Paint();
		canvas.translate(canvas.getWidth()/2 - staticLayout.getWidth()/2, canvas.getHeight()/2 - staticLayout.getHeight()/2);
       	staticLayout.draw(canvas);
		// getDesiredWidth gives the unwrapped width of the text with this paint, not the layout
		// width, so textLeft below is the line's own centered left edge.
		textWidth = (int) Math.ceil(StaticLayout.getDesiredWidth(lyrics, childView.getPaint()));
		textLeft = getWidth() / 2 - textWidth / 2;
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		paint.setColor(0xFFFFFFFF);
        RectF r = new RectF(textLeft, 0, getWidth(), staticLayout.getHeight());
      	// Covers the whole line from its left edge, so every text pixel turns white at the start
      	// of a line.
      	canvas.drawRect(new RectF(r.left, r.top, r.right, r.bottom), paint);				
		paint.setXfermode(null);
		drawCount++;

	}
	private int drawCount = 0;
	public final void drawAdvanced(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		final TextView tvMeasure = new TextView(getContext());
		tvMeasure.getPaint().setColor(getResources().getColor(R.color.purplePure));
		tvMeasure.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		tvMeasure.setTypeface(null, Typeface.BOLD);
	    // Adding a full line width puts the boundary past the right end, so the white rectangle
	    // covers no text and the whole line shows in purplePure.
	    offset += textWidth;
    	StaticLayout staticLayout = new StaticLayout(text, tvMeasure.getPaint(), getWidth(), Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);

		Paint paint = new Paint();
		canvas.translate(canvas.getWidth()/2 - staticLayout.getWidth()/2, canvas.getHeight()/2 - staticLayout.getHeight()/2);
       	staticLayout.draw(canvas);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		paint.setColor(0xFFFFFFFF);
        RectF r = new RectF(getWidth()/2, 0, getWidth(), staticLayout.getHeight());
      	canvas.drawRect(new RectF(offset + textLeft, 0, r.right, r.bottom), paint);				
		paint.setXfermode(null);

	}
}
