/*
 * Analytics event that holds how a login was attempted, whether it succeeded and the error text.
 * The constructor sets all three values, and the class only reads them back through getters.
 */
package com.telmenia.redkaraoke.singrecord.analytics;

/**
 * Immutable login outcome, with the reason when it failed.
 */
public class LoginEvent2 implements Event {

    private String method;
    private boolean success;
    private String error;

    public LoginEvent2(String method, boolean success, String error) {
        this.method = method;
        this.success = success;
        this.error = error;
    }

    public final String getMethod() {
        return method;
    }

    public final boolean getSuccess() {
        return success;
    }

    public final String getError() {
        return error;
    }
}
