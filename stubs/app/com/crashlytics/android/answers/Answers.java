// Stand-in for the Answers SDK, which can't be had here: keeps logged events in memory.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

public class Answers {
    private static final Answers instance = new Answers();
    public final List<AnswersEvent<?>> events = new ArrayList<AnswersEvent<?>>();

    public static Answers getInstance() {
        return instance;
    }

    private synchronized void log(AnswersEvent<?> event) {
        events.add(event);
    }

    public void logCustom(CustomEvent event) { log(event); }

    public void logSearch(SearchEvent event) { log(event); }

    public void logSignUp(SignUpEvent event) { log(event); }

    public void logLogin(LoginEvent event) { log(event); }

    public void logPurchase(PurchaseEvent event) { log(event); }
}
