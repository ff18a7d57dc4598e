package com.telmenia.redkaraoke.singrecord.networks;

/**
 * Declares one no-argument method, onComplete, for callers to signal completion.
 */
public interface LoginCallback {
	void onComplete();
}
