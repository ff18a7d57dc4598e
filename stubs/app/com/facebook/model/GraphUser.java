// Stand-in for the Facebook SDK 3.x: a Graph user.
package com.facebook.model;

import org.json.JSONObject;

public interface GraphUser {
    String getId();
    String getName();
    JSONObject getInnerJSONObject();
}
