/*
 * Declares one method through which implementers supply a title string.
 */
package com.telmenia.redkaraoke.singrecord;

public interface TitleProvider {

    public String getTitle();

}
