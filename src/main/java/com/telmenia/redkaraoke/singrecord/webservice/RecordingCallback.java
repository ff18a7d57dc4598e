/*
 * Single-method callback that receives one parsed UserScoreInfo.
 */
package com.telmenia.redkaraoke.singrecord.webservice;

import com.telmenia.redkaraoke.singrecord.profile.recording.UserScoreInfo;

public interface RecordingCallback {
    void onRecording(UserScoreInfo recording);
}
