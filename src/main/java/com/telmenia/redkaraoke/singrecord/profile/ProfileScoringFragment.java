/*
 * Shows a user's score summary and a grid of their recordings. newInstance stores the user id in
 * the arguments, onCreate reads it back and onCreateView binds the text and image views. On every
 * resume, onResume asks ScoreService for that user's scores. The callback fills the score views,
 * then rebuilds the adapter, the native ads manager and a grid layout whose column count depends
 * on device type and orientation.
 */
package com.telmenia.redkaraoke.singrecord.profile;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdsManager;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.home.videoRecording.HomeItemAdapter;
import com.telmenia.redkaraoke.singrecord.profile.recording.UserScoreInfo;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.webservice.RecordingCallback;
import com.telmenia.redkaraoke.singrecord.webservice.ScoreService;

import java.util.ArrayList;
import java.util.List;

public class ProfileScoringFragment extends Fragment {

    /**
     * Null when the fragment was created without arguments, so it is only set when the fragment
     * comes from newInstance or is given a "userId" argument.
     */
    private String userId;
    private HomeItemAdapter adapter;
    private NativeAdsManager adsManager;

    private List<SongItem> items;

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private TextView totalScoringView;
    private TextView monthlyScoringView;
    private TextView trophyView;
    private TextView levelNameView;
    private ImageView starView;
    private TextView levelView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.d("VideoRecording", "onCreateView");

        final View view = inflater.inflate(R.layout.profile_scoring_fragment, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.gridView);
        // Turns off the overscroll edge effect on the grid.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // setNestedScrollingEnabled is only called on API 21 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setNestedScrollingEnabled(true);
        }

        totalScoringView = (TextView) view.findViewById(R.id.tvTotalScoring);
        monthlyScoringView = (TextView) view.findViewById(R.id.tvMonthlyScoring);
        levelNameView = (TextView) view.findViewById(R.id.tvLevelName);
        levelView = (TextView) view.findViewById(R.id.tvLevel);
        starView = (ImageView) view.findViewById(R.id.imgStar);

        trophyView = (TextView) view.findViewById(R.id.tvIcTrophy);
        trophyView.setTypeface(IconFontLoader.loadIconTypeface(getActivity().getAssets()));
        trophyView.setText("\uf538");

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ScoreService.fetchUserScores(userId, new RecordingCallback() {
            @Override
            public void onRecording(UserScoreInfo userScoreInfo) {
                // The answer can arrive after the fragment has left its activity, so views and
                // resources are only touched while it is still attached.
                if (getActivity() != null) {
                    // Scores get a " pts" suffix, so 1200 is shown as "1200 pts".
                    totalScoringView.setText(userScoreInfo.getTotalScoring() + " pts");
                    monthlyScoringView.setText(userScoreInfo.getMonthlyScoring() + " pts");
                    levelNameView.setText(userScoreInfo.getLevelName());
                    levelView.setText(userScoreInfo.getLevel());
                    Picasso.with(getContext()).load(userScoreInfo.getLevelBadge()).into(starView);

                    // The adapter below casts this list to ArrayList, so getRecordings must return
                    // an ArrayList or the cast throws.
                    items = userScoreInfo.getRecordings();


                    // Requests 5 native ads. When they load, the current adapter is told to
                    // redraw; a load error is only logged.
                    adsManager = new NativeAdsManager(getActivity(), "YOUR_PLACEMENT_ID", 5);
                    adsManager.setListener(new NativeAdsManager.Listener() {
                        @Override
                        public void onAdsLoaded() {
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onAdError(AdError adError) {
                            Log.e("HomeFragment", "AdError:" + adError.getErrorMessage());
                        }
                    });


                    if (getActivity() != null)
                        adapter = new HomeItemAdapter(getActivity(), (ArrayList<SongItem>) items);

                    // Column count: tablet landscape 3, tablet portrait 2, phone landscape 2,
                    // phone portrait 1.
                    if (getResources().getBoolean(R.bool.isTablet)) {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            layoutManager =
                                    new GridLayoutManager(getContext(), 3);
                        } else {
                            layoutManager = new GridLayoutManager(getContext(), 2);
                        }
                    } else {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            layoutManager = new GridLayoutManager(getContext(), 2);
                        } else {
                            layoutManager = new GridLayoutManager(getContext(), 1);
                        }
                    }
                    // A new layout manager and adapter replace the old ones on every fetch, so the
                    // grid matches the latest data and the current orientation.
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                }
            }
        });

    }


    /**
     * Creates the fragment with its arguments set, so that onCreate finds the id under "userId".
     */
    public static ProfileScoringFragment newInstance(String userId) {
        ProfileScoringFragment fragment = new ProfileScoringFragment();
        Bundle args = new Bundle();
        args.putString("userId", userId);
        fragment.setArguments(args);
        return fragment;
    }
}
