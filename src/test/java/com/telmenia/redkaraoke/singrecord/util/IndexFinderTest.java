/*
 * Checks that IndexFinder.findAllIndexes matches regardless of case, reports overlapping matches,
 * and returns an empty array for an empty pattern.
 */
package com.telmenia.redkaraoke.singrecord.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IndexFinderTest {

    @Test
    public void findsOverlappingMatchesIgnoringCase() {
        // In aAa-Aa, aa matches at 0, again at 1 overlapping the first match, and at 4.
        assertArrayEquals(new Integer[] {0, 1, 4}, IndexFinder.findAllIndexes("aAa-Aa", "aa"));
    }

    @Test
    public void emptyMatchFindsNothing() {
        assertArrayEquals(new Integer[0], IndexFinder.findAllIndexes("abc", ""));
    }
}
