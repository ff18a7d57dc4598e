/*
 * An activity that only runs the default onCreate and sets no content view of its own.
 */
package com.telmenia.redkaraoke.singrecord.util;

import android.app.Activity;
import android.os.Bundle;

public class CameraActivity extends Activity {
    private boolean hasLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
