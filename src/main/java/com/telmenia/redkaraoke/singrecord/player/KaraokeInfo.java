package com.telmenia.redkaraoke.singrecord.player;

import android.content.Context;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.webservice.KaraokeFile;

/**
 * The karaoke the player screens work on: the song, duet, group or recording picked from a list,
 * how it is sung (type 0 normal, 1 open duet, 2 join duet, 3 add voice, 4 re-upload, 5 open group,
 * 6 join group) and, once loaded, its karaoke.php details. App keeps the current one. The public
 * fields are those details under the names the legacy players read (set by setKaraokeFile).
 */
public class KaraokeInfo {
    private String karaokeId;
    private String title;
    private String artist;
    private String cover;
    private boolean youtube;
    private boolean singAlong;
    private int karaokeType;
    private KaraokeFile karaokeFile;

    public String id;
    public int type;
    public String lyricsUrl;
    public String youtubeFlag;
    public String youtubeCode;
    public String singAlongYoutubeCode;
    public String url;
    public String singAlongUrl;
    public String downloadUrl;

    public KaraokeInfo() {
    }

    /**
     * The lists keep the title in the item's artist field and the artist in its album field, the
     * cover in lyricsPath; finished marks a YouTube karaoke and selected a sing-along. A recording
     * re-uploaded (type 4) has its song id in the header, its own id being the duet id (DuetInfo).
     */
    public KaraokeInfo(SongItem song, int karaokeType) {
        karaokeId = karaokeType == 4 ? song.getHeader() : song.getSongId();
        title = song.getArtist();
        artist = song.getAlbum();
        cover = song.getLyricsPath();
        youtube = song.isFinished();
        singAlong = song.isSelected();
        this.karaokeType = karaokeType;
    }

    /**
     * Joining a duet or group, adding a voice and re-uploading work on someone's recording, so
     * they get a DuetInfo.
     */
    public static KaraokeInfo createKaraokeObject(SongItem song, int karaokeType) {
        if (karaokeType == 2 || karaokeType == 3 || karaokeType == 4 || karaokeType == 6) {
            return new DuetInfo(song, karaokeType);
        }
        return new KaraokeInfo(song, karaokeType);
    }

    public String getKaraokeId() {
        return karaokeId;
    }

    public String getKaraokeTitle() {
        return title;
    }

    public String getKaraokeArtist() {
        return artist;
    }

    public int getKaraokeType() {
        return karaokeType;
    }

    public void setKaraokeType(int karaokeType) {
        this.karaokeType = karaokeType;
    }

    public KaraokeFile getKaraokeFile() {
        return karaokeFile;
    }

    public void setKaraokeFile(KaraokeFile file) {
        karaokeFile = file;
        if (file == null) return;
        id = file.id;
        type = file.languageId;
        lyricsUrl = file.lrc;
        youtubeFlag = file.yt;
        youtubeCode = file.ytId;
        singAlongYoutubeCode = file.said;
        url = file.ytFile;
        singAlongUrl = file.safile;
        downloadUrl = file.recFile;
    }

    /**
     * The track sung over: the recording joined, or the sing-along, YouTube or plain karaoke file.
     */
    public String getKaraokeUrlDownload() {
        if (isDueto()) {
            return ((DuetInfo) this).getFileDueto();
        }
        return singAlong ? karaokeFile.safile : youtube ? karaokeFile.ytFile : karaokeFile.recFile;
    }

    public String getUrlKaraokeCover() {
        return cover;
    }

    public String getYoutubeId() {
        return singAlong ? karaokeFile.said : karaokeFile.ytId;
    }

    public boolean isDueto() {
        return karaokeType == 2 || karaokeType == 3 || karaokeType == 6;
    }

    public boolean isVideoDueto() {
        return false;
    }

    public boolean isKaraokeYoutube() {
        return youtube;
    }

    public boolean isSingAlong() {
        return singAlong;
    }

    public String getStringType(Context context) {
        return context.getResources().getStringArray(R.array.karaoke_types)[karaokeType];
    }
}
