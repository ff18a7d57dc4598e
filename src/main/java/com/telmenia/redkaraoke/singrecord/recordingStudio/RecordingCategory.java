/*
 * Holds one tab's title, type, search query, preloaded song list and extra string. Equality looks
 * only at title and type. This lets the pager adapter detect whether a picker page is already
 * present, whatever its query, items or extra hold.
 */
package com.telmenia.redkaraoke.singrecord.recordingStudio;

import com.telmenia.redkaraoke.singrecord.home.SongItem;

import java.util.List;

public final class RecordingCategory {
    private String title;

    private String type;

    private String query;

    private List<SongItem> items;

    /**
     * Passed by the pager adapter as a page's query and by loadMore as a search argument.
     */
    private String extra = "";

    public RecordingCategory(String title, String type, String query, List<SongItem> items, String extra) {
        this.title = title;
        this.type = type;
        this.query = query;
        this.items = items;
        this.extra = extra;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getQuery() {
        return this.query;
    }

    public final void setQuery(String query) {
        this.query = query;
    }

    public final List<SongItem> getItems() {
        return this.items;
    }

    public final void setItems(List<SongItem> items) {
        this.items = items;
    }

    public final String getExtra() {
        return this.extra;
    }

    public final boolean equals(Object other) {
        if ((other instanceof RecordingCategory)) {
            // Query, items and extra are ignored, so two tabs with the same title and type count
            // as equal.
            return ((RecordingCategory) other).title.equals(this.title) && ((RecordingCategory) other).type.equals(this.type);
        }
        return false;
    }
}
