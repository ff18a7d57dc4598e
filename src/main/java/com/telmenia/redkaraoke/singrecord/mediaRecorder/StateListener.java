/*
 * Single-method callback that receives a new enabled or disabled state.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder;

public interface StateListener {
    void onEnabledChanged(boolean enabled);
}
