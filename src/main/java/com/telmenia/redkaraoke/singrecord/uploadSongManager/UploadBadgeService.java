/*
 * Shows a small floating badge over other apps in the bottom-right corner for about 30 seconds.
 * onCreate adds the badge window and starts a background thread that checks every 200 ms whether
 * the app is in the foreground, posting VISIBLE or GONE to the badge view's UI thread. A shared
 * running flag ends the loop: a Handler clears it after 30 seconds and onDestroy clears it as
 * well. Both removal paths check getParent before removing the view, so whichever runs second
 * finds the badge already detached and skips it.
 */
package com.telmenia.redkaraoke.singrecord.uploadSongManager;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.telmenia.redkaraoke.R;

import java.util.List;

public class UploadBadgeService extends Service {

	private View badgeView;
	private WindowManager windowManager;
	/**
	 * Read by the polling thread on every pass; setting it to false ends the loop before the next
	 * 200 ms check.
	 */
	private boolean running = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		badgeView = LayoutInflater.from(this).inflate(R.layout.upload_badge, null);
		// TYPE_PHONE places the window above ordinary app windows, and FLAG_NOT_FOCUSABLE sends
		// key input to the windows beneath, so the badge never takes focus.
		WindowManager.LayoutParams layout = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

		layout.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		layout.x = 0;
		// With bottom gravity, y is measured upward from the bottom edge, so the badge sits 300 px
		// above the bottom and flush with the right edge.
		layout.y = 300;

		windowManager.addView(badgeView, layout);

		new Thread(new Runnable() {
			public void run() {
				while (running) {
					if (!isAppInBackground(UploadBadgeService.this)) {
						// View changes must happen on the UI thread, so the polling thread posts
						// them rather than calling setVisibility itself.
						badgeView.post(new Runnable() {
							public void run() {
								badgeView.setVisibility(View.VISIBLE);
							}
						});
					} else {
						badgeView.post(new Runnable() {
							public void run() {
								badgeView.setVisibility(View.GONE);
							}
						});
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// After the loop ends, removal is posted to the UI thread and runs only if the
				// view is still attached.
				if (badgeView != null) {
					badgeView.post(new Runnable() {
						public void run() {
							if (badgeView.getParent() != null) {
								windowManager.removeViewImmediate(badgeView);
							}
						}
					});
				}
			}
		}).start();

		// The Handler is created on the thread that runs onCreate, and after 30000 ms it stops
		// polling, which leads to the badge's removal.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				running = false;
			}
		}, 30000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		running = false;
		if (badgeView != null && badgeView.getParent() != null) {
			windowManager.removeViewImmediate(badgeView);
		}
	}

	/**
	 * Starts from true and becomes false only on a match. On API 21 and above, it scans running
	 * processes for a foreground one whose package list holds this app's package. On older
	 * versions, it compares the package of the most recent task's top activity.
	 */
	private static boolean isAppInBackground(final Context context) {
		boolean isInBackground = true;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT > 20) {
			for (ActivityManager.RunningAppProcessInfo runningProcess : activityManager.getRunningAppProcesses()) {
				if (runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					for (String activeProcess : runningProcess.pkgList) {
						if (activeProcess.equals(context.getPackageName())) {
							isInBackground = false;
						}
					}
				}
			}
		} else {
			List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
			ComponentName componentInfo = taskInfo.get(0).topActivity;
			if (componentInfo.getPackageName().equals(context.getPackageName())) {
				isInBackground = false;
			}
		}

		return isInBackground;
	}
}
