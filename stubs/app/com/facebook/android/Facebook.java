// Stand-in for the old Facebook SDK class: no authorization is ever in progress, so a callback has nothing to finish.
package com.facebook.android;

import android.content.Intent;

public class Facebook {
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }
}
