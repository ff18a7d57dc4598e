/*
 * Checks which requested runtime permissions are missing and, if any are, starts
 * PermissionsActivity to ask for them and sends the answer back to a caller's callback. The
 * pending list, the callback and the launching intent live in static fields, so
 * requestMissingPermissions must run before PermissionsActivity is created. A second call before
 * the answer arrives replaces the first call's list and callback.
 */
package com.telmenia.redkaraoke.singrecord.util.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;

public final class PermissionHelper
{
	private static String[] pendingPermissions;
	private static Intent originalIntent;
	private static PermissionCallback callback;

	/** Called by PermissionsActivity.onCreate(). */
	public static void requestPermissions(Activity activity)
	{
		// 1111 is the request code that handlePermissionResult matches; it ignores answers with
		// any other code.
		ActivityCompat.requestPermissions(activity, pendingPermissions, 1111);
	}

	/** @returns A list of the permissions that are not granted yet and are now being requested. */
	public static ArrayList<String> requestMissingPermissions(Activity activity, String[] requested, PermissionCallback callback)
	{
		// Stored even when nothing is missing; no answer then arrives, so it is neither called nor
		// cleared.
		PermissionHelper.callback = callback;

		ArrayList<String> denied = new ArrayList<>();
		for( String perm : requested )
			if( ContextCompat.checkSelfPermission(activity, perm)!=PackageManager.PERMISSION_GRANTED )
				denied.add(perm);

		pendingPermissions = new String[denied.size()];
		for( int i=0; i<denied.size(); ++i)
			pendingPermissions[i] = denied.get(i);

		// With nothing missing, no activity starts and an empty list is returned without calling
		// the callback, so callers must treat an empty result as already granted.
		if( pendingPermissions.length>0 )
		{
			originalIntent = activity.getIntent();
			Intent intent = new Intent(activity, PermissionsActivity.class);
			activity.startActivity(intent);
			return new ArrayList<>( Arrays.asList(pendingPermissions) );
		}
		else
			return new ArrayList<>();
	}

	public static void handlePermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults)
	{
		switch( requestCode )
		{
			case 1111:

				// Android delivers an empty result array when the request is interrupted; then
				// neither callback runs.
				if( grantResults.length>0 )
				{
					for( int result : grantResults )
					{
						// On the first denial, every denied permission is collected by pairing
						// indices of permissions and grantResults: [CAMERA, RECORD_AUDIO] with
						// [GRANTED, DENIED] gives [RECORD_AUDIO].
						if( result!=PackageManager.PERMISSION_GRANTED )
						{
							ArrayList<String> denied = new ArrayList<>();
							for( int i=0; i<permissions.length; ++i )
								if( grantResults[i]!=PackageManager.PERMISSION_GRANTED )
									denied.add(permissions[i]);
							if( callback!=null )
								callback.onDenied( denied.toArray(new String[0]) );
							// The wrapper activity is finished and the callback is cleared after
							// reporting, so a later answer cannot reach a stale callback.
							activity.finish();
							callback = null;
							return;
						}
					}

					// Permissions were all granted.
					if( callback!=null )
						callback.onAllGranted();
					activity.finish();
					callback =  null;
				}
				break;
			default:
				break;
		}
	}

	public static boolean hasPermission(Activity activity, String accessName)
	{
		int result = ContextCompat.checkSelfPermission(activity, accessName);
		return result==PackageManager.PERMISSION_GRANTED;
	}
}
