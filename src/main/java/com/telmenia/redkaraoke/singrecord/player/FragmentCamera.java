/*
 * Base class for fragments that show the singer's camera preview and profile details during
 * karaoke recording. A subclass inflates its layout and passes the root to bindViews, which caches
 * the camera and info views and fills in the user name, recording type and avatar. showCamera and
 * hideCamera switch between the camera view in landscape and the info view in portrait. They then
 * report the new state through setRecording to the StateListener given by setRecorder. Subclasses
 * supply how recording starts, how size changes are handled and how recording state is queried.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.RecordingManager;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.StateListener;
import com.telmenia.redkaraoke.singrecord.uiUtils.DisplayUtils;
import com.telmenia.redkaraoke.singrecord.util.UserSession;

public abstract class FragmentCamera extends Fragment {

    private ImageView userImage;
    private TextView userNameText;
    private TextView recordingTypeText;
    private View cameraView;
    private View cameraInfoView;
    /**
     * Receives enabled changes from setRecording; it stays null until setRecorder is called, and
     * until then those changes are dropped.
     */
    private StateListener recorder;

    public FragmentCamera() {
    }

    public void hideCamera() {
        updateCameraVisibility(false);
    }

    public void showCamera() {
        updateCameraVisibility(true);
    }

    public abstract void startRecording(PlaybackSyncListener finish, boolean recordCamera);

    public abstract void onSizeChanged(int width, int height);

    public abstract boolean isRecording();

    public abstract boolean tryStartRecording(PlaybackSyncListener onFail);

    /**
     * Does nothing while the fragment has no activity. In landscape only cameraView changes:
     * visible when shown, gone when hidden. In portrait only cameraInfoView changes: gone when
     * shown, visible when hidden. The listener is told the new state in both orientations.
     */
    private void updateCameraVisibility(boolean show) {

        if (getActivity() != null) {
            if (show) {
                if (DisplayUtils.isLandscape(getActivity())) {
                    cameraView.setVisibility(View.VISIBLE);
                } else {
                    cameraInfoView.setVisibility(View.GONE);
                }
            } else {
                if (DisplayUtils.isLandscape(getActivity())) {
                    cameraView.setVisibility(View.GONE);
                } else {
                    cameraInfoView.setVisibility(View.VISIBLE);
                }
            }

            setRecording(show);
        }
    }

    @Override
    public void onResume(){
        // Exceptions are swallowed, so a resume before bindViews has set the views leaves
        // visibility untouched instead of failing.
        try {
            super.onResume();

            if (DisplayUtils.isLandscape(getActivity()))
                cameraInfoView.setVisibility(View.GONE);
            else
                cameraView.setVisibility(View.VISIBLE);

        }catch (Exception exception) {}
    }

    /**
     * Selects the chosen effect and frame on the recorder.
     */
    public final void applyEffect(int effectId, int frameId) {
        RecordingManager.getInstance().setRotation(getActivity(), effectId);
        RecordingManager.getInstance().setRotation(getActivity(), frameId);
    }

    public final void setRecorder(StateListener recorder) {

        this.recorder = recorder;

    }


    public final void bindViews(ViewGroup root) {

        cameraView = root.findViewById(R.id.lyCamera);
        cameraInfoView = root.findViewById(R.id.lyCameraInfoUser);
        userImage = (ImageView) root.findViewById(R.id.imgUser);
        userNameText = (TextView) root.findViewById(R.id.tvUserName);
        recordingTypeText = (TextView) root.findViewById(R.id.tvTypeRecording);


        // A missing profile or missing karaoke info leaves the text as it is in the layout, and
        // any exception thrown by these lookups is ignored as well.
        try {
            if (userNameText != null)
                if (UserSession.getInstance().getUserProfile() != null)
                    userNameText.setText(UserSession.getInstance().getUserProfile().strUserProfileName);

            if (recordingTypeText != null)
                if (App.getInstance().loadKaraokeInfo() != null)
                    recordingTypeText.setText(App.getInstance().loadKaraokeInfo().getStringType(getActivity()));
        }catch (Exception exception){

        }


        // With no user profile the getter chain throws, and the catch leaves the image as it is in
        // the layout.
        if (userImage != null)
            try {
                Picasso.with(getActivity()).load(UserSession.getInstance().getUserProfile().strUserProfilePictureURL).into(userImage);
            }catch (Exception exception){
            }

        setRetainInstance(true);
    }

    public final View getCameraView() {
        return cameraView;
    }

    /**
     * Has no effect until a recorder has been set.
     */
    public final void setRecording(boolean isRecording) {

        if (recorder != null)
            recorder.onEnabledChanged(isRecording);

    }


}
