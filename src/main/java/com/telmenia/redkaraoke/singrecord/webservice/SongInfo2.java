package com.telmenia.redkaraoke.singrecord.webservice;

public final class SongInfo2 {
    public String planName;
    public String planDetails;
    /**
     * score starts at 0.0, and every string field starts null.
     */
    public double score;
    public String currency;
    public String icon;
    public String productId;
    public String priceText;
    public String country;
}
