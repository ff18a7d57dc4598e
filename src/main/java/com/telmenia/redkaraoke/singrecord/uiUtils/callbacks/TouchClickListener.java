package com.telmenia.redkaraoke.singrecord.uiUtils.callbacks;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a touch released inside the view into a click. While pressed the view is dimmed by
 * level tenths of its opacity (5 when no level is given). A click calls onTouchClick, onClicked,
 * onTouch(View) and onSingleClick; each subclass overrides the one it needs.
 */
public abstract class TouchClickListener implements View.OnTouchListener, View.OnClickListener {
    private final int level;

    public TouchClickListener() {
        this(5);
    }

    public TouchClickListener(int level) {
        this.level = level;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // level 5 gives alpha 0.5; level 10 makes the view fully transparent while
                // pressed.
                v.setAlpha(1f - level / 10f);
                break;
            case MotionEvent.ACTION_UP:
                v.setAlpha(1f);
                // A release outside the bounds restores opacity but sends no click.
                if (event.getX() >= 0 && event.getY() >= 0 && event.getX() <= v.getWidth() && event.getY() <= v.getHeight()) {
                    onClick(v);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public void onClick(View v) {
        onTouchClick(v);
        onClicked(v);
        // This is the one-argument hook, not the OnTouchListener method above.
        onTouch(v);
        onSingleClick(v);
    }

    public void onTouchClick(View v) {
    }

    public void onClicked(View v) {
    }

    public void onTouch(View v) {
    }

    public void onSingleClick(View v) {
    }
}
