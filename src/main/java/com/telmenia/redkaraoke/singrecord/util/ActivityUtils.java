/*
 * Static helpers that act on an Activity passed in by the caller: styling the tab strip, launching
 * store, web and mail intents, fixing the screen at its current rotation, toggling a bottom
 * progress bar, escaping characters above code 255 and choosing a promotion code. Several helpers
 * share global state through AppConfig and AppPreferences. The store-page and feedback launchers
 * set AppConfig.isOfflineMode and store the app's version code with setIsRatingUs. pickAdMode
 * later reads isOfflineMode along with recordingChannels, isSearching and the execution count. The
 * view helpers need the activity's layout to contain the ids they look up.
 */
package com.telmenia.redkaraoke.singrecord.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.astuetz.PagerSlidingTabStrip;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;

/**
 * Utility class with static functions that allows us to do some tasks in different Activities.
 */
public final class ActivityUtils {

    public static void applyTabStyle(Activity activity) {
        Typeface typeFace = FontManager.getInstance().getTypeface(activity, 1);
        // The layout must contain R.id.tabs as a PagerSlidingTabStrip; otherwise the cast or the
        // next call fails.
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) activity.findViewById(R.id.tabs);
        tabs.setTypeface(typeFace, Typeface.BOLD);
        tabs.getTextSize();
    }

    /**
     * Opens the store page of the party app
     */
    public static void openMarketListing(Activity activity) {
        // The market: scheme needs an installed store app to handle it; if there is none,
        // startActivityForResult throws ActivityNotFoundException, which this method does not
        // catch.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                .parse("market://details?id=com.redkaraoke.party"));
        activity.startActivityForResult(browserIntent, 0);
    }

    /**
     * Open microphone store page
     */
    public static void openMicrophonePage(Activity activity) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.singapp.example/microphone"));
        activity.startActivity(browserIntent);
    }

    /**
     * Opens this application's own page in the store
     */
    public static void openOwnAppPage(Activity activity) {
        // This is set before the lookup, so it stays true even if the lookup fails; pickAdMode
        // then skips mode 1.
        AppConfig.isOfflineMode = true;
        try {
            // If the package lookup throws, neither the preference write nor the store launch
            // happens.
            AppPreferences.setIsRatingUs(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode);
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens feedback email
     */
    public static void sendFeedbackEmail(Activity activity) {
        AppConfig.isOfflineMode = true;
        // If the lookup fails this stays 0, and 0 is still stored below.
        int versionCode = 0;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppPreferences.setIsRatingUs(versionCode);
        Intent i2 = new Intent(Intent.ACTION_VIEW);
        i2.setData(Uri.parse("mailto:customersupport@singapp.example?subject=feedback&body="));
        try {
            // With no mail app the method returns quietly, after the preference has already been
            // written.
            activity.startActivity(i2);
        } catch (ActivityNotFoundException ex) {
            // No mail app installed
            return;
        }
    }

    /**
     * Function: encodes unicode characters
     */
    public static String escapeUnicode(String input) {
        StringBuilder b = new StringBuilder();
        try {
            for (int i = 0; i < input.length(); ++i) {
                char c = input.charAt(i);
                if (Character.isLetterOrDigit(c) || Character.isSpaceChar(c) || Character.isWhitespace(c))
                    b.append(c);
                else {
                    String hex = String.valueOf(c);
                    if (c < 0 || c > 255)
                        hex = "\\u" + Integer.toHexString(c);
                    b.append(hex);
                }
            }
            Log.i("Unicode Block", b.toString());
        } catch (Exception e) {
            // A null input makes length() throw; the exception is caught here and "" is returned.
            e.printStackTrace();
        }
        return b.toString();
    }

    public static void applyScreenOrientation(Activity activity) {
        WindowManager mWinMgr = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // The rotation is relative to the display's natural orientation, so comparing it with the
        // current configuration shows which orientation is natural.
        int displayRotation = mWinMgr.getDefaultDisplay().getRotation();
        int orientation = activity.getResources().getConfiguration().orientation;

        // Landscape
        if ((orientation == Configuration.ORIENTATION_LANDSCAPE &&
                (displayRotation == Surface.ROTATION_0 || displayRotation == Surface.ROTATION_180)) ||
                // Portrait
                (orientation == Configuration.ORIENTATION_PORTRAIT &&
                        (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270))) {
            // The display's natural orientation is landscape here (landscape at 0/180 or portrait
            // at 90/270). For example, a rotation of 90 currently shows reverse portrait, and that
            // is the orientation requested.
            switch (displayRotation) {
                case Surface.ROTATION_0:
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_90:
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_180:
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case Surface.ROTATION_270:
                    activity.setRequestedOrientation(
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                default:
                    break;
            }
        } else {
            // The natural orientation is portrait. Each rotation maps to the orientation it
            // currently shows: a phone at ROTATION_90 gets LANDSCAPE, and at 270 it gets
            // REVERSE_LANDSCAPE, so the screen stays as it is.
            switch (displayRotation) {
                case Surface.ROTATION_0:
                    activity
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Surface.ROTATION_90:
                    activity
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_180:
                    activity
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_270:
                    activity
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                default:
                    break;
            }
        }
    }

    public static void showBottomProgressBar(final Activity activity) {
        try {
            // The view change is posted to the UI thread, so callers on other threads can use it.
            // The try covers only the posting; the pbarbottom lookup runs later, outside it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.findViewById(R.id.pbarbottom).setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
        }
    }

    public static void hideBottomProgressBar(final Activity activity) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.findViewById(R.id.pbarbottom).setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Picks a promotion mode code (0 to 4) from the execution count, the run counter,
     * the search state, the installed apps and the user's group.
     */
    public static int pickAdMode(Activity activity) {
        // The rules are checked in order and the first match wins. For example, recordingChannels
        // 7 with numExec 5 falls through to 4 for a non-VIP user and 0 for a VIP user.
        int numExec = AppPreferences.getNumExec();
        // The two literals differ, so the second test is always true and any active search returns
        // 3 first.
        if (AppConfig.isSearching && !"rk".equalsIgnoreCase("tcms")) {
            return 3;
        }

        // Every third counter value, and the first two launches, return 0 before the rules below,
        // so 30 gives 0, not 1.
        if (AppConfig.recordingChannels % 3 == 0 || numExec < 2) {
            return 0;
        }

        // For example, 10 or 20 while online returns 1.
        if ((AppConfig.recordingChannels % 10 == 0) && !AppConfig.isOfflineMode && !"rk".equalsIgnoreCase("tcms")) {
            return 1;
        }

        else if (!isPackageInstalled("com.redkaraoke.party", activity) && AppConfig.recordingChannels % 4 == 0 && !"rk".equalsIgnoreCase("tcms")) {
            // Counts divisible by 4 but not by 3 reach this branch when the party app is missing,
            // e.g. 20 while offline, or 8.
            return 2;
        }

        else if (AppConfig.recordingChannels % 2 == 0 && !UserSession.getInstance().getUserProfile().strUserProfileGroup.equalsIgnoreCase("VIP")) {
            return 4;
        }

        else if (!AppConfig.isSearching || "rk".equalsIgnoreCase("tcms")) {
            // Any active search already returned 3 above, so this branch is always entered: 4 for
            // non-VIP users, 0 for VIP.
            if (!UserSession.getInstance().getUserProfile().strUserProfileGroup.equalsIgnoreCase("VIP"))
                return 4;
            return 0;
        }

        return 3;
    }

    /**
     * Checks if specified package (by name) is installed
     */
    private static boolean isPackageInstalled(String packagename, Activity activity) {
        PackageManager pm = activity.getPackageManager();
        try {
            // Only whether the lookup throws matters; the returned info is never used.
            PackageInfo pi = pm.getPackageInfo(packagename, 1);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }
}
