/*
 * Shows a countdown to the singer and notifies a listener when it ends. startCountdown schedules a
 * tick on the handler each second. Each tick lowers countdown and, while the value is zero or
 * more, posts the next tick and animates the new value onto counterText. Starting from 4, the
 * screen shows 3, 2, 1 and then the sing text at one-second steps, and the listener runs on the
 * fifth tick, about five seconds after the call.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;

public class FragmentCounter extends Fragment {

    private TextView counterText;
    private int countdown = 4; // each tick decrements before showing the value
    private Handler handler = new Handler();
    private CountdownListener finishListener;
    private ViewGroup container;
    /**
     * Set true by the first tick rather than by startCountdown, so isRunning is false during the
     * first second; it turns false again when the listener runs.
     */
    private boolean running = false;

    public FragmentCounter() {

    }

    public final boolean isRunning(){
        return running;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = (ViewGroup) inflater.inflate(R.layout.fragment_counter, container, false);
        counterText = (TextView) this.container.findViewById(R.id.counter);
        setRetainInstance(true);

        return this.container;
    }

    public final void startCountdown(final CountdownListener finishListener){
        this.finishListener = finishListener;

        handler.postDelayed(tickRunnable, 1000);

    }

    private Runnable tickRunnable = new Runnable() {
        public void run() {
            countdown -= 1;
            running = true;
            // If the activity is gone or finishing, no further tick is posted, so the chain stops
            // and the listener is never called. countdown is not reset, so a second startCountdown
            // after the end reaches the else branch on its first tick, one second later.
            if (countdown >= 0) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    handler.postDelayed(tickRunnable, 1000);
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            Animation a = AnimationUtils.loadAnimation(getActivity(), R.anim.counter);
                            counterText.startAnimation(a);

                            if (countdown == 0)
                                counterText.setText(getString(R.string.sing));
                            else
                                counterText.setText(String.valueOf(countdown));

                            counterText.setVisibility(View.VISIBLE);
                        }
                    });
                }

            } else {
                running = false;
                finishListener.onCountdownFinished();
            }
        }
    };
}
