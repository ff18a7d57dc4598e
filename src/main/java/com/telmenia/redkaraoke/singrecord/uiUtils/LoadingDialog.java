/*
 * Full-screen translucent dialog that shows a message from a string resource, a frame animation, a
 * logo spinning around its vertical axis and an optional circular progress bar. The message is
 * fixed at construction. Callers may call showLogo to reveal the progress bar and setProgress to
 * move it. They close it with dismiss, which swallows any exception as show does, or with
 * dismissDialog, which does not.
 */
package com.telmenia.redkaraoke.singrecord.uiUtils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;

public final class LoadingDialog extends Dialog {
    private final CircleProgressBar progressBar;
    private final ImageView logoView;

    /**
     * The string argument is a resource id, looked up with getString on the activity.
     */
    public LoadingDialog(final Activity context, final int string) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.mydialog);
        final TextView tv = findViewById(R.id.textAlert);
        tv.setText(context.getString(string));
        logoView = findViewById(R.id.loadinglogorotate);
        if ("rk".equalsIgnoreCase("tcms")) {
            tv.setTypeface(FontManager.getInstance().getTypeface(getContext(), FontManager.BOLD));
        } else {
            tv.setTypeface(FontManager.getInstance().getTypeface(getContext(), FontManager.MEDIUM));
        }
        progressBar = findViewById(R.id.pdDownloaded);
        // Back can cancel the dialog, but a touch outside it cannot.
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        ImageView ivimage = findViewById(R.id.animImage);

        try {
            ivimage.setBackgroundResource(R.drawable.animloading);
        } catch (Exception e) {
        }

        // On API 11 and later the image view is switched to a software layer before its animation
        // starts.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            ivimage.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // getBackground returns the drawable set from animloading above; it is started here so it
        // plays while the dialog shows.
        AnimationDrawable anim = (AnimationDrawable) ivimage.getBackground();
        anim.start();

        ImageView imageView = findViewById(R.id.loadinglogorotate);

        if ("rk".equalsIgnoreCase("tcms")) {
            RelativeLayout container = findViewById(R.id.layoutmain);
            container.setBackgroundColor(context.getResources().getColor(R.color.blackbot));
            tv.setTextColor(context.getResources().getColor(R.color.white));
        }

        // One full turn around the Y axis every 1.8 seconds, repeated without end and eased at
        // both ends.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(imageView, "rotationY", 0.0f, 360f);
        objectAnimator.setDuration(1800);// set duration
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);// set repeat count
        objectAnimator.setInterpolator(
                new AccelerateDecelerateInterpolator());// set interpolator

        objectAnimator.start();
    }

    public void showLogo() {
        progressBar.setVisibility(View.VISIBLE);

        // 30 dp is converted to pixels for the current density, for example 60 px at density 2.0,
        // and applied to all four margins of the logo's layout params.
        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) logoView.getLayoutParams();
        //convert to dips
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                getContext().getResources().getDisplayMetrics());
        params.setMargins(margin, margin, margin, margin);
    }

    public void hideProgress() {
        progressBar.hide();
    }

    public void setProgress(final int value) {
        progressBar.updateProgress(value);
    }

    @Override public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {

        }
    }

    @Override public void show() {
        try {
            super.show();
        } catch (Exception e) {

        }
    }

    /**
     * Calls Dialog.dismiss directly, bypassing the override above, so any exception reaches the
     * caller.
     */
    public void dismissDialog() {
        super.dismiss();
    }
}
