/*
 * Declares an empty final class with no members or behavior.
 */
package com.telmenia.redkaraoke.singrecord.d;

public final class UserExistsDialogHelper {
}
