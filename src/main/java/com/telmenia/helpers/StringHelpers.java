/*
 * Splices strToInsert into strOriginal at iPos, which must be 0..length or substring throws: "XY"
 * at 2 in "abcd" gives "abXYcd".
 */
package com.telmenia.helpers;

public class StringHelpers {
	public static String insertString(String strOriginal, String strToInsert, int iPos)
	{
		String strFirstPart = strOriginal.substring(0, iPos);
		String strSecondPart = strOriginal.substring(iPos);
		
		return strFirstPart + strToInsert + strSecondPart;
	}

}
