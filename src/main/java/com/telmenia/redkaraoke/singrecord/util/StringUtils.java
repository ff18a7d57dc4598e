/*
 * Turns HTML character references in server text back into the characters they stand for.
 */
package com.telmenia.redkaraoke.singrecord.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers for server strings.
 */
public final class StringUtils {
    /**
     * Group 1 holds the reference without its '&' and ';'. It is a decimal number such as "#39", a
     * hex number such as "#x41", or one of six names. Any other name is left in the text
     * unchanged.
     */
    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|amp|lt|gt|quot|apos|nbsp);");

    /** Replaces HTML character references (&amp;amp; &amp;#39; &amp;#x41; ...) by the characters they stand for. */
    public static String unescapeHtml(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = ENTITY.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            String c;
            if (name.startsWith("#x") || name.startsWith("#X")) {
                // "#x41" parses "41" in base 16 to 65, giving "A". toChars yields a surrogate pair
                // for values above 0xFFFF. A value too large to parse, or outside the Unicode
                // range, throws out of the method.
                c = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
            } else if (name.startsWith("#")) {
                // "#39" parses to 39, giving "'".
                c = new String(Character.toChars(Integer.parseInt(name.substring(1))));
            } else {
                c = name.equals("amp") ? "&" : name.equals("lt") ? "<" : name.equals("gt") ? ">"
                        : name.equals("quot") ? "\"" : name.equals("apos") ? "'" : "\u00a0";
            }
            // quoteReplacement is needed because a '$' or '\' in the replacement would otherwise
            // be read as a group reference. For example, "&#36;" decodes to "$".
            m.appendReplacement(out, Matcher.quoteReplacement(c));
        }
        // Each match is replaced once and the scan moves on. "&amp;lt;" becomes "&lt;", not "<",
        // and text with no references comes back unchanged.
        m.appendTail(out);
        return out.toString();
    }
}
