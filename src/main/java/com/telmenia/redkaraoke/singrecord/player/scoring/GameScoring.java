/*
 * Builds the scoring screen as a RelativeLayout by inflating the game_scoring layout into itself
 * and keeping references to its lyric surface, lyric text views, drawing surface, guide and
 * animation layouts, song progress bar and scoring parent. All wiring happens once in init, which
 * each constructor calls after the superclass is set up. The animation layout is handed to the
 * DrawingSurface as its guide, a ScoreRecorder is created around this view, and the progress bar
 * is tinted.
 */
package com.telmenia.redkaraoke.singrecord.player.scoring;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.ScoreRecorder;

public class GameScoring extends RelativeLayout {

    private TextViewAnimateSurface lyricsSurface;
    private TextView lyricsView2;
    private TextView lyricsView3;
    private DrawingSurface scoringSurface;
    private LinearLayout guideLayout;
    private ScoreRecorder recorder;
    private LinearLayout animationLayout;
    private ProgressBar progressBar;
    private RelativeLayout scoringParent;

    private boolean finished = false;
    private boolean enabled = true;


    public GameScoring(Context context) {
        super(context);
        init();
    }

    public GameScoring(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameScoring(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The findViewById calls below only work after this inflate, and each cast throws
        // ClassCastException if the layout declares a different view type for that id.
        inflate(getContext(), R.layout.game_scoring, this);
        lyricsSurface = (TextViewAnimateSurface) findViewById(R.id.tvLyrics);
        lyricsView2 = (TextView) findViewById(R.id.tvLyrics2);
        lyricsView3 = (TextView) findViewById(R.id.tvLyrics3);
        scoringSurface = (DrawingSurface) findViewById(R.id.scoringLayout);
        guideLayout = (LinearLayout) findViewById(R.id.lyGuide);
        animationLayout = (LinearLayout) findViewById(R.id.lyAnimationStar);
        progressBar = (ProgressBar) findViewById(R.id.pbProgressSong);
        scoringParent = (RelativeLayout) findViewById(R.id.lyScoringParent);
        // A one-shot listener: it unregisters itself on the first global layout pass and does
        // nothing else.
        scoringSurface.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        scoringSurface.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    }
                });
        // The layout with id lyAnimationStar, not the lyGuide one, is what the drawing surface
        // receives.
        scoringSurface.setGuideLayout(animationLayout);
        recorder = new ScoreRecorder(this);
        // SRC_IN recolours the progress drawable with purpleNote while keeping the drawable's own
        // alpha, so its shape is unchanged.
        progressBar.getProgressDrawable().setColorFilter(
                getContext().getResources().getColor(R.color.purpleNote), PorterDuff.Mode.SRC_IN);
    }

}
