/*
 * Base activity that hands every activity result to the Facebook session's authorize callback so a
 * login flow can finish; nothing is forwarded while the session field is null.
 */
package com.telmenia.helpers;

import android.app.Activity;
import android.content.Intent;

import com.facebook.android.Facebook;

public abstract class FBConnectionActivity extends Activity {
	private Facebook facebook;
	private static final String[] readPermissions = new String[] {
		"read_stream"
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (facebook != null) {
	        facebook.authorizeCallback(requestCode, resultCode, data);
	    }
	}
	
}
