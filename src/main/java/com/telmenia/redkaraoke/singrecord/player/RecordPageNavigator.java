/*
 * Builds and switches the fragments of the recording screen: a camera fragment, an optional duet
 * camera, the karaoke player in its own container, and an ordered list of pages shown one at a
 * time over the camera. buildPageList should run before setupFragments so the tag list is final
 * when fragments are added; after that nextPage and previousPage hide one page and show its
 * neighbour. currentPage indexes fragmentTags and is the state shared by paging, saveState and
 * restoreState, while fragments are found through the FragmentManager by tag.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.StateListener;
import com.telmenia.redkaraoke.singrecord.util.UserSession;

import java.util.ArrayList;
import java.util.List;

public final class RecordPageNavigator {
    private final FragmentManager fragmentManager;
    /**
     * These tags are compile-time constants, which lets setupFragments switch on them; they must
     * stay final and be initialised with literals.
     */
    private final String pageIndexKey = "page_index";
    private final String cameraFragmentTag = "camera_fragment";
    private final String karaokeFragmentTag = "karaoke_fragment";
    private final String effectsFragmentTag = "list_effects_fragment";
    private final String instructionsFragmentTag = "intructions_fragment";
    private final String duetCameraFragmentTag = "duet_camera_fragment";
    private final String counterFragmentTag = "counter_fragment";
    /**
     * Page order; this default is replaced by buildPageList. The karaoke tag is last, so it is
     * always the final page.
     */
    private String[] fragmentTags = new String[]{effectsFragmentTag, instructionsFragmentTag, counterFragmentTag, karaokeFragmentTag};
    /**
     * Index into fragmentTags of the visible page; previousPage can drive it to -1, and
     * getCurrentFragment clamps it back into range.
     */
    private int currentPage = 0;

    private ConstraintLayout overlayContainer;
    private RelativeLayout cameraContainer;
    private RelativeLayout duetCameraContainer;
    private ConstraintLayout karaokeContainer;

    private OnPageChangedListener pageChangeListener;
    /**
     * Camera fragment used
     */
    private FragmentCamera cameraFragment;
    private FragmentDuetCamera duetCameraFragment;

    public RecordPageNavigator(FragmentManager fragmentManager, ConstraintLayout overlayContainer, RelativeLayout cameraContainer, RelativeLayout duetCameraContainer, ConstraintLayout karaokeContainer, OnPageChangedListener pageChangeListener) {
        super();
        this.fragmentManager = fragmentManager;
        this.overlayContainer = overlayContainer;
        this.cameraContainer = cameraContainer;
        this.duetCameraContainer = duetCameraContainer;
        this.karaokeContainer = karaokeContainer;
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * VIP users recording video get effects, instructions, counter and karaoke; everyone else gets
     * counter and karaoke. For example, a non-VIP user has two pages: counter at index 0 and
     * karaoke at index 1.
     */
    public final void buildPageList(boolean mRecordingVideo) {
        List<String> pages = new ArrayList<>();

        if (mRecordingVideo && UserSession.getInstance().isVip()) {
            pages.add(effectsFragmentTag);
            pages.add(instructionsFragmentTag);
        }

        pages.add(counterFragmentTag);
        //always add karaoke fragment
        pages.add(karaokeFragmentTag);

        //Build final array
        fragmentTags = pages.toArray(new String[0]);
    }

    public final void setupFragments(boolean mRecordingVideo, StateListener mRecorder, CompoundButton.OnCheckedChangeListener onCheckedChangeListener, PlayerListener playListener) {

        // Without karaoke info nothing is added and the current activity is finished; errors from
        // finish() are ignored.
        if (App.getInstance().loadKaraokeInfo() == null) {
            try {
                App.getCurrentActivity().finish();
            } catch (Exception ex) {
                //do nothing
            }
        } else {
            FragmentTransaction tx = fragmentManager.beginTransaction();

            //Add duet camera fragment
            if (App.getInstance().loadKaraokeInfo().isDueto() && App.getInstance().loadKaraokeInfo().isVideoDueto()) {
                duetCameraFragment = new FragmentDuetCamera();
                tx.add(duetCameraContainer.getId(), duetCameraFragment, duetCameraFragmentTag);
            }

            //Fragment for camera recording
            if (!mRecordingVideo) {
                cameraFragment = new FragmentCameraEffects();
            } else {
                cameraFragment = new FragmentIceCreamCamera();
            }
            cameraFragment.setRecorder(mRecorder);
            tx.add(cameraContainer.getId(), cameraFragment, cameraFragmentTag);

            // Every page fragment is created here in one transaction: karaoke is always visible in
            // its own container, the page at currentPage is visible in the overlay, and the others
            // are added to the overlay hidden, so paging only shows or hides them. With the VIP
            // video list and currentPage 0, effects is shown while instructions and counter are
            // hidden.
            for (String tag : this.fragmentTags) {
                Fragment fragment = null;

                switch (tag) {
                    case effectsFragmentTag:
                        fragment = new FragmentFiltersList();
                        ((FragmentFiltersList) fragment).setOnCameraCheckedChangeListener(onCheckedChangeListener);
                        break;
                    case instructionsFragmentTag:
                        fragment = new FragmentRecordIntructions();
                        break;
                    case counterFragmentTag:
                        fragment = new FragmentCounter();
                        break;
                    case karaokeFragmentTag:

                        // YouTube and sing-along karaokes use a YouTube viewer, with a duet
                        // variant for duets; others use the LRC fragment. Each must implement
                        // KaraokePlayer2 for the cast below.
                        if (App.getInstance().loadKaraokeInfo().isKaraokeYoutube() || App.getInstance().loadKaraokeInfo().isSingAlong()) {
                            if (App.getInstance().loadKaraokeInfo().isDueto()) {
                                fragment = new FragmentYoutubeDuetKaraoke();
                            } else {
                                fragment = new FragmentYoutubeKaraokeViewer();
                            }
                        } else {
                            fragment = new FragmenKaraokeLrc();
                        }
                        ((KaraokePlayer2) fragment).setPlayerListener(playListener);
                        break;
                    default:
                        break;
                }

                if (fragment != null) {
                    if (tag.equals(karaokeFragmentTag) || tag.equals(this.fragmentTags[currentPage])) {
                        if (tag.equals(karaokeFragmentTag)) {
                            tx.add(karaokeContainer.getId(), fragment, tag);
                        } else {
                            tx.add(overlayContainer.getId(), fragment, tag);
                        }
                    } else {
                        tx.add(overlayContainer.getId(), fragment, tag);
                        tx.hide(fragment);
                    }
                }
            }
            // commitAllowingStateLoss lets this run after the activity has saved its state, at the
            // cost of losing the change if that state is restored.
            tx.commitAllowingStateLoss();
        }
    }

    /**
     * Used after recreation instead of setupFragments: the FragmentManager has restored the
     * fragments, so the camera references are looked up by tag and the effects list gets its
     * listener again, since listeners are not saved with it. savedInstanceState must not be null.
     */
    public final void restoreFragments(Bundle savedInstanceState, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        currentPage = savedInstanceState.getInt(pageIndexKey);
        cameraFragment = (FragmentCamera) fragmentManager.findFragmentByTag(cameraFragmentTag);
        duetCameraFragment = (FragmentDuetCamera) fragmentManager.findFragmentByTag(duetCameraFragmentTag);
        if (getEffectsListFragment() != null) {
            getEffectsListFragment().setOnCameraCheckedChangeListener(onCheckedChangeListener);
        }
    }

    public final void hideFragment(Fragment f) {
        try {
            final FragmentTransaction tx2 = fragmentManager.beginTransaction();
            tx2.hide(f);
            tx2.commitAllowingStateLoss();
        } catch (Exception ex) {
            //Do nothing
        }
    }

    public final void nextPage(Activity activity, int enterAnimation, int exitAnimation) {
        // Stops at the last page, so calls made on the karaoke page do nothing.
        if (currentPage < fragmentTags.length - 1) {
            currentPage++;
            showPage(activity, currentPage, currentPage - 1, enterAnimation, exitAnimation);
        }
    }


    public final void previousPage(Activity activity) {
        // No lower bound here: from page 0 the index becomes -1 and showPage finishes the
        // activity.
        currentPage--;
        showPage(activity, currentPage, currentPage + 1, R.animator.slide_enter_from_right, R.animator.slide_exit_to_left);
    }

    /**
     * The currentPage parameter shadows the field and is the index of the page being hidden. A
     * negative pageToShow finishes the activity; otherwise both fragments are found by tag.
     */
    private void showPage(Activity activity, int pageToShow, int currentPage, int customEnter, int customExit) {
        if (pageToShow < 0) {
            activity.finish();
        } else {
            final Fragment fToShow = fragmentManager.findFragmentByTag(fragmentTags[pageToShow]);
            final Fragment fToHide = fragmentManager.findFragmentByTag(fragmentTags[currentPage]);

            swapFragments(fToShow, fToHide, customEnter, customExit);
        }
    }


    /**
     * Custom animations apply only on API 19 and above and only when both resources are non-zero.
     * Each swap goes on the back stack, so popping it reverses the show and hide. The listener
     * runs right after commit, which schedules the transaction rather than executing it; errors
     * are printed and skip the listener.
     */
    private synchronized void swapFragments(Fragment fToShow, Fragment fToHide, int customEnter, int customExit) {
        try {
            final FragmentTransaction tx = this.fragmentManager.beginTransaction();
            if (Build.VERSION.SDK_INT >= 19) {
                if (customEnter != 0 && customExit != 0) {
                    tx.setCustomAnimations(customEnter, customExit);
                }
            }
            tx.show(fToShow);
            if (fToHide != null) {
                tx.hide(fToHide);
            }
            tx.addToBackStack(null);
            tx.commitAllowingStateLoss();

            if (pageChangeListener != null) {
                pageChangeListener.onPageChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void saveState(Bundle outState) {
        // Saves the page index, then hides the visible page in a separate transaction.
        outState.putInt(pageIndexKey, currentPage);

        if (getCurrentFragment() != null) {
            final FragmentTransaction tx = fragmentManager.beginTransaction();
            tx.hide(getCurrentFragment());
            tx.commitAllowingStateLoss();
        }
    }

    protected final void restoreState(Bundle savedInstanceState) {
        currentPage = savedInstanceState.getInt(pageIndexKey);
    }


    /**
     * Clamps currentPage into the list and writes the clamped value back: with currentPage 3 and a
     * rebuilt list of 2 tags it becomes 1, and -1 becomes 0. Returns null for an empty list or for
     * a fragment that was never added.
     */
    public final Fragment getCurrentFragment() {
        Fragment mCurrentFragment = null;
        //keep the page index inside the tag list
        if (currentPage > fragmentTags.length - 1) {
            if (fragmentTags.length > 0) {
                currentPage = fragmentTags.length - 1;
            } else {
                return null;
            }
        }
        try {
            if (currentPage < 0) {
                currentPage = 0;
            }

            mCurrentFragment = fragmentManager.findFragmentByTag(fragmentTags[currentPage]);
        } catch (Exception e) {
        }

        return mCurrentFragment;
    }

    public final KaraokePlayer2 getKaraokeFragment() {
        // Lookups by tag return null when that fragment was not added, such as the effects list
        // for non-VIP users.
        return (KaraokePlayer2) fragmentManager.findFragmentByTag(karaokeFragmentTag);
    }

    public final FragmentFiltersList getEffectsListFragment() {
        return (FragmentFiltersList) fragmentManager.findFragmentByTag(effectsFragmentTag);
    }

    public final FragmentCamera getCameraFragment() {
        return cameraFragment;
    }

    public final FragmentDuetCamera getDuetCameraFragment() {
        return duetCameraFragment;
    }

    public final FragmentCounter getCounterFragment() {
        return (FragmentCounter) fragmentManager.findFragmentByTag(counterFragmentTag);
    }

    public interface OnPageChangedListener {
        void onPageChanged();
    }
}
