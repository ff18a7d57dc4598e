package com.telmenia.redkaraoke.singrecord.analytics;

/**
 * Immutable record of a completed purchase; it is only dispatched once the purchase has gone
 * through, so it always reports success.
 */
public class PurchaseEvent2 implements Event {

    /**
     * Fields are set only by the constructor and have no setters.
     */
    private float price;
    private String currency;
    private String itemName;
    private String itemId;
    private String method;

    public PurchaseEvent2(float price, String currency, String itemName, String itemId, String method) {
        this.price = price;
        this.currency = currency;
        this.itemName = itemName;
        this.itemId = itemId;
        this.method = method;
    }

    public final float getPrice() {
        return price;
    }

    public final String getCurrency() {
        return currency;
    }

    public final String getItemName() {
        return itemName;
    }

    public final String getItemId() {
        return itemId;
    }

    public final String getMethod() {
        return method;
    }

    /**
     * There is no success field, so this type cannot describe a failed purchase.
     */
    public final boolean getSuccess() {
        return true;
    }
}
