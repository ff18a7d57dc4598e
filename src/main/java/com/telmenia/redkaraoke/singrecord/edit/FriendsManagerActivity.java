/*
 * Lets the user pick up to eight users to invite, either from three tabbed lists or from a paged
 * user search. The selection lives in the static PublishRecordingActivity.selectedFriends list.
 * The select listener built in onCreate toggles items there, updates the counter and send button,
 * and tells the pager to refresh its fragments. Search calls the web service on a background
 * thread, then on the UI thread swaps the tabs for a results list whose scroll listener fetches
 * further pages of twenty. The send button only finishes the activity, leaving the selection in
 * the shared list.
 */
package com.telmenia.redkaraoke.singrecord.edit;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.HomeTabStyler;
import com.telmenia.redkaraoke.singrecord.profile.followers.Follower;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.api.ResponseParser;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.List;

public class FriendsManagerActivity extends AppCompatActivity {
    private FriendsManagerPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TextView addGroupIcon;
    private TextView invitesLabel;
    /**
     * Read by the scroll listener for the visible child count, the total item count and the first
     * visible position.
     */
    LinearLayoutManager searchLayoutManager;
    private TextView invitesCount;
    private TextView maxInvites;
    private LinearLayout sendButton;
    ConstraintLayout tabsLayout;
    ConstraintLayout searchContent;
    RecyclerView searchList;
    ConstraintLayout closeButton;
    /**
     * Created on demand; the first-page path dismisses it and sets it to null, while page fetches
     * only hide it and keep the object.
     */
    LoadingDialog progressDialog;
    private EditText searchInput;

