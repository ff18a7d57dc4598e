/*
 * Callbacks a comment view fires on post, cancel, delete, report, refresh and load start.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

public interface CommentActionListener {
    void onCommentPosted(String comment);
    void onCancel();
    void onDelete();
    void onReport();
    void onRefresh();
    void onLoadStart();
}
