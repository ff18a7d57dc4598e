/*
 * Shows a user's public recordings in a RecyclerView and pages through them as the user scrolls.
 * RecordingLoader fetches the first page off the UI thread, taking it from ProfileCache when the
 * host is HomeActivity. Its onPostExecute then either shows the empty-state text or installs the
 * adapter together with a scroll listener. That listener fetches later pages on a plain thread and
 * appends them on the UI thread, coordinating through the isLoading and canLoadMore flags. A load
 * starts when the view is created, on every resume and on refresh(), and the fragment stays in
 * FragmentRegistry from onResume to onStop.
 */
package com.telmenia.redkaraoke.singrecord.profile.recording;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.c.a.FragmentRegistry;
import com.telmenia.redkaraoke.singrecord.c.a.Refreshable;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.profile.ProfileCache;
import com.telmenia.redkaraoke.singrecord.uiUtils.UsernameScrollController;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to handle all the user's public recordings
 **/

public class RecordingFragment extends Fragment implements Refreshable {
    /**
     * Read from the arguments and sent URL-encoded as the search term in every request.
     */
    String username;
    private RecyclerView recyclerView;
    private ProfileRecordingAdapter adapter;
    private TextView emptyView;
    private AsyncTask loadTask = null;
    /**
     * Typed as LinearLayoutManager so the scroll listener can call findFirstVisibleItemPosition on
     * either manager, since GridLayoutManager extends it; the listener reads this field on each
     * scroll, so a replaced manager is picked up.
     */
    LinearLayoutManager layoutManager;
    String usersite;
    /**
     * isLoading is true while a page request is in flight, so repeated scroll events start only
     * one request; canLoadMore turns false once a page adds no rows, and only onCreateView sets it
     * true again.
     */
    boolean isLoading, canLoadMore;

