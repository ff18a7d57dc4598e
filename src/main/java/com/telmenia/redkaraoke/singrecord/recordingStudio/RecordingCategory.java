package com.telmenia.redkaraoke.singrecord.recordingStudio;

import com.telmenia.redkaraoke.singrecord.home.SongItem;

import java.util.List;

/**
 * A pager tab. Two categories are equal when title and type match; query, items and extra are
 * ignored.
 */
public final class RecordingCategory {
    private String title;

    private String type;

    private String query;

    private List<SongItem> items;

    /**
     * The "" default is overwritten by the constructor, which stores whatever is passed, null
     * included.
     */
    private String extra = "";

    public RecordingCategory(String paramString1, String paramString2, String paramString3, List<SongItem> paramList, String paramString4) {
        this.title = paramString1;
        this.type = paramString2;
        this.query = paramString3;
        this.items = paramList;
        this.extra = paramString4;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getType() {
        return this.type;
    }

    public final void setType(String paramString) {
        this.type = paramString;
    }

    public final String getQuery() {
        return this.query;
    }

    public final void setQuery(String paramString) {
        this.query = paramString;
    }

    public final List<SongItem> getItems() {
        return this.items;
    }

    public final void setItems(List<SongItem> paramList) {
        this.items = paramList;
    }

    public final String getExtra() {
        return this.extra;
    }

    /**
     * Throws if this category's title or type is null. hashCode is not overridden, so hash-based
     * collections do not follow this equality.
     */
    public final boolean equals(Object paramObject) {
        if ((paramObject instanceof RecordingCategory)) {
            return ((RecordingCategory) paramObject).title.equals(this.title) && ((RecordingCategory) paramObject).type.equals(this.type);
        }
        return false;
    }
}
