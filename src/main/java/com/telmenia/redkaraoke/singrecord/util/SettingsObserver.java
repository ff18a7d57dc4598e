package com.telmenia.redkaraoke.singrecord.util;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches system settings; on every change it sends an empty message to the given handler.
 */
public final class SettingsObserver extends ContentObserver {
    private final Handler handler;

    public SettingsObserver(Handler handler) {
        // onChange runs on the handler's thread.
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        // Every change sends a message with what 0; quick changes can queue several.
        handler.sendEmptyMessage(0);
    }
}
