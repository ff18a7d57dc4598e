/*
 * Mutable holder of an offset and a length; the constructor takes offset first.
 */
package com.telmenia.redkaraoke.singrecord.player;

public final class Span {
    public int length;
    public int offset;

    public Span(int offset, int length) {
        this.length = length;
        this.offset = offset;
    }
}
