package com.telmenia.redkaraoke.singrecord.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.telmenia.redkaraoke.R;

/**
 * Retained holder for the duet VideoView. The fragment is kept across configuration changes; its
 * view is inflated again for each activity.
 */
public class FragmentDuetCamera extends Fragment {

    private VideoView duetVideoView;
    private ViewGroup container;

    public FragmentDuetCamera() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated for each activity, so the retained fragment holds no view of a destroyed one.
        this.container = (ViewGroup) inflater.inflate(R.layout.fragment_duet_camera, container, false);

        duetVideoView = (VideoView) this.container.findViewById(R.id.duetCamera);

        return this.container;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Cleared so getDuetVideoView returns null after destruction.
        duetVideoView = null;
        this.container = null;
    }

    public final VideoView getDuetVideoView() {
        return duetVideoView;
    }
}
