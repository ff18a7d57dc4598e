/*
 * Plain data holder for one subscription offer: name, price as text and number, currency and icon.
 */
package com.telmenia.rkinterface;

// Subscription Entry
public class SubscriptionEntry {
	// Definitions
	public String strName;
	public String strPricetxt;
	public double dblPrice;
	public String strCurrency;
	public String strDescription;
	public String strIconFile;
	public String appleStoreID;
}
