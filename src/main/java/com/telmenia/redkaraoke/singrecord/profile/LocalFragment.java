/*
 * Shows the locally stored recordings for a profile in a grid and loads further results from the
 * web service as the user scrolls to the end. The first list comes from ProfileCache, which a
 * LocalRecordingManager scan fills on first use on an AsyncTask background thread, so later
 * instances of the page reuse it. Once onPostExecute sets the adapter, a scroll listener starts
 * one background fetch at a time, guarded by isLoading and hasMore, and appends the results on the
 * UI thread. The column count follows the orientation, with two columns in landscape.
 */
package com.telmenia.redkaraoke.singrecord.profile;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.profile.recording.RecordingListAdapter;
import com.telmenia.redkaraoke.singrecord.util.LocalRecordingManager;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.List;

public class LocalFragment extends Fragment {
    /**
     * Stores the profile site under the usersite key, which onCreateView reads back.
     */
    public static LocalFragment newInstance(String usersite) {
        Bundle args = new Bundle();
        args.putString("usersite", usersite);
        LocalFragment fragment = new LocalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    GridView gvDuets;
    RecordingListAdapter adapter;
    List<SongItem> items = new ArrayList<SongItem>();
    TextView tvNoContent;
    String userSite;
    /**
     * True while a page request runs; it is cleared on the UI thread after the results are
     * appended.
     */
    boolean isLoading;
    /**
     * Becomes false once a request adds nothing, which stops further requests for this view.
     */
    boolean hasMore;
    String query;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.local_fragment, container, false);
        // Both flags are reset each time the view is built, so a recreated view may page again.
        isLoading = false;
        hasMore = true;
        userSite = getArguments().getString("usersite");
        gvDuets = (GridView) view.findViewById(R.id.gvLocal);
        tvNoContent = (TextView) view.findViewById(R.id.tvNoContent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            gvDuets.setNestedScrollingEnabled(true);
        gvDuets.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gvDuets.setSelector(android.R.color.transparent);

        int currentOrientation = getResources().getConfiguration().orientation;
        // Only landscape is set here; in portrait the layout's own column count stays.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            gvDuets.setNumColumns(2);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        AsyncTask<String, Integer, ArrayAdapter> task = new AsyncTask<String, Integer, ArrayAdapter>() {
            @Override
            protected ArrayAdapter doInBackground(String... params) {

                    // The scan runs only when the shared cache holds no list yet; a cached list is
                    // shown without scanning the device again.
                    if(ProfileCache.getInstance().getDuets() == null) {
                        LocalRecordingManager recordingManager = new LocalRecordingManager(gvDuets.getContext());
                        ProfileCache.getInstance().setDuets(recordingManager.listRecordings());
                    }
                    // The adapter is built only while the fragment is attached; otherwise the
                    // field keeps its earlier value, and that value is returned.
                    if(getActivity() != null)
                        adapter = new RecordingListAdapter(getActivity(), ProfileCache.getInstance().getDuets());


                return adapter;
            }

            @Override
            protected void onPostExecute(ArrayAdapter adapter) {
                super.onPostExecute(adapter);
                // Runs on the UI thread with the adapter returned from doInBackground.
                gvDuets.setAdapter(adapter);

                gvDuets.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {

                    }

                    @Override
                    public void onScroll(AbsListView absListView, final int i, final int i1, final int i2) {
                        // A total of zero would make 0 + 0 >= 0 true, so no request is made while
                        // the grid is empty.
                        if (i2 != 0) {
                            // The trigger uses the adapter's count, which holds every loaded page.
                            // isLoading blocks a second request while one is in flight.
                            if (getActivity() != null && (i + i1 >= adapter.getCount()) && !isLoading && hasMore) {
                                isLoading = true;
                                // With 20 items loaded and cells 14 to 19 visible, 14 + 6 reaches
                                // 20, so the request asks from offset 20.
                                final int offset = adapter.getCount();
                                if(getActivity() instanceof HomeActivity){
                                    ((HomeActivity)getActivity()).showLoading();
                                }
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        RedKaraokeWebService service2 = new RedKaraokeWebService();
                                        // The offset sent is the number of items already loaded.
                                        final List<SongItem> tempList = RedKaraokeWebService.searchRecordings(query+"&exact=1", offset,userSite );

                                        // Keeps the size before appending; if the count is
                                        // unchanged after addAll, the page was empty and hasMore
                                        // turns off.
                                        final int count =offset;
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The adapter is changed here on the UI thread, not
                                                    // on the fetch thread.
                                                    adapter.addAll(tempList);
                                                    if(count == adapter.getCount()){
                                                        hasMore = false;
                                                    }
                                                    adapter.notifyDataSetChanged();
                                                    if(getActivity() instanceof HomeActivity){
                                                        ((HomeActivity)getActivity()).hideLoading();
                                                    }
                                                    isLoading =false;
                                                }
                                            });
                                        }
                                    }
                                });
                                thread.start();
                            }
                        }
                    }
                });

                // The text view is shown in place of the grid whenever the adapter is empty.
                gvDuets.setEmptyView(tvNoContent);
            }
        };
        task.execute("");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sets two columns in landscape and one in portrait; any other orientation value leaves
        // the count as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gvDuets.setNumColumns(2);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            gvDuets.setNumColumns(1);
        }
    }
}
