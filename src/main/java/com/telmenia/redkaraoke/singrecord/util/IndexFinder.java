package com.telmenia.redkaraoke.singrecord.util;

import android.util.Log;

import java.util.ArrayList;

/**
 * Case-insensitive search that records every start index, including overlapping ones, since each
 * search resumes at position + 1.
 */
public final class IndexFinder {
    /** Returns all indexes that matches <code>match</code> in <code>data</code>, ignoring case. */
    public static Integer[] findAllIndexes(String data, String match) {
        ArrayList<Integer> indexes = new ArrayList<Integer>();

        // An empty match would be found at every index forever
        if (match.isEmpty()) {
            return indexes.toArray(new Integer[0]);
        }

        // For example, "aaa" with match "aa" gives [0, 1].
        for (int position = data.toLowerCase().indexOf(match.toLowerCase()); position >= 0; position = data.toLowerCase().indexOf(match.toLowerCase(), position + 1)) {
            Log.d("indexes", String.valueOf(position));
            indexes.add(position);
        }

        return indexes.toArray(new Integer[0]);
    }
}
