/*
 * Lists the latest scores for one song, with the same lifecycle as TopScoringFragment but fetching
 * through fetchLastScores. The song id travels through the arguments bundle, the list is inflated
 * in onCreateView, and each resume chooses a list or grid layout and requests the scores again.
 * The callback keeps the result in songs and installs a new ScoringAdapter built from it.
 */
package com.telmenia.redkaraoke.singrecord.player.scoring;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.webservice.ListCallback;
import com.telmenia.redkaraoke.singrecord.webservice.ScoreService;

import java.util.ArrayList;
import java.util.List;

public class TopScoringVideoRecordingFragment extends Fragment {

    private RecyclerView recyclerView;
    private ScoringAdapter adapter;
    private List<SongItem> songs;
    private String songId;

    /**
     * The class declares no constructor, so the implicit public no-argument one is used on
     * recreation, and the id comes back from the arguments.
     */
    public static TopScoringVideoRecordingFragment newInstance(String songId) {
        TopScoringVideoRecordingFragment fragment = new TopScoringVideoRecordingFragment();
        Bundle args = new Bundle();
        args.putString("songId", songId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            songId = getArguments().getString("songId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("VideoRecording","onCreateView");
        View v = inflater.inflate(R.layout.fragment_top_scoring, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.lstUserTopScoring);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("VideoRecording","onActivityCreated");
    }

    @Override
    public void onResume() {
        super.onResume();



        // Same choice as TopScoringFragment: vertical list by default, grid with 3 columns on
        // tablet landscape and 2 on tablet portrait or phone landscape.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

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
        // Each resume refetches, so the list reflects the newest recordings whenever the tab is
        // shown again.
        ScoreService.fetchLastScores(songId, new ListCallback() {
            @Override
            public void onResult(ArrayList list) {
                // Skips the result if the fragment has been detached in the meantime.
                if (getActivity() != null){
                    // The raw ArrayList from the callback is stored as the songs list that the
                    // adapter is built from.
                    songs = list;
                    if (  getActivity() != null){
                        // The third argument is false here and true in TopScoringFragment.
                        adapter = new ScoringAdapter(getActivity(), TopScoringVideoRecordingFragment.this.songs, false);
                    }

                    TopScoringVideoRecordingFragment.this.getResources().getBoolean(R.bool.isTablet);
                    // Unlike TopScoringFragment, the adapter is set directly in the callback, on
                    // whichever thread ScoreService calls onResult.
                    recyclerView.setAdapter(adapter);
                }
            }
        });

    }

}
