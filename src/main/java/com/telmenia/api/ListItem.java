package com.telmenia.api;

/** A VIP product on sale. */
public class ListItem {
	public String id = "", productId = "", title = "", description = "", price = "", currency = "";
}
