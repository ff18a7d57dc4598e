/*
 * Lets the onboarding host learn which final option the user picked.
 */
package com.telmenia.redkaraoke.singrecord.onBoarding;

public interface OnBoardingCallback {
    void onChoiceMade(boolean startWatchingOnly);
}
