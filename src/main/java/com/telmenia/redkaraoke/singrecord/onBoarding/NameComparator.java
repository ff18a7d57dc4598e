/*
 * Orders ApiStringGroup objects alphabetically by their second field, ignoring case. Passing any
 * other object type throws ClassCastException.
 */
package com.telmenia.redkaraoke.singrecord.onBoarding;

import com.telmenia.redkaraoke.singrecord.util.api.ApiStringGroup;

import java.util.Comparator;

public final class NameComparator implements Comparator {
    public final int compare(Object obj1, Object obj2) {
        ApiStringGroup o1 = (ApiStringGroup) obj1;
        ApiStringGroup o2 = (ApiStringGroup) obj2;
        return o1.second.compareToIgnoreCase(o2.second);
    }
}
