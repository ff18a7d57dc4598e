/*
 * Shows a score label and a bar whose width animates when the view is built. init, called by every
 * constructor, inflates score_view into this layout, converts the bar's target width from dp to
 * pixels and starts a 500 ms WidthAnimation on the bar.
 */
package com.telmenia.redkaraoke.singrecord.player.scoring;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;

public class ScoreView extends RelativeLayout {

    private TextView scoreText;
    private LinearLayout barLayout;

    private int maxPercent = 90;
    private int score = 70;

    public ScoreView(Context context) {
        super(context);
        init();
        isInEditMode();
    }

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        isInEditMode();
    }

    public ScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        isInEditMode();
    }

    private void init() {
        inflate(getContext(), R.layout.score_view, this);
        scoreText = (TextView) findViewById(R.id.tvScore);
        barLayout = (LinearLayout) findViewById(R.id.lyBar);
        // Integer arithmetic runs before the dp conversion: 70 * 90 / 100 = 6300 / 100 = 63 dp,
        // with any remainder dropped, then scaled by the display density to pixels.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, score * maxPercent / 100, getContext().getResources().getDisplayMetrics());
        WidthAnimation widthAnimation = new WidthAnimation(barLayout, (int) size);
        widthAnimation.setDuration(500);
        barLayout.startAnimation(widthAnimation);


    }
}
