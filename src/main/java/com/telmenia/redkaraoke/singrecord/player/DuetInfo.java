/*
 * Extends KaraokeInfo with the other performer's recording for duet modes. The constructor fills
 * these fields from the same SongItem.
 */
package com.telmenia.redkaraoke.singrecord.player;

import com.telmenia.redkaraoke.singrecord.home.SongItem;

public class DuetInfo extends KaraokeInfo {

    private boolean isVideoDueto;
    private String idDueto;
    private String fileDueto;
    private String userDueto;

    @Override
    public boolean isVideoDueto() {
        return isVideoDueto;
    }

    public String getIdDueto() {
        return idDueto;
    }

    public String getFileDueto() {
        return fileDueto;
    }

    public String getUserDueto() {
        return userDueto;
    }

    public DuetInfo (SongItem song, int karaokeType){
        super(song, karaokeType);
        // Media type "3" or "4" marks a video duet; anything else, including null, counts as
        // audio.
        isVideoDueto = "4".equals(song.getMediaType()) || "3".equals(song.getMediaType());
        idDueto = song.getHeader();
        // Type 4 takes the id from the song id instead of the header.
        if(karaokeType == 4)
        {
            idDueto = (song.getSongId());
        }
        // The duet file comes from the media path, and the duet user from the video path.
        fileDueto = song.getMediaPath();
        userDueto = song.getVideoPath();
    }
}
