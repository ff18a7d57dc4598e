/*
 * Holds four strings together as one public, mutable value; the constructor stores each argument
 * unchanged.
 */
package com.telmenia.redkaraoke.singrecord.util.api;

public final class ApiStringGroup {
	
	public String first;
	
	public String second;
	
	public String third;
	
	public String fourth;
	
	public ApiStringGroup(final String first, final String second, final String third, final String fourth){
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
	}
}
