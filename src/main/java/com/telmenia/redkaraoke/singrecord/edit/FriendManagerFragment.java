/*
 * Shows a paged list of users in a RecyclerView and passes the caller's FriendSelectListener to
 * the FriendsAdapter that renders them. onCreate picks a data source from the integer type. Types
 * 0 and 1 fetch the first page with FollowersLoadTask, and type 2 fetches it with
 * ContactsStore.loadFriends. When that page arrives, main-thread code builds the adapter and adds
 * a scroll listener that fetches further pages of 20 on a background thread. The loading and
 * hasMore fields are shared by all these callbacks: loading blocks overlapping page requests, and
 * hasMore ends paging once a request adds no rows.
 */
package com.telmenia.redkaraoke.singrecord.edit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.networks.ContactsStore;
import com.telmenia.redkaraoke.singrecord.networks.FriendsListCallback;
import com.telmenia.redkaraoke.singrecord.networks.FriendsResponse;
import com.telmenia.redkaraoke.singrecord.networks.FriendsResponseListener;
import com.telmenia.redkaraoke.singrecord.networks.SocialUser;
import com.telmenia.redkaraoke.singrecord.profile.followers.FollowListCallback;
import com.telmenia.redkaraoke.singrecord.profile.followers.Follower;
import com.telmenia.redkaraoke.singrecord.profile.followers.FollowersLoadTask;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.List;

public class FriendManagerFragment extends Fragment {
    private static final String ARG_TYPE = "arg_type";
    /**
     * Selects the data source in onCreate: 0, 1 or 2. Any other value matches no case of the
     * switch, so no list is loaded.
     */
    private int argType = 0;
    /**
     * The listener is held per instance and set by newInstance; it is not restored from the
     * arguments bundle.
     */
    private FriendSelectListener callback;
    /**
     * Assigned in onCreateView; the first-page callbacks build the list only if this already holds
     * a RecyclerView.
     */
    private View rootView;
    private LinearLayoutManager layoutManager;
    /**
     * Stays null until the first page has arrived, which is why refresh and onCreateView check it
     * before use.
     */
    private FriendsAdapter adapter;
    /**
     * Set to true before a page request starts and cleared on the UI thread after that page's rows
     * are added; scroll events seen while it is true start nothing.
     */
    private boolean loading = false;
    /**
     * Cleared when a page request leaves the adapter's item count unchanged; nothing in this class
     * sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * Used only by type 2. It is created on the first page request and reused for later ones.
     */
    LoadingDialog loadingDialog;
    /**
     * Holds the first page's items that the adapter is built from; type 2 later replaces it with
     * each newly fetched page.
     */
    private ArrayList<FriendItem> friends;

    /**
     * The Fragment framework needs a public no-argument constructor to re-create the fragment,
     * which is why arguments go through newInstance.
     */
    public FriendManagerFragment() {
    }

