/*
 * Extends the platform media controller with an extra image button that switches the host activity
 * between forced landscape and forced portrait. setAnchorView creates the button and first binds
 * it to switchToLandscape. Each switch method requests its orientation and then rebinds the
 * button's click listener to the opposite switch, so successive taps alternate between the two.
 * The switch methods use the button field, so setAnchorView must have run before either is called.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import android.content.pm.ActivityInfo;
import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;

import com.telmenia.redkaraoke.R;

public final class OrientationMediaController extends MediaController {
    private OrientationMediaController self;
    /**
     * The activity whose requested orientation the button changes and whose layout supplies the
     * anchor view.
     */
    private Activity activity;
    ImageButton orientationButton;
    public OrientationMediaController(Activity activity) {
        super(activity);
        this.activity = activity;
        self = this;
    }
    @Override
    public final void setAnchorView(View view) {
        // The view argument is ignored: the controller always anchors to the view with id
        // videoView in the activity's layout.
        super.setAnchorView(this.activity.findViewById(R.id.videoView));
        // -2 is the wrap-content size, used here for both width and height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        // top | right
        params.gravity = 53;
        this.orientationButton = new ImageButton(this.activity);
        this.orientationButton.setImageResource(R.drawable.abc_btn_check_material);
        this.orientationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                OrientationMediaController.this.switchToLandscape();
            }
        });
        // MediaController is a FrameLayout, so the button sits in the top-right corner over the
        // controller's own controls.
        addView(this.orientationButton, params);
    }
    /**
     * Forces landscape, then rebinds the button so its next tap calls switchToPortrait instead.
     */
    public final void switchToLandscape() {
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.orientationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                OrientationMediaController.this.switchToPortrait();
            }
        });
    }
    /**
     * Forces portrait, then rebinds the button so its next tap returns to landscape.
     */
    public final void switchToPortrait() {
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.orientationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                OrientationMediaController.this.switchToLandscape();
            }
        });
    }
}
