/*
 * Reports a PurchaseEvent2 to Crashlytics Answers as a purchase with price, currency, item name
 * and id, method and success.
 */
package com.telmenia.redkaraoke.singrecord.analytics;

import com.crashlytics.android.answers.Answers;

import java.math.BigDecimal;
import java.util.Currency;

public final class PurchaseEventHandler implements EventHandler {

    @Override
    public final void handle(Event ev) {
        PurchaseEvent2 event = (PurchaseEvent2) ev;
        Answers.getInstance().logPurchase(new com.crashlytics.android.answers.PurchaseEvent()
                        .putItemPrice(BigDecimal.valueOf(event.getPrice()))
                        .putCurrency(Currency.getInstance(event.getCurrency()))
                        .putItemName(event.getItemName())
                        .putItemId(event.getItemId())
                        .putCustomAttribute("Method", event.getMethod())
                        .putSuccess(event.getSuccess())
        );
    }
}
