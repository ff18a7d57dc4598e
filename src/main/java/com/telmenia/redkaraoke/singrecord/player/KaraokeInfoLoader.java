package com.telmenia.redkaraoke.singrecord.player;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

/**
 * Loads a karaoke's details (karaoke.php) for the legacy players, and tells the server that a song
 * has been sung (sf.php, with duet=1 for duets and added voices).
 */
public final class KaraokeInfoLoader {
    public KaraokeInfo karaokeInfo;

    public boolean loadKaraokeInfo(String id) {
        RedKaraokeWebService webService = new RedKaraokeWebService();
        if (!webService.getKaraoke(id)) {
            return false;
        }
        karaokeInfo = new KaraokeInfo();
        karaokeInfo.setKaraokeFile(webService.karaoke);
        return true;
    }

    public static void registerPlay(String id) {
        RedKaraokeWebService.addPerformerFromUser(id);
    }

    public static void registerDuetPlay(String id) {
        if (!AppConfig.isMuted) {
            RedKaraokeWebService.buildUrl(String.format("https://www.redkaraoke.com/api/sf.php?s=%1$s&u=%2$s&src=4&duet=1", id,
                    AppConfig.isLoggedIn ? UserSession.getInstance().getUserId() : "0"), true);
        }
    }
}
