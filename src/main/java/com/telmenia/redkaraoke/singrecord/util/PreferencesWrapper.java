/*
 * Implements SharedPreferences by passing every call straight to the wrapped instance, so callers
 * see exactly its values and behaviour through the common interface.
 */
package com.telmenia.redkaraoke.singrecord.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * The app's preferences ("SFTBLT.CFG"): reads and writes go to the given SharedPreferences.
 */
public final class PreferencesWrapper implements SharedPreferences {
    /**
     * This is the store that every read, write and listener call goes to. The wrapper adds no
     * caching or state of its own.
     */
    private final SharedPreferences prefs;

    public PreferencesWrapper(Context context, SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override public Map<String, ?> getAll() { return prefs.getAll(); }
    @Override public String getString(String key, String defValue) { return prefs.getString(key, defValue); }
    @Override public Set<String> getStringSet(String key, Set<String> defValues) { return prefs.getStringSet(key, defValues); }
    @Override public int getInt(String key, int defValue) { return prefs.getInt(key, defValue); }
    @Override public long getLong(String key, long defValue) { return prefs.getLong(key, defValue); }
    @Override public float getFloat(String key, float defValue) { return prefs.getFloat(key, defValue); }
    @Override public boolean getBoolean(String key, boolean defValue) { return prefs.getBoolean(key, defValue); }
    @Override public boolean contains(String key) { return prefs.contains(key); }
    /**
     * Returns the wrapped store's own editor. Changes are saved only when that editor's apply or
     * commit is called.
     */
    @Override public Editor edit() { return prefs.edit(); }

    /**
     * The listener is registered on the wrapped store. Change callbacks therefore receive that
     * store, not this wrapper, as their SharedPreferences argument. Android keeps such listeners
     * only weakly, so the caller must hold a reference.
     */
    @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) {
        prefs.registerOnSharedPreferenceChangeListener(l);
    }

    @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener l) {
        prefs.unregisterOnSharedPreferenceChangeListener(l);
    }
}
