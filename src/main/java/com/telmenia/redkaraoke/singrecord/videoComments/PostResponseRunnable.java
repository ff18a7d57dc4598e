/*
 * Worker-thread step that posts a reply: it reads the typed reply, escapes and URL-encodes it, and
 * sends it with the adapter's user token and video id against the parent comment at the bound
 * position. The result picks PostSuccessRunnable or PostErrorRunnable for the UI thread, and then
 * the shared progress dialog is dismissed.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import com.telmenia.redkaraoke.singrecord.util.ActivityUtils;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class PostResponseRunnable implements Runnable {
    final SendResponseClickListener outer;
    final RedKaraokeWebService webService;

    PostResponseRunnable(SendResponseClickListener slf, RedKaraokeWebService webService) {
        this.outer = slf;
        this.webService = webService;
    }

    public final void run() {
        String text = ActivityUtils.escapeUnicode(this.outer.outer.holder.responseInput.getText().toString());
        try {
            // Encodes with the default charset and decodes as UTF-8; if that throws, text keeps
            // its escaped form.
            text = new String(text.getBytes(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            // Percent-encodes the text; for example, a space becomes + and a backslash becomes
            // %5C.
            text = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        int result = this.webService.addRecordingCommentWithTid(this.outer.outer.outer.userToken, this.outer.outer.outer.comments.get(this.outer.outer.position).getId(), this.outer.outer.outer.comments.get(this.outer.outer.position).getAuthor(), text, this.outer.outer.outer.videoId);
        // Only a result of 1 counts as success; any other value shows the error toast.
        if (result == 1) {
            this.outer.outer.outer.activity.runOnUiThread(new PostSuccessRunnable(this));
        } else {
            this.outer.outer.outer.activity.runOnUiThread(new PostErrorRunnable(this));
        }

        if (this.outer.outer.outer.progressDialog != null)
            this.outer.outer.outer.progressDialog.dismiss();
    }
}
