/*
 * Refresh callback for FragmentRegistry; feedTypes is one implicitly static list shared by all
 * implementers.
 */
package com.telmenia.redkaraoke.singrecord.c.a;

import java.util.ArrayList;

public interface Refreshable {
    public static ArrayList<FragmentRegistry.ContentType> feedTypes = new ArrayList<>();
    public void refresh();
}
