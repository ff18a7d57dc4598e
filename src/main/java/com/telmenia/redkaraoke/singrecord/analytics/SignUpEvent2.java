/*
 * Holds the sign-up method and whether it succeeded; both are set only in the constructor and read
 * by SignUpEventHandler.
 */
package com.telmenia.redkaraoke.singrecord.analytics;

public class SignUpEvent2 implements Event {

    private String method;
    private boolean success;

    public SignUpEvent2(String method, boolean success) {
        this.method = method;
        this.success = success;
    }

    public final String getMethod() {
        return method;
    }

    public final boolean getSuccess() {
        return success;
    }
}
