package com.telmenia.api;

/** A genre found among search results; type is the search type that lists it. */
public class GenreFilter extends GenreItem {
	public String type = "";
}