    /**
     * Only the type travels in the arguments bundle; the selection listener is held in the instance
     * field instead.
     */
    public static FriendManagerFragment newInstance(int type, FriendSelectListener mcallback) {
        FriendManagerFragment fragment = new FriendManagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        fragment.callback = mcallback;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an arguments bundle argType keeps its default of 0, so the fragment behaves as
        // type 0.
        if (getArguments() != null) {
            argType = getArguments().getInt(ARG_TYPE);
        }
        // The load runs only while friends is still null, so an instance that already received its
        // first page does not fetch it again if onCreate runs again.
        if(friends == null) {
            switch(argType) {
                case 0:
                    // Type 0 takes its first page from FollowersLoadTask and later pages from
                    // getFans.
                    new FollowersLoadTask(getActivity(), 0, new FollowListCallback() {
                        @Override
                        public void onLoaded(final List<Follower> users) {
                            // fromFollowerUsers takes an ArrayList, so this cast depends on the
                            // task delivering an ArrayList.
                            friends = FriendItem.fromFollowerUsers((ArrayList<Follower>) users);
                            // This check is also false while rootView is null, and then the page
                            // is kept in friends but no adapter is built.
                            if(rootView instanceof RecyclerView) {
                                // Posting to the main looper keeps all view and adapter setup on
                                // the UI thread, whichever thread delivers onLoaded.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Context context = rootView.getContext();
                                        RecyclerView recyclerView = (RecyclerView) rootView;
                                        // The layout manager is kept in a field because the scroll
                                        // listener reads its child count and positions on every
                                        // scroll.
                                        layoutManager = new LinearLayoutManager(context);
                                        recyclerView.setLayoutManager(layoutManager);
                                        adapter = new FriendsAdapter(friends, callback);
                                        recyclerView.setAdapter(adapter);
                                        // load the next page of 20 once the end of the list is reached
                                        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                                            @Override
                                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                super.onScrolled(recyclerView, dx, dy);
                                                if(!loading){
                                                    int visibleItemCount = layoutManager.getChildCount();
                                                    int totalItemCount = layoutManager.getItemCount();
                                                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                                                    // A request starts only at the end of a list whose
                                                    // size is a non-zero multiple of 20. For example,
                                                    // with 20 rows, 8 of them on screen and the first
                                                    // visible at position 12, 12 + 8 = 20 >= 20 and 20 %
                                                    // 20 == 0, so page two is requested. With 35 rows,
                                                    // 35 % 20 = 15, so the last page counts as partial
                                                    // and nothing more is fetched.
                                                    if (getActivity()!= null && adapter.getItemCount() != 0 && (visibleItemCount + pastVisiblesItems) >= totalItemCount &&
                                                            hasMore && ((adapter.getItemCount() % 20) == 0)) {
                                                        // Setting the flag before starting the thread makes
                                                        // the next scroll events skip the check while this
                                                        // page is still being fetched.
                                                        loading = true;
                                                        if(getActivity() instanceof HomeActivity) {
                                                            ((HomeActivity) getActivity()).showLoading();
                                                        }
                                                        // The web-service call blocks until it returns, so
                                                        // it runs on its own thread rather than inside the
                                                        // scroll callback.
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The offset is the current item count sent as a
                                                                // string, with a page size of 20. With 40 rows
                                                                // shown, this asks for 20 users starting at "40".
                                                                final List<Follower> myfeed = RedKaraokeWebService.getFans(UserSession.getInstance().getUserName(), 20, String.valueOf(adapter.getItemCount())).getFollowers();
                                                                // The count is read after the fetch but before the
                                                                // UI runnable adds the new rows, so it is the size
                                                                // the result is compared against.
                                                                final int  previousCount = adapter.getItemCount();
                                                                // If the fragment is no longer attached to an
                                                                // activity, the fetched page is dropped without
                                                                // touching the adapter.
                                                                if(getActivity() != null) {
                                                                    getActivity().runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            adapter.addItems(FriendItem.fromFollowerUsers((ArrayList<Follower>) myfeed));
                                                                            // An empty page leaves the count unchanged. For
                                                                            // example, 40 before and 40 after sets hasMore to
                                                                            // false, and the scroll check then never fires
                                                                            // again.
                                                                            if (previousCount == adapter.getItemCount()) {
                                                                                hasMore = false;
                                                                            }
                                                                            // The whole list is redrawn after the append, not
                                                                            // just the new range.
                                                                            adapter.notifyDataSetChanged();
                                                                            if (getActivity() instanceof HomeActivity) {
                                                                                ((HomeActivity) getActivity()).hideLoading();
                                                                            }
                                                                            // The flag is cleared only after the rows are in the
                                                                            // adapter, so the next scroll check already sees the
                                                                            // larger item count and offset.
                                                                            loading = false;
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        }).start();
                                                    }
                                                }
                                            }
                                        });

                                    }
                                });
                            }
                        }

                    }).execute(UserSession.getInstance().getUserName());
                    break;

                case 1:
                    // Type 1 mirrors type 0 but loads later pages from getFavoritePerformers.
                    new FollowersLoadTask(getActivity(), 1, new FollowListCallback() {
                        @Override
                        public void onLoaded(final List<Follower> users) {
                            friends = FriendItem.fromFollowerUsers((ArrayList<Follower>) users);
                            if(rootView instanceof RecyclerView) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Context context = rootView.getContext();
                                        RecyclerView recyclerView = (RecyclerView) rootView;
                                        layoutManager = new LinearLayoutManager(context);
                                        recyclerView.setLayoutManager(layoutManager);
                                        adapter = new FriendsAdapter(friends, callback);
                                        recyclerView.setAdapter(adapter);
                                        // Same end-of-list test as type 0: a non-zero multiple of
                                        // 20 rows, the last one visible, and hasMore still set.
                                        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                                            @Override
                                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                super.onScrolled(recyclerView, dx, dy);
                                                if(!loading){
                                                    int visibleItemCount = layoutManager.getChildCount();
                                                    int totalItemCount = layoutManager.getItemCount();
                                                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                                                    if (getActivity()!= null && adapter.getItemCount() != 0 && (visibleItemCount + pastVisiblesItems) >= totalItemCount &&
                                                            hasMore && ((adapter.getItemCount() % 20) == 0)) {
                                                        loading = true;
                                                        if(getActivity() instanceof HomeActivity) {
                                                            ((HomeActivity) getActivity()).showLoading();
                                                        }
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Uses the same offset scheme as type 0: page size
                                                                // 20, starting at the current item count.
                                                                final List<Follower> myfeed = RedKaraokeWebService.getFavoritePerformers(UserSession.getInstance().getUserName(), 20, String.valueOf(adapter.getItemCount())).getFollowers();
                                                                final int  previousCount = adapter.getItemCount();
                                                                if(getActivity() != null) {
                                                                    getActivity().runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            adapter.addItems(FriendItem.fromFollowerUsers((ArrayList<Follower>) myfeed));
                                                                            if (previousCount == adapter.getItemCount()) {
                                                                                hasMore = false;
                                                                            }
                                                                            adapter.notifyDataSetChanged();
                                                                            if (getActivity() instanceof HomeActivity) {
                                                                                ((HomeActivity) getActivity()).hideLoading();
                                                                            }
                                                                            loading = false;
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        }).start();
                                                    }
                                                }
                                            }
                                        });

                                    }
                                });
                            }
                        }

                    }).execute(UserSession.getInstance().getUserName());

                    break;

                case 2:
                    // The response groups users under group names and carries tokens; index 2 is
                    // used for both the first page here and the paging token below.
                    ContactsStore.loadFriends(new FriendsResponseListener() {
                        @Override
                        public void onFriendsResult(final FriendsResponse response) {
                            // The name at index 2 of getGroupNames is the key for the users map,
                            // and the users under it become the first page.
                            friends = FriendItem.fromNetworkUsers((ArrayList<SocialUser>) response.getUsersMap().get(response.getGroupNames().get(2)));
                            if (rootView instanceof RecyclerView) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Context context = rootView.getContext();
                                        RecyclerView recyclerView = (RecyclerView) rootView;
                                        layoutManager = new LinearLayoutManager(context);
                                        recyclerView.setLayoutManager(layoutManager);
                                        adapter = new FriendsAdapter(friends, callback);
                                        recyclerView.setAdapter(adapter);
                                        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                                            @Override
                                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                super.onScrolled(recyclerView, dx, dy);
                                                if (!loading) {
                                                    int visibleItemCount = layoutManager.getChildCount();
                                                    int totalItemCount = layoutManager.getItemCount();
                                                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                                                    if (getActivity() != null && adapter.getItemCount() != 0 && (visibleItemCount + pastVisiblesItems) >= totalItemCount &&
                                                            hasMore && ((adapter.getItemCount() % 20) == 0)) {
                                                        loading = true;
                                                        // Type 2 shows its own LoadingDialog instead of
                                                        // HomeActivity's indicator; it is posted to the main
                                                        // looper so the dialog is created and shown on the
                                                        // UI thread.
                                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Any exception from creating or showing the dialog
                                                                // is swallowed, for example when getActivity() is
                                                                // null, so paging goes on without the dialog.
                                                                try {
                                                                    if (loadingDialog == null) {
                                                                        loadingDialog = new LoadingDialog(getActivity(), R.string.loading);
                                                                    }
                                                                    // The dialog is not shown while the activity is
                                                                    // finishing.
                                                                    if(!getActivity().isFinishing()) {
                                                                        loadingDialog.show();
                                                                    }
                                                                } catch (Exception e) {
                                                                }
                                                            }
                                                        });
                                                        // The thread only starts loadFriendsPage; the page
                                                        // arrives later through onFriendsLoaded, which
                                                        // switches back to the UI thread before touching the
                                                        // adapter.
                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The paging request gets the token at index 2 from
                                                                // the first response and the current item count as a
                                                                // string offset.
                                                                ContactsStore.loadFriendsPage(new FriendsListCallback() {
                                                                    @Override
                                                                    public void onFriendsLoaded(final ArrayList<SocialUser> users) {

                                                                        if (getActivity() != null) {
                                                                            getActivity().runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    // friends is replaced by just this page, so after
                                                                                    // paging it no longer matches the adapter's full
                                                                                    // list.
                                                                                    friends = FriendItem.fromNetworkUsers(users);
                                                                                    // Here the count is read on the UI thread directly
                                                                                    // before the append. If addItems adds nothing,
                                                                                    // hasMore is cleared.
                                                                                    final int previousCount = adapter.getItemCount();
                                                                                    adapter.addItems(friends);
                                                                                    if (previousCount == adapter.getItemCount()) {
                                                                                        hasMore = false;
                                                                                    }
                                                                                    adapter.notifyDataSetChanged();

                                                                                    // Posted as a separate main-looper task, the
                                                                                    // dismissal runs after this runnable returns,
                                                                                    // meaning after loading has been cleared below. It
                                                                                    // is skipped if the activity is finishing or no
                                                                                    // dialog was ever created.
                                                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            if(!getActivity().isFinishing() && loadingDialog != null) {
                                                                                                loadingDialog.dismissDialog();
                                                                                            }
                                                                                        }
                                                                                    });
                                                                                    // Clearing the flag here lets the next scroll event
                                                                                    // request a page at the new offset.
                                                                                    loading = false;
                                                                                }
                                                                            });
                                                                        }
                                                                    }
                                                                }, (String) response.getTokens().get(2), String.valueOf(adapter.getItemCount()));
                                                            }
                                                        }).start();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adapter and layout manager are attached once the first load has finished, and attached
        // again here when the view is recreated after that.
        rootView =  inflater.inflate(R.layout.fragment_itemfriendmanager_list, container, false);
        // Before the first page has arrived, adapter is null and the view is returned empty; the
        // first-page callback wires it when it runs.
        if (adapter != null && rootView instanceof RecyclerView) {
            // The field is replaced so that later reads go to the layout manager of the view now
            // on screen.
            layoutManager = new LinearLayoutManager(rootView.getContext());
            ((RecyclerView) rootView).setLayoutManager(layoutManager);
            ((RecyclerView) rootView).setAdapter(adapter);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only logs the resume; no data is reloaded here.
        Log.d("FriendsContact", "onResume");
    }

    /**
     * Redraws every row from the adapter's current data without fetching anything. Before the
     * first page has arrived it does nothing.
     */
    public final void refresh() {
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }
}
