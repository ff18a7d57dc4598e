package com.telmenia.api;

/** A genre or a language of the catalogue. */
public class GenreItem {
	public String id = "", name = "";
}
