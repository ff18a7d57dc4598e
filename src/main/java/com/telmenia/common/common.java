package com.telmenia.common;

/**
 * Globals of the oldest screens and of RedKaraokeInterface: the logged-in user, the search
 * language and the request-signing timestamp.
 */
public class common {
	public static boolean g_bIsLoggedIn = false;
	public static String g_strUserID = "";
	public static String g_strUsername = "";
	public static String g_strLocalizationSearch = "";
	public static String g_strDeviceLanguage = java.util.Locale.getDefault().getLanguage();
	public static String g_strTimeStamp = "";
	public static long g_lLastTimeStamp = 0;
}
