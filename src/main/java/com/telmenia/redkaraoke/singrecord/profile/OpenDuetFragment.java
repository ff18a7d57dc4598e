/*
 * Shows a grid of open duets for a user, loading the first page on an AsyncTask and later pages on
 * plain threads as the user scrolls to the end. When the host is HomeActivity, the first page is
 * kept in ProfileCache and reused by later instances; with any other host it is fetched every
 * time. The scroll listener fetches only while the item count is a multiple of 20, and isLoading
 * allows one request at a time. Results are appended on the UI thread, and hasMore turns false
 * when a request adds nothing.
 */
package com.telmenia.redkaraoke.singrecord.profile;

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
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.List;

public class OpenDuetFragment extends Fragment {
    /**
     * Both values go into the arguments: every request is made with userid, and onCreateView reads
     * username into a field.
     */
    public static OpenDuetFragment newInstance(String userid, String userName) {
        Bundle args = new Bundle();
        args.putString("userid", userid);
        args.putString("username", userName);
        OpenDuetFragment fragment = new OpenDuetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    GridView gridView;
    ArrayAdapter adapter;
    TextView emptyView;
    /**
     * Set while a page request runs and cleared on the UI thread after appending.
     */
    boolean isLoading;
    boolean hasMore;
    String userName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flags are reset on every view creation, so a rebuilt view may page again.
        hasMore = true;
        isLoading = false;
        userName = getArguments().getString("username");
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.home_karaoke_fragment, container, false);
        gridView = (GridView) view.findViewById(R.id.gridView);
        emptyView = (TextView) view.findViewById(R.id.tvNoContent);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            gridView.setNestedScrollingEnabled(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AsyncTask<String, Integer, ArrayAdapter> task = new AsyncTask<String, Integer, ArrayAdapter>() {
            @Override
            protected ArrayAdapter doInBackground(String[] params) {

				// params[0] is the userid argument passed to execute, and the first page is asked
				// for at offset 0.
				RedKaraokeWebService service = new RedKaraokeWebService();
				// Only a HomeActivity host uses the shared cache, which is filled from the first
				// page on first use and reused after that.
				if(getActivity() instanceof HomeActivity){
                        if (ProfileCache.getInstance().getRecordings() == null) {
                            ProfileCache.getInstance().setRecordings((ArrayList<SongItem>) service.getLastOpenDuets(params[0], "0").getDuets());
                        }
                        if(getActivity()!= null)
                            adapter = new DuetProfileAdapter(getActivity(), ProfileCache.getInstance().getRecordings());
						return adapter;

					}
					 else {
                        // Other hosts fetch anew each time; if the fragment is detached, no
                        // adapter is built and the field's earlier value is returned.
                        if(getActivity()!= null)
                            adapter = new DuetProfileAdapter(getActivity(), service.getLastOpenDuets(params[0], "0").getDuets());
                        return adapter;
                    }
                }

            @Override
            protected void onPostExecute(ArrayAdapter adapter) {
                super.onPostExecute(adapter);
                // Runs on the UI thread with the adapter from doInBackground; the listener below
                // uses this same adapter.
                gridView.setAdapter(adapter);
                gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {

                    }

                    @Override
                    public void onScroll(AbsListView absListView, int i, final int i1, final int i2) {
                        if (getActivity() != null && i2 != 0) {
                            // The multiple-of-20 test gates paging: with 40 items a request can
                            // start, with 35 none does.
                            if (adapter.getCount() % 20 == 0 && (i + i1 >= adapter.getCount()) && !isLoading && hasMore) {
                                isLoading = true;
                                if (getActivity() instanceof HomeActivity) {
                                    ((HomeActivity) getActivity()).showLoading();
                                }

                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        RedKaraokeWebService service2 = new RedKaraokeWebService();
                                        // The offset is the index past the last visible cell.
                                        // Later pages are asked for by the "userid" argument, as
                                        // the first page was.
                                        final List<SongItem> tempList = service2.getLastOpenDuets(getArguments().getString("userid"), String.valueOf(i + i1)).getDuets();

                                        // Read before appending; if addAll leaves the count at
                                        // this value, the request added nothing and hasMore turns
                                        // off, so 40 before and 40 after stops paging.
                                        final int count = adapter.getCount();
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The adapter is changed here on the UI thread, not
                                                    // on the fetch thread.
                                                    adapter.addAll(tempList);
                                                    if (count == adapter.getCount()) {
                                                        hasMore = false;
                                                    }
                                                    adapter.notifyDataSetChanged();
                                                    if (getActivity() instanceof HomeActivity) {
                                                        ((HomeActivity) getActivity()).hideLoading();
                                                    }
                                                    isLoading = false;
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

                // emptyView replaces the grid while the adapter holds no items.
                gridView.setEmptyView(emptyView);
            }
        };
        // The userid argument is the parameter that doInBackground reads as params[0].
        task.execute(getArguments().getString("userid"));
    }
}
