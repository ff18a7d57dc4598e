// Stand-in for the Facebook SDK 3.x, which is given a stand-in here: its error type.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
