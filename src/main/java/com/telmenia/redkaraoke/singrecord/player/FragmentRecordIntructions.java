/*
 * Shows the recording instructions layout and puts two icon-font glyphs into its camera and volume
 * text views. The instance is retained across configuration changes, and onResume adds nothing to
 * the base behaviour.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;

public class FragmentRecordIntructions extends Fragment {

    private ViewGroup rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_record_instrucc, container, false);

        TextView tvCam = (TextView) rootView.findViewById(R.id.icnCam);
        tvCam.setTypeface(IconFontLoader.loadIconTypeface(getActivity().getAssets()));
        tvCam.setText("\uf2cb");
        TextView tvmike = (TextView) rootView.findViewById(R.id.icnVolume);
        tvmike.setTypeface(IconFontLoader.loadIconTypeface(getActivity().getAssets()));
        tvmike.setText("\uf57e");

        // The instance is kept, but each onCreateView call still inflates a new view into
        // rootView.
        setRetainInstance(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
