/*
 * Helpers for pull parsing: readText returns the text of a simple element and leaves the parser on
 * its end tag, and skipElement advances past an element with all its children.
 */
package com.telmenia.redkaraoke.singrecord.util;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlParserUtils {
	
	public static String readText(XmlPullParser parser, String parent) throws IOException, XmlPullParserException {
	    String result = "";
	    parser.require(XmlPullParser.START_TAG, null, parent);
	        // An element with no text, such as <name/>, yields an empty string.
	        if (parser.next() == XmlPullParser.TEXT) {
	            result = parser.getText();
	            parser.nextTag();
	    }
	    parser.require(XmlPullParser.END_TAG, null, parent);
	    return result;
	}
	
	public static void skipElement(XmlPullParser parser)  throws IOException, XmlPullParserException {
	    if(parser.getEventType() != XmlPullParser.START_TAG) {
	        throw new IllegalStateException();
	    }
	    // The count starts at 1 for the current start tag; nested starts add one, ends remove one,
	    // so the loop stops on the matching end tag.
	    int depth = 1;
	    while (depth != 0) {
	        switch (parser.next()) {
	        case XmlPullParser.END_TAG:
	            depth--;
	            break;
	        case XmlPullParser.START_TAG:
	            depth++;
	            break;
	        }
	    }
	 }

}
