/*
 * Shows one pager tab's songs or open duets in a grid, and adds a scrolling text list of genres or
 * languages when sourceType is 1 or 2. The pager adapter sets mode, category, query, items, sort
 * order and source type before onCreateView, which builds the list and grid adapters from those
 * values. Scrolling near the end of the grid calls loadMore, which fetches the next page on a
 * background thread and appends it on the UI thread. The loading and hasMore flags keep requests
 * from overlapping or repeating after an empty page. A static instance points at the last resumed
 * fragment, and fav tabs refill themselves from AppConfig's shared lists.
 */
package com.telmenia.redkaraoke.singrecord.recordingStudio;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.TextListAdapter;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.recordingStudio.karaokes.SongListAdapter;
import com.telmenia.redkaraoke.singrecord.recordingStudio.openDuets.OpenDuetsAdapter;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.api.ApiStringGroup;
import com.telmenia.redkaraoke.singrecord.util.api.DuetsParser;
import com.telmenia.redkaraoke.singrecord.util.api.RecordingListParser;
import com.telmenia.redkaraoke.singrecord.util.api.TabXmlParser;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.List;

public class RecordingFragment extends Fragment {
    /**
     * Set by every onResume, but cleared by onPause and onDestroy only for fav tabs, so it may
     * still point at a paused non-fav page.
     */
    private static RecordingFragment instance = null;
    public GridView gridView;
    public LinearLayout listLayout;
    /**
     * Cleared when a fetch returns an empty page or a muted duet list skips the request; reset and
     * onCreateView turn it back on.
     */
    public boolean hasMore;
    private ListView listView;
    /**
     * Guards loadMore against starting a second fetch while one is running; it is cleared on the
     * UI thread after the page is appended.
     */
    private boolean loading;
    private String mode;
    private RecordingCategory category;
    private ArrayAdapter adapter;
    private ProgressBar progressBar;
    private String query;
    private int sortOrder;
    private TextListAdapter listAdapter;
    private List<SongItem> items = new ArrayList();
    /**
     * 0 for a plain song list, 1 for the genre picker and 2 for the language picker, as set by the
     * pager adapter.
     */
    private int sourceType = 0;

    public static RecordingFragment getInstance() {
        return instance;
    }

    public final void setSource(String mode, RecordingCategory category) {
        this.mode = mode;
        this.category = category;
    }

    public final void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public final void setQuery(String query) {
        this.query = query;
    }

    public final int getSourceType() {
        return this.sourceType;
    }

    public final void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public final RecordingCategory getCategory() {
        return this.category;
    }

    public final void setCategory(RecordingCategory category) {
        this.category = category;
    }

