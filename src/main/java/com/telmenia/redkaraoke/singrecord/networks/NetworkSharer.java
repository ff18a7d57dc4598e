/*
 * Keeps one shared YouTube upload flow. startLogin begins sign-in through a new YouTubeUploader,
 * and finishLogin hands the chosen name and dialog to that same uploader. The inProgress flag
 * makes repeat startLogin calls do nothing until finishLogin or reset clears it.
 */
package com.telmenia.redkaraoke.singrecord.networks;

import android.app.Activity;

import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.webservice.RecordingInfo2;

public final class NetworkSharer {
    private static NetworkSharer instance;
    private YouTubeUploader loginHelper;
    private boolean inProgress = false;

    /**
     * Created on the first call and reused afterwards.
     */
    public static NetworkSharer getInstance() {
        instance = instance == null ? new NetworkSharer() : instance;
        return instance;
    }

    public void startLogin(Activity activity, SongItem songItem, RecordingInfo2 recInfo) {
        if(!inProgress) {
            inProgress = true;
            loginHelper = new YouTubeUploader();
            loginHelper.startSignIn(activity, songItem, recInfo);
        }
    }

    /**
     * Needs an earlier startLogin, because that call creates loginHelper.
     */
    public void finishLogin(HomeActivity activity, String name, LoadingDialog dialog) {
        loginHelper.upload(activity, name, dialog);
        inProgress = false;
    }

    public void reset() {
        inProgress = false;
    }
}
