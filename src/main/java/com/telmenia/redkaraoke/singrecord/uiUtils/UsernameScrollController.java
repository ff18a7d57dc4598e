/*
 * Singleton that drives auto-scrolling of username rows. Headers register their scroll views by
 * list index. One background thread wakes about every 100 ms and posts advanceScroll to the views
 * at currentIndex and the next two indices. setCurrentIndex moves that window; reset stops the
 * thread and forgets all views, after which a new registration starts a fresh thread.
 */
package com.telmenia.redkaraoke.singrecord.uiUtils;

import java.util.HashMap;

final public class UsernameScrollController {

    /**
     * Created lazily by getInstance on first call.
     */
    public static UsernameScrollController instance;
    HashMap<Integer, UsernameAutoScrollView> scrollViews = new HashMap<>();

    private int[] scrollOffsets = {0, 0};
    private volatile boolean running = false;
    /**
     * Each thread remembers the generation it started with and exits once a newer one starts, so
     * only the latest thread keeps looping.
     */
    private volatile int generation = 0;
    private int currentIndex = 0;
    private int lastIndex = 0;

    private UsernameScrollController() {}

    /**
     * Returns (and instantiates if necessary) the singleton
     *
     * @return singleton object of this controller
     */
    public static UsernameScrollController getInstance() {

        if(instance == null) {
            instance = new UsernameScrollController();
        }

        return instance;
    }

    /*
     * Starts the thread that scrolls the registered views
     */
    public final void startAutoScroll() {
        // Nothing starts while a thread is running or while no view is registered.
        if (!running && scrollViews != null && scrollViews.size() != 0) {
            running = true;
            final int myGeneration = ++generation;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (running && generation == myGeneration) {
                        scrollOffsets[0] += 5;
                        // e.g. currentIndex 4 advances rows 4, 5 and 6.
                        if (scrollViews.get(currentIndex) != null) {
                            try {
                                // postDelayed runs the step on the view's UI thread; the view is
                                // looked up again there because currentIndex may have changed.
                                scrollViews.get(currentIndex).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (scrollViews.get(currentIndex) != null)
                                            scrollViews.get(currentIndex).advanceScroll();
                                    }
                                }, 0);
                            } catch (Exception e) {
                            }
                        }
                        if (scrollViews.get(currentIndex + 1) != null) {
                            try {
                                scrollViews.get(currentIndex + 1).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (scrollViews.get(currentIndex + 1) != null)
                                            scrollViews.get(currentIndex + 1).advanceScroll();
                                    }
                                }, 0);
                            } catch (Exception e) {
                            }
                        }
                        if (scrollViews.get(currentIndex + 2) != null) {
                            try {
                                scrollViews.get(currentIndex + 2).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (scrollViews.get(currentIndex + 2) != null)
                                            scrollViews.get(currentIndex + 2).advanceScroll();
                                    }
                                }, 0);
                            } catch (Exception e) {
                            }
                        }
                        try {
                            // About ten steps per second, 5 pixels each.
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    public final void reset() {
        // The thread sees this at its next loop check and exits.
        running = false;
        scrollViews.clear();
        currentIndex = 0;
    }

    /**
     * Set current scroll index
     *
     * @param index index on list
     */
    public final void setCurrentIndex(int index) {
        currentIndex = index;
    }
}
