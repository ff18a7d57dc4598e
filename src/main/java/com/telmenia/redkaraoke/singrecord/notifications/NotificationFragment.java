/*
 * Shows one notification list in a GridView and fetches further pages as the user scrolls near the
 * end. The host sets the type ("1" or "2") and the first list with setType and setItems before the
 * view is created. onCreateView builds a NotificationAdapter over that same list plus a scroll
 * listener: when the end of the visible rows reaches the list size and the size is a multiple of
 * 20, it fetches the next 20 on a worker thread and appends them on the UI thread. loadingMore
 * blocks overlapping fetches and canLoadMore stops fetching once a page adds nothing; the type is
 * also stored in the saved state.
 */
package com.telmenia.redkaraoke.singrecord.notifications;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.api.NotificationsParser;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends Fragment {

    private GridView gridView;
    private NotificationAdapter adapter;
    /**
     * Replaced by setItems; the adapter and the scroll listeners all use this one list, so
     * appended items appear after notifyDataSetChanged.
     */
    private List<NotificationItem> items = new ArrayList<>();
    /**
     * loadingMore is true while a fetch is running; canLoadMore turns false once a fetch adds no
     * items. Both are reset each time the view is created.
     */
    private boolean loadingMore, canLoadMore;
    private LoadingDialog loadingDialog;
    private String type;

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadingMore = false;
        canLoadMore = true;
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.home_karaoke_fragment, container, false);
        gridView = (GridView) root.findViewById(R.id.gridView);
        gridView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
        // setNestedScrollingEnabled exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gridView.setNestedScrollingEnabled(true);
        }
        gridView.setSelector(android.R.color.transparent);
        // Landscape starts with two columns; later rotations switch between 2 and 1 in
        // onConfigurationChanged.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridView.setNumColumns(2);
        }
        // Any exception while building the adapter or listeners, such as one from a null type, is
        // caught and ignored, and the view is still returned.
        try {
            if (type.equals("1")) {
                adapter = new NotificationAdapter(getActivity(), items);
                gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view,
                                         final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                        // Example: with 20 items, first visible 14 and 6 visible, 14 + 6 = 20 >=
                        // 20 and 20 % 20 == 0, so a fetch starts at 20; with 27 items the modulus
                        // test fails and nothing is fetched. Type "1" also needs an attached
                        // activity and casts it to HomeActivity for the loading indicator.
                        if (getActivity() != null && totalItemCount != 0 && items.size() % 20 == 0 && firstVisibleItem + visibleItemCount >= items.size() && !loadingMore && canLoadMore) {
                            loadingMore = true;
                            ((HomeActivity) getActivity()).showLoading();
                            Thread th = new Thread(new Runnable() {
                                public void run() {
                                    RedKaraokeWebService mWebService = new RedKaraokeWebService();
                                    // The start value is the end of the visible rows, which is at
                                    // least the list size when this fires.
                                    final NotificationsParser mNotifications = RedKaraokeWebService.getNotifications(UserSession.getInstance().getUserProfile().strUserProfileID, "1", "20", String.valueOf(firstVisibleItem + visibleItemCount));
                                    // Size is read before the post; if the appended page is empty
                                    // the size is unchanged and canLoadMore turns false.
                                    final int lastItem = items.size();
                                    try {
                                        // If the fragment has detached, getActivity() is null and
                                        // the exception is caught; loadingMore then stays true, so
                                        // no later fetch starts.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                items.addAll(mNotifications.getNotifications());
                                                if (lastItem == items.size()) {
                                                    canLoadMore = false;
                                                }
                                                adapter.notifyDataSetChanged();
                                                ((HomeActivity) getActivity()).hideLoading();
                                                loadingMore = false;
                                            }
                                        });
                                    } catch (Exception ex) {
                                    }
                                }
                            });
                            th.start();
                        }
                    }
                });
            } else if (type.equals("2")) {
                adapter = new NotificationAdapter(getActivity(), items);
                gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view,
                                         final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                        if (totalItemCount != 0 && items.size() % 20 == 0 && firstVisibleItem + visibleItemCount >= items.size() && !loadingMore && canLoadMore) {
                            loadingMore = true;
                            // Type "2" uses its own LoadingDialog rather than HomeActivity's
                            // loading indicator.
                            loadingDialog = new LoadingDialog(getActivity(), R.string.loading);
                            Thread th = new Thread(new Runnable() {
                                public void run() {
                                    RedKaraokeWebService mWebService = new RedKaraokeWebService();
                                    final NotificationsParser mNotifications = RedKaraokeWebService.getNotifications(UserSession.getInstance().getUserProfile().strUserProfileID, "2", "20", String.valueOf(firstVisibleItem + visibleItemCount));
                                    // For type "2" the list is changed on the UI thread, just
                                    // before the adapter is notified.
                                    try {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Here the size is read on the UI thread, just
                                                // before the append it is compared against.
                                                final int lastItem = items.size();
                                                items.addAll(mNotifications.getNotifications());
                                                if (lastItem == items.size()) {
                                                    canLoadMore = false;
                                                }
                                                adapter.notifyDataSetChanged();
                                                loadingMore = false;
                                            }
                                        });
                                    } catch (Exception ex) {
                                    }
                                    // Runs on the worker right after posting, so it can run before
                                    // the posted append.
                                    if (loadingDialog != null && getActivity() != null && !getActivity().isFinishing()) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            });
                            th.start();
                        }
                    }
                });
            }
            gridView.setAdapter(adapter);
        } catch (Exception ex) {
        }

        // The empty-state view is shown only when the list is empty at view creation; later loads
        // do not hide it.
        if (items == null || items.size() <= 0) {
            root.findViewById(R.id.tvNoContent).setVisibility(View.VISIBLE);
        }
        return root;
    }

    public void setItems(List<NotificationItem> items) {
        // The reference is stored as given, so pages fetched later are appended to the caller's
        // list.
        this.items = items;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Only landscape and portrait change the column count; any other orientation keeps the
            // current one.
            gridView.setNumColumns(2);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridView.setNumColumns(1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "Type"; onActivityCreated reads it back, which runs after onCreateView.
        outState.putString("Type", type);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            type = savedInstanceState.getString("Type");
        }
    }
}
