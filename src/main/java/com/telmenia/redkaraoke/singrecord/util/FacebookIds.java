package com.telmenia.redkaraoke.singrecord.util;

/**
 * Facebook identifiers of the app (redacted placeholders), used as Audience Network placements.
 */
public final class FacebookIds {
    /**
     * Returns the fixed text above on every call.
     */
    public static String getFacebookAppId() {
        return "YOUR_FACEBOOK_APP_ID";
    }

    public static String getFacebookPageId() {
        return "YOUR_FACEBOOK_PAGE_ID";
    }
}
