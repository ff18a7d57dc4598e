package com.telmenia.redkaraoke.singrecord.util.permissions;

/**
 * Callback for {@link PermissionHelper#requestMissingPermissions(Activity, String[], PermissionCallback)}
 */
public interface PermissionCallback
{
	/** Additional permissions were requested and the user granted them all. */
	void onAllGranted();

	/** Permissions were requested and at least one was denied by the user. */
	void onDenied(String[] deniedPermissions);
}
