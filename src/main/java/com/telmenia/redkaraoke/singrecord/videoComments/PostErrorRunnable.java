/*
 * Runs on the UI thread after PostResponseRunnable gets a failed reply post, showing the error
 * string as a toast through the activity's application context.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import android.widget.Toast;

import com.telmenia.redkaraoke.R;

final class PostErrorRunnable implements Runnable {
    final PostResponseRunnable outer;

    PostErrorRunnable(PostResponseRunnable slf) {
        this.outer = slf;
    }

    public final void run() {
        Toast.makeText(this.outer.outer.outer.outer.activity.getApplicationContext(), this.outer.outer.outer.outer.activity.getString(R.string.error), 1).show();
    }
}
