/*
 * Tracks activity lifecycle events for the whole app. It records the current activity on create
 * and resume and clears it on destroy. It keeps a count of resumed activities that sets the static
 * inBackground flag. On resume it reapplies the locale, bumps AppConfig.selectedEffect and asks
 * PopupManager to show its popup on that activity. On pause it removes the popup and resets
 * UsernameScrollController. On stop it dismisses PrefabDialog unless the activity is finishing.
 */
package com.telmenia.redkaraoke.singrecord;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.telmenia.redkaraoke.singrecord.dialogs.PrefabDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.PopupManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.UsernameScrollController;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.LocaleUtils;

public final class AppSettings implements Application.ActivityLifecycleCallbacks {
	public static boolean inBackground = false;
	/**
	 * Goes up on each resume and down on each pause, so zero means no activity is currently
	 * resumed.
	 */
	int resumedCount=0;

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		//new app
		App.getInstance().setCurrentActivity(activity);		
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Only clear the record if it still points at this activity, so a newer activity already
		// stored by its own create or resume is not wiped.
		if (App.getCurrentActivity() == activity) {
			App.getInstance().setCurrentActivity(null);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		resumedCount--;
		if (this.resumedCount == 0){
			// Lifecycle callbacks run on the main thread, so this Handler posts the check back to
			// the main looper.
			Handler handl = new Handler();
			// The flag is raised 200 ms after the count reaches zero, unless an activity resumed
			// meanwhile. onActivityResumed sets it back to false.
			handl.postDelayed(new Runnable() {
			    @Override 
			    public void run() {
			    	if (resumedCount == 0) {
			    		inBackground = true;
			    	}
			    }
			}, 200);
			
		}
		if (!activity.isFinishing()){
			PopupManager.getInstance().removePopup();
		}
		UsernameScrollController.getInstance().reset();	
	}

	@Override
	public void onActivityResumed(Activity activity) {
		App.getInstance().setCurrentActivity(activity);
		LocaleUtils.applyLocale(activity);
		inBackground = false;
		AppConfig.selectedEffect = AppConfig.selectedEffect + 1;
		PopupManager.getInstance().showPopup(activity);
		resumedCount++;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (!activity.isFinishing()){
			PrefabDialog.dismiss();
		}
	}
}
