/*
 * Wraps a context so that only lookups of the audio service go to the application context; every
 * other system service name is answered by the wrapped context as usual.
 */
package com.telmenia.redkaraoke.singrecord.util;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Context wrapper returning the application context's AudioManager
 */
public final class AudioContextWrapper extends ContextWrapper {

    private AudioContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context) {
        return new AudioContextWrapper(context);
    }

    @Override
    public Object getSystemService(String name) {
        if (Context.AUDIO_SERVICE.equals(name)) {
        	return getApplicationContext().getSystemService(name);
        }
        return super.getSystemService(name);
    }
}
