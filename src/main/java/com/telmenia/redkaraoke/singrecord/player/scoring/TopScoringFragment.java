/*
 * Lists the best scores for one song. newInstance stores the song id in the arguments bundle,
 * onCreate reads it back, and onCreateView inflates the list. On each resume the fragment picks a
 * list or grid layout for the device and orientation, then asks ScoreService for the best scores
 * and installs a new ScoringAdapter on the UI thread when they arrive.
 */
package com.telmenia.redkaraoke.singrecord.player.scoring;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.webservice.ListCallback;
import com.telmenia.redkaraoke.singrecord.webservice.ScoreService;

import java.util.ArrayList;

public class TopScoringFragment extends Fragment {

    private RecyclerView recyclerView;
    private ScoringAdapter adapter;
    private String songId;

    /**
     * Passing the id through arguments lets it survive the framework recreating the fragment with
     * its no-argument constructor.
     */
    public static TopScoringFragment newInstance(String songId) {
        TopScoringFragment fragment = new TopScoringFragment();
        Bundle args = new Bundle();
        args.putString("songId", songId);
        fragment.setArguments(args);
        return fragment;
    }

    public TopScoringFragment() {
        // Required empty public constructor
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments songId stays null, and that null is what fetchBestScores receives.
        if (getArguments() != null) {
            songId = getArguments().getString("songId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_top_scoring, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.lstUserTopScoring);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        return v;

    }

    @Override
    public void onResume() {
        super.onResume();

        // A vertical list is the default; the branches below replace it with a grid in every case
        // except a phone in portrait.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Columns: tablet landscape 3, tablet portrait 2, phone landscape 2.
        if (getResources().getBoolean(R.bool.isTablet)){

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                GridLayoutManager gridLayout = new GridLayoutManager(getActivity(),3);
                recyclerView.setLayoutManager(gridLayout);
            }else{

                GridLayoutManager gridLayout = new GridLayoutManager(getActivity(),2);
                recyclerView.setLayoutManager(gridLayout);
            }

        }else{
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                GridLayoutManager gridLayout = new GridLayoutManager(getActivity(),2);
                recyclerView.setLayoutManager(gridLayout);
            }
        }
        // Runs again on every resume, so returning to the tab refetches and replaces the adapter.
        ScoreService.fetchBestScores(songId, new ListCallback() {
            @Override
            public void onResult(final ArrayList list) {
                // The result is dropped if the fragment is no longer attached to an activity by
                // the time it arrives.
                if (getActivity() != null){
                    // runOnUiThread moves the adapter change onto the UI thread, whichever thread
                    // ScoreService delivers the result on.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The third argument is true here and false in
                            // TopScoringVideoRecordingFragment.
                            adapter = new ScoringAdapter(getActivity(), list, true);
                            recyclerView.setAdapter(adapter);

                        }
                    });
                }
            }

        });
    }


}
