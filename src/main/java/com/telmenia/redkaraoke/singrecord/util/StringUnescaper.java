/*
 * Replaces backslash-u escapes with the characters they encode and copies all other text. It makes
 * one pass through a three-state machine, writing decoded output into strArray and the raw
 * characters since the last backslash into strArrayS. When an escape completes or must be kept as
 * written, it swaps the two arrays or makes one refer to the other.
 */
package com.telmenia.redkaraoke.singrecord.util;

public final class StringUnescaper {
    enum EscapeState {
        NORMAL, ESCAPE, UNICODE_ESCAPE
    }

    /**
     * Decodes backslash-u unicode escapes in <code>str</code>; other backslash
     * sequences and malformed unicode escapes are kept as written.
     */
    public static String unescapeJava(String str) {

        // The output is never longer than the input, so arrays of str.length() are large enough.
        // position indexes strArray and pos indexes strArrayS.
        char[] strArray = new char[str.length()];
        char[] strArrayS = new char[str.length()];
        EscapeState state = EscapeState.NORMAL;
        int pos = 0;
        int position = 0;
        char ch = ' ';
        int code = 0;
        int count = 0;
        for (int i = 0; i < str.length(); i++) {

            ch = str.charAt(i);
            if (state == EscapeState.ESCAPE) {
                if (ch == 'u') {
                    state = EscapeState.UNICODE_ESCAPE;
                    strArrayS[pos] = ch;
                    pos++;
                    code = 0;
                    count = 0;
                } else {
                    // A backslash followed by anything but u is copied as both characters. The
                    // shadow array is then made the same array as the output, so both indexes
                    // agree.
                    strArray[position] = '\\';
                    position++;
                    strArray[position] = ch;
                    position++;
                    pos = position;
                    state = EscapeState.NORMAL;
                    strArrayS = strArray;
                }
            } else if (state == EscapeState.UNICODE_ESCAPE) {
                if (ch >= '0' && ch <= '9') {
                    strArrayS[pos] = ch;
                    pos++;
                    // Each hex digit shifts code left by four bits, so the digits 0, 0, 4, 1 give
                    // 0x41, which is 'A'.
                    code = (code << 4) + ch - '0';

                    // The arrays are swapped here and swapped back below unless this is the fourth
                    // digit, so for digits one to three their roles do not change.
                    char[] temp = strArrayS;
                    strArrayS = strArray;
                    strArray = temp;
                } else if (ch >= 'a' && ch <= 'f') {
                    strArrayS[pos] = ch;
                    pos++;
                    code = (code << 4) + 10 + ch - 'a';

                    char[] temp = strArrayS;
                    strArrayS = strArray;
                    strArray = temp;
                } else if (ch >= 'A' && ch <= 'F') {
                    strArrayS[pos] = ch;
                    pos++;
                    code = (code << 4) + 10 + ch - 'A';

                    char[] temp = strArrayS;
                    strArrayS = strArray;
                    strArray = temp;
                } else {
                    // A character that is not hex ends the escape. After three digits, the value
                    // so far is emitted and the character is dropped. With fewer digits, the raw
                    // text from the backslash through this character is kept by making the shadow
                    // array the output.
                    if (count == 3) {
                        strArray[position] = (char) code;
                        position++;
                        pos = position;
                        state = EscapeState.NORMAL;
                        count = 0;
                        strArrayS = strArray;
                    } else {
                        strArrayS[pos] = ch;
                        position = pos + 1;
                        pos = position;
                        state = EscapeState.NORMAL;
                        strArray = strArrayS;
                        count = 0;
                    }
                }
                count++;
                // The fourth digit writes the decoded character at position in the output and
                // returns to NORMAL.
                if (count == 4) {
                    strArrayS[position] = (char) code;
                    position++;
                    pos = position;
                    state = EscapeState.NORMAL;
                    count = 0;
                    strArray = strArrayS;
                } else {
                    char[] temp = strArray;
                    strArray = strArrayS;
                    strArrayS = temp;
                }
            } else {
                if (ch == '\\') {
                    state = EscapeState.ESCAPE;
                    strArrayS[pos] = '\\';
                    pos++;
                } else {
                    strArray[position] = ch;
                    strArrayS[pos] = ch;
                    pos++;
                    position++;
                }
            }
        }
        // A lone backslash at the end is appended as is; the write to the shadow array may fall
        // past its end and is ignored. Input that ends inside an unfinished unicode escape returns
        // only the text before its backslash.
        if (state == EscapeState.ESCAPE) {
            strArray[position] = ch;
            position++;
            try {
                strArrayS[pos] = ch;
            } catch (Exception ignored) {
            }
        }

        return new String(strArray,0,position);
    }
}
