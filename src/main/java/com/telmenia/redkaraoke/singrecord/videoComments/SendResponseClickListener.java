/*
 * Send handler of a comment's reply box: empty input gets a toast and nothing else; otherwise it
 * shows a loading dialog and starts PostResponseRunnable on a new thread with a new web service
 * object.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import android.view.View;
import android.widget.Toast;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

final class SendResponseClickListener implements View.OnClickListener {
    final ReplyClickListener outer;

    SendResponseClickListener(ReplyClickListener slf) {
        this.outer = slf;
    }

    public final void onClick(View v) {
        if (this.outer.holder.responseInput.getText().toString().isEmpty()) {
            Toast.makeText(this.outer.outer.activity.getApplicationContext(), this.outer.outer.activity.getString(R.string.commentempty), 1).show();
        } else {
            // Stored on the adapter so PostResponseRunnable can dismiss it; each send replaces the
            // previous dialog reference.
            this.outer.outer.progressDialog = new LoadingDialog(this.outer.outer.activity, R.string.loading);

            // Showing is skipped on a finishing activity, but the dialog is still stored and later
            // dismissed.
            if (!this.outer.outer.activity.isFinishing()) {
                this.outer.outer.progressDialog.show();
            }

            RedKaraokeWebService webService = new RedKaraokeWebService();
            new Thread(new PostResponseRunnable(this, webService)).start();
        }
    }
}
