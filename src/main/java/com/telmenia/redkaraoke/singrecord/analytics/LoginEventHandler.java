/*
 * Forwards a LoginEvent2 to Crashlytics Answers as a login event, carrying its success flag, its
 * method and its error text.
 */
package com.telmenia.redkaraoke.singrecord.analytics;

import com.crashlytics.android.answers.Answers;

public final class LoginEventHandler implements EventHandler {



    @Override
    public final void handle(Event ev) {
        // The cast relies on AnalyticsDispatcher registering this handler only for LoginEvent2.
        LoginEvent2 event = (LoginEvent2) ev;

        Answers.getInstance().logLogin(new com.crashlytics.android.answers.LoginEvent().
                putSuccess(event.getSuccess()).
                putMethod(event.getMethod()).
                putCustomAttribute("Error", event.getError())
        );
    }
}