    /**
     * Stores both values in the arguments bundle, which the framework keeps when it recreates the
     * fragment, so onCreateView and onViewCreated can read them back.
     */
    public static RecordingFragment newInstance(String username, String usersite){
        Bundle args = new Bundle();
        args.putString("username", username);
        args.putString("usersite", usersite);
        RecordingFragment fragment = new RecordingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        username = getArguments().getString("username");
        usersite = getArguments().getString("usersite");
        // The task runs asynchronously, so isLoading is cleared below right away, before any
        // result arrives.
        loadTask = new RecordingLoader();
        loadTask.execute();
        isLoading = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resets the paging flags so a newly created view may request pages again.
        isLoading = true;
        canLoadMore = true;
        username = getArguments().getString("username");
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.recording_fragment, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.gvRecording);
        emptyView = (TextView) v.findViewById(R.id.tvNoContent);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            recyclerView.setNestedScrollingEnabled(true);
        }
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Two columns in landscape and a single list column otherwise; onConfigurationChanged
        // applies the same rule when the activity handles rotation itself.
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getContext(), 2);
        } else {
            layoutManager = new LinearLayoutManager(getContext());
        }
        recyclerView.setLayoutManager(layoutManager);
        return v;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientations other than landscape and portrait keep the current manager, which is
        // reattached unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(getContext(), 2);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new LinearLayoutManager(getContext());
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.invalidate();
    }

    @Override
    public void onResume() {
        // Registering here and unregistering in onStop keep the fragment listed under
        // PUBLIC_RECORDINGS only while it is started.
        FragmentRegistry.register(this, FragmentRegistry.ContentType.PUBLIC_RECORDINGS);
        super.onResume();
        // Reloads on every resume, so returning to the fragment rereads the cache or refetches
        // from the service.
        loadTask = new RecordingLoader();
        loadTask.execute();
        recyclerView.invalidate();
    }

    @Override
    public void onStop() {
        FragmentRegistry.unregister(this);
        super.onStop();
    }

    @Override
    public final void refresh() {
        // Clearing the cached list makes loadRecordings fetch again from the service instead of
        // reusing it.
        ProfileCache.getInstance().setGroupDuets(null);
        loadTask = new RecordingLoader();
        loadTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    final class RecordingLoader extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] objects) {
            return loadRecordings();
        }

        @Override
        protected final void onPostExecute(Object o) {
            // A null adapter means the first fetch failed before any adapter existed; both a null
            // adapter and an empty one show the empty-state text.
            final ProfileRecordingAdapter loaded = (ProfileRecordingAdapter) o;
            super.onPostExecute(loaded);
            if (loaded == null || loaded.getItemCount() == 0) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                return;
            }
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            if (loaded != null) {
                recyclerView.setAdapter(loaded);
                if (loaded != null) loaded.notifyDataSetChanged();
                // setOnScrollListener keeps a single listener, so each finished load replaces the
                // previous one with a listener bound to the new adapter.
                recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        if (!isLoading) {
                            // The last row is on screen when the first visible position plus the
                            // visible count reaches the total; for example, 5 visible rows
                            // starting at position 15 out of 20 gives 20 >= 20 and triggers a
                            // request.
                            int visibleItemCount = layoutManager.getChildCount();
                            int totalItemCount = layoutManager.getItemCount();
                            int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                            UsernameScrollController.getInstance().setCurrentIndex(pastVisibleItems);
                            if (getActivity() != null) {
                                if (loaded.getItemCount() != 0) {
                                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                        if (!canLoadMore)
                                            return;
                                        // only ask for the next page while every loaded page was full
                                        if (loaded.getItemCount() % 20 == 0) {
                                            // Set before the thread starts so scroll events in the
                                            // meantime are ignored, e.g. 40 rows ask for more
                                            // while 37 do not. It is cleared only in the UI-thread
                                            // callback, so if the activity is gone when the page
                                            // returns, nothing is appended and paging stays
                                            // blocked.
                                            isLoading = true;
                                            if (getActivity() instanceof HomeActivity) ((HomeActivity) getActivity()).showLoading();
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    RedKaraokeWebService service = new RedKaraokeWebService();
                                                    // The offset is the current item count, so each page
                                                    // request continues after the rows already shown;
                                                    // the username is URL-encoded here, as in the
                                                    // first load.
                                                    String name = username;
                                                    try {
                                                        // If encoding fails, the raw username is sent.
                                                        name = URLEncoder.encode(username, "UTF-8");
                                                    } catch (UnsupportedEncodingException e) {
                                                        e.printStackTrace();
                                                    }
                                                    final List<SongItem> list = RedKaraokeWebService.searchRecordings(name + "&exact=1", loaded.getItemCount(), usersite);

                                                    // Counted before the new rows are appended on the UI
                                                    // thread, so an unchanged count afterwards means the
                                                    // page was empty; for example, 40 rows followed by
                                                    // an empty page leave 40, and canLoadMore turns
                                                    // false.
                                                    final int beforePoint = loaded.getItemCount();
                                                    if (getActivity() != null) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                loaded.addRecordings(list);
                                                                if (beforePoint == loaded.getItemCount()) canLoadMore = false;
                                                                loaded.notifyDataSetChanged();
                                                                if (getActivity() instanceof HomeActivity) ((HomeActivity) getActivity()).hideLoading();
                                                                isLoading = false;
                                                            }
                                                        });
                                                    }
                                                }
                                            }).start();
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
                // Cleared once the listener is installed so scrolling can trigger page requests.
                isLoading = false;
            }
        }

        /**
         * Runs on the background thread. Under HomeActivity it fills ProfileCache's list only when
         * that list is empty, then builds the adapter from it. If the cache is still empty after
         * that attempt, or the host is another activity, it queries the service directly, and a
         * null result gives an empty adapter. On any exception it logs and returns whatever the
         * adapter field already held, which may be an adapter from an earlier load or null.
         */
        private ProfileRecordingAdapter loadRecordings() {
            if (getActivity() instanceof HomeActivity) {
                if (ProfileCache.getInstance().getGroupDuets() == null) {
                    RedKaraokeWebService service = new RedKaraokeWebService();
                    String name = null;
                    try {
                        name = URLEncoder.encode(username, "UTF-8");
                        // The "&exact=1" suffix is added after encoding, so its '&' and '=' are
                        // sent unescaped.
                        ProfileCache.getInstance().setGroupDuets((ArrayList) RedKaraokeWebService.searchRecordings(name + "&exact=1", usersite));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
                // getActivity can turn null while this runs off the UI thread if the fragment is
                // detached, so each adapter construction checks it.
                if (getActivity() != null && ProfileCache.getInstance().getGroupDuets() != null) {
                    adapter = new ProfileRecordingAdapter(getActivity(),
                            ProfileCache.getInstance().getGroupDuets(), usersite);
                    return adapter;
                }
            }

            RedKaraokeWebService service = new RedKaraokeWebService();
            try {
                if (getActivity() != null) {
                    List<SongItem> coverSongs = RedKaraokeWebService.searchRecordings(URLEncoder.encode(username, "UTF-8") + "&exact=1", usersite);
                    if (coverSongs != null) {
                        if (getActivity() != null) adapter = new ProfileRecordingAdapter(getActivity(), coverSongs, usersite);
                    } else {
                        if (getActivity() != null) adapter = new ProfileRecordingAdapter(getActivity(), new ArrayList<SongItem>(), usersite);
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            return adapter;
        }
    }
}
