package com.telmenia.net;

import com.telmenia.common.common;
import com.telmenia.rkinterface.RedKaraokeInterface;

/**
 * Plain downloads of the older screens; RedKaraokeInterface makes the request (and signs it when
 * asked).
 */
public class WebService {

	/** Starts a new signing session: the next signed request fetches a fresh timestamp. */
	public static void initialize() {
		common.g_lLastTimeStamp = 0;
	}

	public static String downloadString(String url, boolean signed) {
		return RedKaraokeInterface.connect(url, signed);
	}
}
