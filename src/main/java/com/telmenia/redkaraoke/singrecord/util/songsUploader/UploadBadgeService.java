/*
 * Shows a small overlay badge near the bottom-right corner for about 30 seconds and hides it while
 * the app is not in the foreground. onCreate adds the view to the window manager. It then starts a
 * worker thread that checks the foreground state every 200 ms and posts visibility changes to the
 * view. It also schedules a main-thread runnable that clears running after 30 seconds. When the
 * loop ends, the thread posts removal of the view; onDestroy removes it too, and both check the
 * parent first.
 */
package com.telmenia.redkaraoke.singrecord.util.songsUploader;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.telmenia.redkaraoke.R;

import java.util.List;

public class UploadBadgeService extends Service
{
	private WindowManager windowManager;
	private View badgeView;
	private boolean running = true;

	@Override
	public IBinder onBind(Intent intent){
		return null;
	}

	@Override
	public void onCreate(){
		super.onCreate();
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		LayoutInflater inflater = LayoutInflater.from(this);
		badgeView = inflater.inflate(R.layout.upload_badge, null);


		// The window is a TYPE_PHONE overlay that never takes key focus. Adding it needs the
		// system alert window permission.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.TYPE_PHONE,
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
			PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		params.x= 0;
		// With bottom-right gravity, y lifts the badge 300 px above the bottom edge, and x = 0
		// keeps it flush to the right.
		params.y = 300;

		windowManager.addView(badgeView, params);

		new Thread( new Runnable(){
			@Override
			public final void run(){
				while (running)
				{
					// The badge is shown only while the app is in the foreground.
					boolean background = true;
					ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

					// Above API 20, the check scans running processes for a foreground one whose
					// package list contains this app. Older versions compare the top activity of
					// the front task.
					if (android.os.Build.VERSION.SDK_INT > 20){
						for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()){
							if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
								for( String code : process.pkgList ){
									if (code.equals(getPackageName())){
										background = false;
									}
								}
							}
						}
					}else{
						List<ActivityManager.RunningTaskInfo> taskInfo = manager.getRunningTasks(1);
						ComponentName componentInfo = taskInfo.get(0).topActivity;
						if (componentInfo.getPackageName().equals(getPackageName())){
							background = false;
						}
					}

					if (!background){
						// Visibility changes are posted because the view may only be changed on
						// its UI thread, not on this worker thread.
						badgeView.post( new Runnable() { @Override public final void run() { badgeView.setVisibility(View.VISIBLE); } } );
					} else{
						badgeView.post( new Runnable() { @Override public final void run() { badgeView.setVisibility(View.GONE); } } );
					}

					try
					{
						Thread.sleep(200);
					}catch (InterruptedException e ){
						e.printStackTrace();
					}
				}
				if( badgeView!=null )
					badgeView.post( new Runnable() { @Override public final void run() {
						if (badgeView.getParent() != null)
							windowManager.removeViewImmediate(badgeView);
					} } );
			}
		} ).start();


		// Stop the badge loop after 30 seconds.
		new Handler().postDelayed( new Runnable(){
			@Override
			public final void run(){ running = false; } }, 30000 );

	}

	@Override
	public void onDestroy(){
		super.onDestroy();


		if (badgeView!=null && badgeView.getParent() != null)
			windowManager.removeViewImmediate(badgeView);
	}
}