    FriendsAdapter searchAdapter;
    /**
     * Reassigned by each search and each page fetch on background threads, so after paging it
     * holds only the latest batch, while the adapter keeps the list from the first page.
     */
    List<FriendItem> friends = new ArrayList<>();
    /**
     * Stops a second page fetch from starting while one runs; set before the fetch thread starts
     * and cleared on the UI thread after its results are added.
     */
    boolean loadingMore = false;
    /**
     * Reset to true by each new search and set false once a page adds no items.
     */
    boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_manager);
        tabsLayout = (ConstraintLayout) findViewById(R.id.lyTabsFriendsManager);
        searchInput = (EditText) findViewById(R.id.etSearchFriends);
        searchInput.setImeActionLabel("Search", EditorInfo.IME_ACTION_SEARCH);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView aView, int aKeyCode,
                                          KeyEvent aEvent) {
                // Reacts to an Enter key event or the search IME action; returning false leaves
                // the event unconsumed.
                if ((aEvent != null && (aEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || aKeyCode == EditorInfo.IME_ACTION_SEARCH) {
                    // Captured once, so every later page request of this search uses the same
                    // query even if the field is edited.
                    final String query = aView.getText().toString();
                    if (progressDialog == null) {
                        progressDialog = new LoadingDialog(FriendsManagerActivity.this, R.string.loading);
                    }
                    progressDialog.show();
                    // The network call runs off the UI thread; views are touched only inside
                    // runOnUiThread.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            RedKaraokeWebService webService;
                            webService = new RedKaraokeWebService();

                            // First page: type "user", twenty results, offset "0".
                            ResponseParser response = webService.searchEngine(query, "user", "20", "0", 0);
                            ArrayList<Follower> followersManager = (ArrayList<Follower>) response.getUsers();
                            friends = FriendItem.fromFollowerUsers(followersManager);
                            // A new adapter per search, built on the shared friends list, so
                            // results of an earlier search are dropped.
                            searchAdapter = new FriendsAdapter(friends, selectListener);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Each new search may page again even if the previous one ran
                                    // out.
                                    hasMore = true;
                                    searchList.setAdapter(searchAdapter);
                                    // The results replace the tab area until the close button
                                    // calls hideSearchResults.
                                    tabsLayout.setVisibility(View.GONE);
                                    searchContent.setVisibility(View.VISIBLE);
                                    closeButton.setVisibility(View.VISIBLE);
                                    // Listeners from earlier searches are removed before a new one
                                    // is added, so only the current query reacts to each scroll.
                                    searchList.clearOnScrollListeners();
                                    searchList.addOnScrollListener(new RecyclerView.OnScrollListener() {

                                        @Override
                                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                            super.onScrolled(recyclerView, dx, dy);
                                            if (!loadingMore) {
                                                // Example: 6 rows visible from position 14 with 20
                                                // items loaded gives 6 + 14 >= 20, so the end of the
                                                // list counts as reached.
                                                int visibleItemCount = searchLayoutManager.getChildCount();
                                                int totalItemCount = searchLayoutManager.getItemCount();
                                                int pastVisiblesItems = searchLayoutManager.findFirstVisibleItemPosition();
                                                // An empty result never pages, since a count of 0
                                                // would pass the multiple-of-twenty test.
                                                if (searchAdapter.getItemCount() != 0) {
                                                    // Load the next page when the end of a full page is reached
                                                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount && hasMore && searchAdapter.getItemCount() % 20 == 0){
                                                        // With 20 and then 7 results the count is 27, not a
                                                        // multiple of twenty, so no further page is
                                                        // requested; when a count stays an exact multiple,
                                                        // hasMore is what ends paging.
                                                        loadingMore = true;
                                                        if (progressDialog == null) {
                                                            progressDialog = new LoadingDialog(FriendsManagerActivity.this, R.string.loading);
                                                        }
                                                        progressDialog.show();
                                                        // Each page fetch also runs on its own thread and
                                                        // returns to the UI thread to change the adapter.
                                                        Thread t = new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                RedKaraokeWebService webService;
                                                                webService = new RedKaraokeWebService();

                                                                // The offset is the total item count read when the
                                                                // scroll happened, so the next page starts right
                                                                // after the rows already loaded.
                                                                ResponseParser response = webService.searchEngine(query, "user", "20", totalItemCount+"", 0);
                                                                ArrayList<Follower> moreFollowersResponse = (ArrayList<Follower>) response.getUsers();
                                                                friends = FriendItem.fromFollowerUsers(moreFollowersResponse);
                                                                // tot is read before addItems runs on the UI thread,
                                                                // so an unchanged count afterwards means this page
                                                                // added nothing.
                                                                final int tot = searchAdapter.getItemCount();
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Appends to the adapter's own list, the one created
                                                                        // with the first page, not to the batch list being
                                                                        // replaced.
                                                                        searchAdapter.addItems(friends);
                                                                        if (tot == searchAdapter.getItemCount()){
                                                                            hasMore = false;
                                                                        }

                                                                        searchAdapter.notifyDataSetChanged();
                                                                        // The dialog is hidden, not dropped, so later
                                                                        // fetches show the same object again.
                                                                        if (progressDialog != null) progressDialog.hide();
                                                                        loadingMore = false;
                                                                    }
                                                                });

                                                            }
                                                        });
                                                        t.start();
                                                    }
                                                }
                                            }
                                        }
                                    });
                                    // Dismissed and dropped unless the activity is finishing, so
                                    // the next search creates a fresh dialog.
                                    if (progressDialog != null && !isFinishing()) {
                                        progressDialog.dismissDialog();
                                        progressDialog = null;
                                    }
                                }
                            });
                        }
                    });
                    t.start();
                }
                return false;
            }
        });
        tabLayout = findViewById(R.id.tbFriends);
        // Assigned before the pager is built because the pager, its fragments and every later
        // search adapter all get this same listener.
        selectListener = new FriendSelectListener() {

            @Override
            public void onFriendSelected(FriendItem friend) {
                // A friend can be added only while fewer than eight are selected, but one already
                // selected can always be removed; the friend's id is also compared with the
                // signed-in user's id.
                if ((PublishRecordingActivity.selectedFriends.size() < 8 || PublishRecordingActivity.selectedFriends.contains(friend)) && friend.getId() != UserSession.getInstance().getUserId()) {
                    // contains and remove match by id through FriendItem.equals.
                    if (PublishRecordingActivity.selectedFriends.contains(friend)) {
                        friend.setSelected(false);
                        PublishRecordingActivity.selectedFriends.remove(friend);
                        invitesCount.setText(PublishRecordingActivity.selectedFriends.size()+"");
                    } else {
                        friend.setSelected(true);
                        PublishRecordingActivity.selectedFriends.add(friend);
                        invitesCount.setText(PublishRecordingActivity.selectedFriends.size()+"");
                    }
                    // The send button is active only while at least one friend is selected; at
                    // half opacity it has no click listener.
                    if (PublishRecordingActivity.selectedFriends.size() > 0) {
                        sendButton.setAlpha(1f);
                        sendButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Finishing keeps the chosen friends in the shared static list;
                                // nothing is sent from here.
                                finish();
                            }
                        });
                    } else {
                        sendButton.setAlpha(0.5f);
                        sendButton.setOnClickListener(null);
                    }
                    // Every tab refreshes so all three lists show the new selection; the search
                    // list redraws itself from its own click handler.
                    pagerAdapter.refreshFragments();
                }
            }
        };
        pagerAdapter = new FriendsManagerPagerAdapter(this, getSupportFragmentManager(), selectListener);
        viewPager = findViewById(R.id.vpFriends);
        viewPager.setAdapter(pagerAdapter);
        // A limit of three with three pages keeps every tab page alive while switching tabs.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        addGroupIcon = findViewById(R.id.tvIcAddGroup);
        addGroupIcon.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
        addGroupIcon.setText("\uf010");
        invitesLabel = findViewById(R.id.tvInvitesFriends);
        invitesCount = findViewById(R.id.tvNumInvites);
        // The counter starts from the selection already in the shared list, so earlier choices
        // show when the screen opens.
        invitesCount.setText(PublishRecordingActivity.selectedFriends.size()+"");
        maxInvites = findViewById(R.id.tvMaxInvites);
        // The shown maximum matches the limit of eight checked in the select listener.
        maxInvites.setText("8");
        tabLayout.removeAllTabs();
        HomeTabStyler.getInstance();
        TabLayout tbHome = this.tabLayout;
        FontManager.getInstance().getTypeface(this, 2);
        HomeTabStyler.applyTabStyle(tbHome);
        HomeTabStyler.getInstance();
        this.tabLayout.setTabTextColors(R.color.black, R.color.black);

        searchContent = (ConstraintLayout) findViewById(R.id.lySearchContent);
        searchList = (RecyclerView) findViewById(R.id.lstSearchFriends);
        searchLayoutManager = new LinearLayoutManager(this);
        searchList.setLayoutManager(searchLayoutManager);
        closeButton = (ConstraintLayout) findViewById(R.id.btClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchResults();
            }
        });
        sendButton = (LinearLayout) findViewById(R.id.btSendInvites);
        // On entry the send button is enabled only if a selection already exists; otherwise it
        // stays as the layout defines it until the listener changes it.
        if (PublishRecordingActivity.selectedFriends.size() > 0) {
            sendButton.setAlpha(1f);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    FriendSelectListener selectListener;

    /**
     * Returns to the tabs; the search adapter and its scroll listener stay on the list until the
     * next search replaces them.
     */
    public void hideSearchResults(){
        tabsLayout.setVisibility(View.VISIBLE);
        searchContent.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
    }
}
