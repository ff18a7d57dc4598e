/*
 * Forwards a SignUpEvent2 to Crashlytics Answers as a sign-up event with its method and success
 * flag; any other event type fails the cast.
 */
package com.telmenia.redkaraoke.singrecord.analytics;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;

public final class SignUpEventHandler implements EventHandler {

    @Override
    public final void handle(Event ev) {
        SignUpEvent2 event = (SignUpEvent2) ev;
        Answers.getInstance().logSignUp(new SignUpEvent().
            putMethod(event.getMethod()).
            putSuccess(event.getSuccess())
        );
    }
}
