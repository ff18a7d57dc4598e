/*
 * Plain holder for an item's id, message, extra text and status.
 */
package com.telmenia.redkaraoke.singrecord.webservice;

public final class ItemInfo {
    public String id;
    public String message;
    public String extra;
    public String status;
    public ItemInfo(){}
}
