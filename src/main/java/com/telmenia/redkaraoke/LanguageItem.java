package com.telmenia.redkaraoke;

/**
 * One row of the language list: a flag icon and the language name.
 */
public class LanguageItem {
    /**
     * Android resource id of the flag icon; both fields are fixed once constructed.
     */
    private final int iconResource;
    private final String name;

    public LanguageItem(int iconResource, String name) {
        this.iconResource = iconResource;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getIconResource() {
        return iconResource;
    }
}