    public final ArrayAdapter getAdapter() {
        return this.adapter;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paging state restarts each time the view is recreated, for example when the pager
        // rebuilds the page.
        this.loading = false;
        this.hasMore = true;
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.home_karaoke_fragment, container, false);
        this.gridView = ((GridView) root.findViewById(R.id.gridView));
        this.listView = ((ListView) root.findViewById(R.id.listview));
        this.progressBar = ((ProgressBar) root.findViewById(R.id.pdHome));
        if (Build.VERSION.SDK_INT >= 21) {
            this.gridView.setNestedScrollingEnabled(true);
            this.listView.setNestedScrollingEnabled(true);
        }
        this.listLayout = ((LinearLayout) root.findViewById(R.id.listlayout));
        this.listView.setBackgroundResource(R.drawable.button_white);
        this.gridView.setOverScrollMode(2);
        try {
            if (this.sourceType > 0) {
                List<String> labels = new ArrayList();
                int i;
                // Labels come from each ApiStringGroup's second field. An entry whose cast or read
                // throws is skipped rather than ending the loop.
                if ((this.sourceType == 1) && (AppConfig.primaryApiRequest != null)) {
                    i = 0;
                    while (i < AppConfig.primaryApiRequest.getItems().size()) {
                        try {
                            labels.add(((ApiStringGroup) AppConfig.primaryApiRequest.getItems().get(i)).second);
                        } catch (Exception e) {
                        }
                        i += 1;
                    }
                }
                if ((this.sourceType == 2) && (AppConfig.secondaryApiRequest != null)) {
                    i = 0;
                    while (i < AppConfig.secondaryApiRequest.getItems().size()) {
                        try {
                            labels.add(((ApiStringGroup) AppConfig.secondaryApiRequest.getItems().get(i)).second);
                        } catch (Exception e) {
                        }
                        i += 1;
                    }
                }
                this.listAdapter = new TextListAdapter(getActivity(), labels, this);
                this.listView.setAdapter(this.listAdapter);
                this.listView.setScrollbarFadingEnabled(false);
                // Picker pages start with an empty item list, so the text list shows until items
                // arrive; a filled page hides it.
                if (this.items.size() == 0) {
                    this.listLayout.setVisibility(0);
                } else {
                    this.listLayout.setVisibility(8);
                }
            } else {
                this.listLayout.setVisibility(8);
            }
            // A mode other than these three leaves the adapter null.
            if ((this.mode.equals("karaoke")) || (this.mode.equals("singalong"))) {
                this.adapter = new SongListAdapter(getActivity(), this.items, this.mode);
            } else if (this.mode.equals("openduet")) {
                this.adapter = new OpenDuetsAdapter(getActivity(), this.items);
            }
            this.gridView.setAdapter(this.adapter);
            // Orientation 2 is landscape, which gets two columns; onConfigurationChanged keeps
            // this in step after rotation.
            if (getResources().getConfiguration().orientation == 2) {
                this.gridView.setNumColumns(2);
            }
            this.gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                public final void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // An empty grid never triggers loading, so a page with no items waits for the
                    // text list to fill it.
                    if (totalItemCount != 0) {
                        // Start loading a few items before the end once the list is long enough
                        int lookahead = RecordingFragment.this.items.size() <= 10 ? 0 : 5;
                        // Trace with 30 items: lookahead 5, so a load starts once the first
                        // visible plus visible count reaches 25. With 8 items the lookahead is 0
                        // and a load starts at 8.
                        if ((firstVisibleItem + visibleItemCount >= RecordingFragment.this.items.size() - lookahead) && (!RecordingFragment.this.loading) && (RecordingFragment.this.hasMore)) {
                            RecordingFragment.this.loadMore();
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
        return root;
    }

    public final void setItems(List<SongItem> items) {
        this.items = items;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == 2) {
            this.gridView.setNumColumns(2);
        }
        // Landscape was handled above; any other non-portrait value stops here, and portrait falls
        // through to one column.
        while (newConfig.orientation != 1) {
            return;
        }
        this.gridView.setNumColumns(1);
    }

    public final void loadMore() {
        Log.e("Karaoke", "ScrollLoading");
        this.loading = true;
        this.progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            public final void run() {
                // VIP recordings are left out of the offset. For example, 25 items with 5 VIP
                // request from offset 20.
                int vipCount = TabXmlParser.countVipRecordings(RecordingFragment.this.items);
                final List<SongItem> page = new ArrayList();
                if (RecordingFragment.this.mode.equals("karaoke")) {
                    // Karaoke passes "0" as the third argument and singalong passes "1"; otherwise
                    // the two calls are the same.
                    RecordingListParser parser = RedKaraokeWebService.getSearchResults(RecordingFragment.this.category, String.valueOf(RecordingFragment.this.items.size() - vipCount), "0", RecordingFragment.this.category.getExtra(), RecordingFragment.this.mode, RecordingFragment.this.sortOrder);
                    // The page is collected here and added to the shared list on the UI thread.
                    page.addAll(parser.getRecordings());
                    RecordingFragment.this.hasMore = parser.getRecordings().size() != 0;
                } else if (RecordingFragment.this.mode.equals("singalong")) {
                    RecordingListParser parser = RedKaraokeWebService.getSearchResults(RecordingFragment.this.category, String.valueOf(RecordingFragment.this.items.size() - vipCount), "1", RecordingFragment.this.category.getExtra(), RecordingFragment.this.mode, RecordingFragment.this.sortOrder);
                    page.addAll(parser.getRecordings());
                    RecordingFragment.this.hasMore = parser.getRecordings().size() != 0;
                } else {
                    RecordingCategory duetCategory = RecordingFragment.this.category;
                    String offset = String.valueOf(RecordingFragment.this.items.size() - vipCount);
                    DuetsParser duetsParser;
                    if (AppConfig.isMuted) {
                        // When muted there is no parser, so paging ends for this list.
                        duetsParser = null;
                    } else {
                        // Sets the web service's shared static request state before the duet
                        // search is built.
                        RedKaraokeWebService.currentRequest = RedKaraokeWebService.RequestType.SEARCH_DUETO;
                        RedKaraokeWebService.resetResults();
                        RedKaraokeWebService.genreCount = 0;
                        String songTitle = AppConfig.songTitle;
                        // The language parameter is AppConfig.songTitle, or "en" when that is null
                        // or empty.
                        String language = (songTitle == null || songTitle.length() == 0) ? "en" : songTitle;
                        String url = RedKaraokeWebService
                                .buildUrl(String.format("https://www.sing-service.example/api/v1/search.php?keywords=%1$s&language=%2$s&next=%3$d&results=%4$d&sa=1",
                                                new Object[]{duetCategory.getQuery() + "&type=" + duetCategory.getType(), language, Integer.valueOf(Integer.parseInt(offset)), Integer.valueOf(20)}),
                                        true);
                        duetsParser = new DuetsParser(url);
                    }
                    if (duetsParser != null) {
                        page.addAll(duetsParser.getDuets());
                        RecordingFragment.this.hasMore = duetsParser.getDuets().size() != 0;
                    } else {
                        RecordingFragment.this.hasMore = false;
                    }
                }
                try {
                    // The shared item list and adapter change only on the UI thread. If the
                    // fragment has no activity, the call throws, the fetched page is dropped and
                    // loading is cleared so scrolling can try again.
                    RecordingFragment.this.getActivity().runOnUiThread(new Runnable() {
                        public final void run() {
                            RecordingFragment.this.items.addAll(page);
                            RecordingFragment.this.adapter.notifyDataSetChanged();
                            RecordingFragment.this.progressBar.setVisibility(View.GONE);
                            RecordingFragment.this.loading = false;
                        }
                    });
                } catch (Exception e) {
                    RecordingFragment.this.loading = false;
                }
            }
        }).start();
    }

    public void onResume() {
        super.onResume();
        instance = this;
        // A fav tab is refilled on every resume, from recentSongs in karaoke mode and otherwise
        // from popularSongs.
        if (isFavorite()) {
            List favorites;
            if ("karaoke".equals(this.mode)) {
                favorites = AppConfig.recentSongs;
            } else {
                favorites = AppConfig.popularSongs;
            }
            this.adapter.clear();
            this.adapter.addAll(favorites);
            this.adapter.notifyDataSetChanged();
            this.gridView.setVisibility(0);
        }
    }

    public void onPause() {
        super.onPause();
        if (isFavorite()) {
            instance = null;
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (isFavorite()) {
            instance = null;
        }
    }

    /**
     * Empties the grid, shows the text list again and re-enables paging so the next scroll loads
     * from offset zero; it requires onCreateView to have set the adapter.
     */
    public final void reset() {
        if (this.listLayout != null) {
            this.listLayout.setVisibility(View.VISIBLE);
        }
        this.items.clear();
        this.loading = false;
        this.hasMore = true;
        this.adapter.notifyDataSetChanged();
    }

    private boolean isFavorite() {
        // A fragment without a category is never treated as the fav tab.
        return this.category != null ? "fav".equals(this.category.getType()) : false;
    }
}
