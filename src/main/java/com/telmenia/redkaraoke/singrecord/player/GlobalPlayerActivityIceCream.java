/*
 * Subclass of GlobalPlayerActivity that adds no code, so it behaves the same.
 */
package com.telmenia.redkaraoke.singrecord.player;

public class GlobalPlayerActivityIceCream extends GlobalPlayerActivity {
}
