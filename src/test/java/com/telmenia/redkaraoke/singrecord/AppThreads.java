package com.telmenia.redkaraoke.singrecord;

import java.util.Map;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * JUnit listener of the test JVM (surefire's "listener" property): before each test it waits for the web calls and
 * loads that the last test's screens left running. The app keeps the signed-in user's lists in process-wide fields
 * (ProfileCache, AppConfig), and a load that ends during the next test would write the last user's data there.
 */
public final class AppThreads extends RunListener {

    /**
     * Runs before every test in the JVM, so it also covers the gap between test classes.
     */
    @Override
    public void testStarted(Description description) throws Exception {
        awaitQuiet();
    }

    /** Waits up to 20 s until no other thread runs or waits to run the app's code. Threads that sleep between rounds (tickers, pollers) don't count. */
    static void awaitQuiet() throws InterruptedException {
        // At most 200 rounds of 100 ms, which is 20 s. After that the test starts anyway, without
        // failing.
        for (int i = 0; i < 200 && busy(); i++) Thread.sleep(100);
    }

    static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = thread.getKey().getState();
            // Only RUNNABLE or BLOCKED threads count. Threads that are WAITING or TIMED_WAITING
            // (idle pools, sleepers) are skipped.
            if (thread.getKey() == Thread.currentThread() || state != Thread.State.RUNNABLE && state != Thread.State.BLOCKED) continue;
            for (StackTraceElement frame : thread.getValue()) {
                // Any app frame anywhere in the stack counts, even when the top frames are library
                // code.
                if (frame.getClassName().startsWith("com.telmenia.")) return true;
            }
        }
        return false;
    }
}
