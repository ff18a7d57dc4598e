package com.telmenia.redkaraoke.singrecord.util.permissions;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telmenia.redkaraoke.R;

/**
 * An empty activity used to wrap permission request dialogs.
 *
 * To use:
 * - Start it with {@link PermissionHelper#requestMissingPermissions(Activity, String[], PermissionCallback)}.
 * - The request result in {@link Activity#onRequestPermissionsResult(int, String[], int[])} is forwarded
 *   to {@link PermissionHelper#handlePermissionResult(Activity, int, String[], int[])}.
 */
public class PermissionsActivity extends AppCompatActivity
{
	/**
	 * The request is sent as soon as the activity is first created, so
	 * PermissionHelper.requestMissingPermissions must have filled the pending list before this
	 * activity starts. A restored activity sends none: the request is still open and its result
	 * comes back to the restored one.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permissions);
		if (savedInstanceState == null)
			PermissionHelper.requestPermissions(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// The helper finishes this activity once a result with at least one entry arrives.
		PermissionHelper.handlePermissionResult(this, requestCode, permissions, grantResults);
	}
}
