/*
 * Single-method callback that receives a raw, untyped list result.
 */
package com.telmenia.redkaraoke.singrecord.webservice;

import java.util.ArrayList;

public interface ListCallback {
    void onResult(ArrayList result);
}
