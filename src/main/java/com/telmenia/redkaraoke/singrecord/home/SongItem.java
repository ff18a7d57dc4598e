/*
 * Holds one song's metadata, file paths and UI state for the home screen. The many constructors
 * each fill a different subset of fields from a different argument order, and any field a
 * constructor skips stays null, zero, false or, for the public string fields, an empty string, so
 * callers must know which constructor built an item before reading a field. Identity is the song
 * id alone, shared by equals and hashCode. loadBitmap lazily builds a preview image and caches it
 * in the public bitmap field.
 */
package com.telmenia.redkaraoke.singrecord.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.facebook.ads.NativeAd;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.api.GroupMember;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

public final class SongItem {
    private String category;
    /**
     * Cache filled by loadBitmap; while it is null, loadBitmap tries again on each call.
     */
    public Bitmap bitmap;
    private String album;
    private String artist;
    /**
     * The public string fields start as empty strings, so an item built by a constructor that does
     * not set them yields "" rather than null.
     */
    public String author = "";
    private String audioPath;
    public String cover = "";
    private String coverUrl;
    public String name = "";
    private String extra;
    public String filePath = "";
    private String genre;
    private String groupName;
    private String header;
    private int level;
    /**
     * Set only by constructors that take a locked flag; no method changes it afterwards.
     */
    private boolean locked = false;
    private String lyrics;
    private String lyricsPath;
    private String mediaType;
    private String path;
    private int pitch;
    private ArrayList<GroupMember> parts;
    private boolean premium;
    /**
     * Every constructor sets this to a value from 0 to 4 through Random.nextInt(5).
     */
    private int randomSeed;
    /**
     * Only the seven-argument constructor sets this true, and no method changes it afterwards.
     */
    private boolean recorded = false;
    public int index = 0;
    private boolean selected;
    private boolean saved = false;
    private String style;
    private String songId;
    private String thumbnail;
    private int tempo;
    private boolean finished;
    private String profile;
    private String subtitle;
    private String videoPath;
    private String mediaPath;
    public NativeAd nativeAd;
    public String url = "";
    public String comment = "";
    public String language = "";

    private int lineCount;

    /**
     * Stores the title in album, dataPath in lyricsPath and path2PP in path; finished starts
     * false, and fields such as genre, mediaType and category stay null.
     */
    public SongItem(String strSongId, String strArtist,
                    String strTitle, int examLevel, String dataPath, String path2PP,
                    String thumbNail, String commentStr)
    {
        this.songId = strSongId;
        this.artist = strArtist;
        this.album = strTitle;
        this.level = examLevel;
        this.lyricsPath= dataPath;
        this.path = path2PP;
        this.thumbnail = thumbNail;
        this.finished = false;
        Random rand = new Random();
        randomSeed=rand.nextInt(5);
        this.comment = commentStr;
    }

    /**
     * Same as the eight-argument form, plus the category.
     */
    public SongItem(String strSongId, String strArtist,
                    String strTitle, int examLevel, String dataPath, String path2PP,
                    String thumbNail, String commentStr, String strCategory)
    {
        this.songId = strSongId;
        this.artist = strArtist;
        this.album = strTitle;
        this.level = examLevel;
        this.lyricsPath= dataPath;
        this.path = path2PP;
        this.thumbnail = thumbNail;
        this.finished = false;
        Random rand = new Random();
        randomSeed=rand.nextInt(5);
        this.comment = commentStr;
        this.category = strCategory;
    }

    /**
     * Adds the finished flag, the premium flag (still filtered by isPremium) and the cover URL;
     * localFilePath is stored as thumbnail.
     */
    public SongItem(String songId,String artist,String title,int level,
                    String karaokeProgressPath,String path2mp3Sound,String localFilePath,
                    boolean finished,String comment, boolean isPremium, String coverUrl){
        this.songId= songId; this.artist=artist; this.album=title;  this.level=level;
        this.lyricsPath =karaokeProgressPath; this.path=path2mp3Sound;  this.thumbnail =localFilePath;
        this.finished=finished;
        Random rand=new Random(); randomSeed=rand.nextInt(5);
        this.comment=comment;
        this.premium = isPremium;
        this.coverUrl = coverUrl;

    }
    /**
     * The volume argument is stored as tempo, imagePath as path and imageFileName as thumbnail;
     * the mp4 path becomes videoPath and the mix path audioPath.
     */
    public SongItem(String songId,String artist,String title,String genre,String style,int howManyLinetext,
                    int pitch,int volume,int level,String lyricsWithaudio,String lyricsJson,
                    String lyricsPath,String mediaType,String imagePath,String imageFileName,
                    boolean finished,String recordedSongMp4Path,String recordedSongMixPath){

        this.songId= songId;this.artist=artist; this.album=title;this.genre=genre;
        this.style=style;this.lineCount=howManyLinetext;this.pitch=pitch;this.tempo=volume;
        this.level=level;this.lyrics=lyricsWithaudio;this.subtitle=lyricsJson;this.lyricsPath=lyricsPath;
        this.mediaType=mediaType;this.path=imagePath;this.thumbnail=imageFileName;
        this.finished=finished;
        this.videoPath = recordedSongMp4Path;
        this.audioPath = recordedSongMixPath;
        Random rand=new Random(); randomSeed=rand.nextInt(5);
    }

    /**
     * The path argument is stored as profile and newSongMediaType as category, not as mediaType,
     * which stays null; level keeps 0 and finished keeps false.
     */
    public SongItem(String songId,String artist,String title,String genre,String style,int howManyLinetext,
                    int pitch,int volume,String lyricWithaudio,String lyricsJson,
                    String lyricsPath,String groupName,String path,String newSongMediaType)
    {
        this.songId= songId;this.artist=artist; this.album=title;this.genre=genre;
        this.style=style;this.lineCount=howManyLinetext;this.pitch=pitch;this.tempo=volume;
        this.lyrics =lyricWithaudio;this.subtitle=lyricsJson;this.lyricsPath =lyricsPath;
        Random rand=new Random(); randomSeed=rand.nextInt(5);
        this.groupName= groupName;this.profile =path;
        this.category = newSongMediaType;
    }

    /**
     * Fills the public display strings (name, author, cover, url, language, filePath) alongside
     * the core song fields; volume goes to tempo, and parts keeps a reference to the caller's list
     * object.
     */
    public SongItem(String songId,String artist,String title,String genre,String style,int howManyLinetext,
                    int pitch,int volume,String lyricsWithaudio,String lyricsJson,
                    String lyricsPath, String header, String mediaPath, String name, String author, String cover,
                    String url, String language, String filePath, String groupName, String profile, String category,
                    boolean locked, ArrayList<GroupMember> parts)
    {
        this.songId= songId;this.artist=artist; this.album=title;this.genre=genre;
        this.style=style;this.lineCount=howManyLinetext;this.pitch=pitch;this.tempo=volume;
        this.lyrics =lyricsWithaudio;this.subtitle=lyricsJson;this.lyricsPath =lyricsPath;
        this.header = header;
        this.mediaPath = mediaPath;
        Random rand=new Random(); randomSeed=rand.nextInt(5);
        this.name = name;
        this.author = author;
        this.cover = cover;
        this.url = url;
        this.language = language;
        this.filePath = filePath;
        this.groupName= groupName;this.profile =profile; this.category = category;
        this.locked = locked;
        this.parts = parts;
    }

    /**
     * Builds a recorded item: extra goes to header, extra2 to videoPath, and the int finished
     * becomes the mediaType string, e.g. 3 gives "3", which loadBitmap then treats as a video
     * type. The group is read from the current user session, so a session with a loaded profile
     * must exist before this runs.
     */
    public SongItem(String songId,String artist,String title,String extra2,String extra,int finished, String path) {
        this.songId= songId;this.artist=artist; this.album=title;this.header=extra;
        this.mediaType=finished+""; this.mediaPath= path;this.videoPath=extra2;
        this.recorded = true;
        Random rand=new Random(); randomSeed=rand.nextInt(5);
        this.groupName = UserSession.getInstance().getUserProfile().strUserProfileGroup;this.profile = "";
    }

    /**
     * Unlike most overloads, the media path comes first and is stored in mediaPath; the speed
     * argument becomes tempo.
     */
    public SongItem(String newSongMediaPath, String newSongId,String newSongArtist,String newSongTitle,String newSongGenre,String newSongStyle,int newSongLength,
                    int newSongPitch,int newSongSpeed,String newSongLyrics,String newSongSub,String newSongLyricsPath,String newSongMediaType,String newSongHeader,String newSongGroup,String newSongProfile) {
        this.songId= newSongId;this.artist=newSongArtist; this.album=newSongTitle;this.genre=newSongGenre;
        this.style=newSongStyle;this.lineCount=newSongLength;this.pitch=newSongPitch;this.tempo=newSongSpeed;
        this.lyrics =newSongLyrics;this.subtitle=newSongSub;this.lyricsPath=newSongLyricsPath;
        this.mediaType=newSongMediaType;
        Random rand=new Random(); randomSeed=rand.nextInt(5);
        this.header = newSongHeader;this.mediaPath = newSongMediaPath;
        this.groupName= newSongGroup;this.profile =newSongProfile;
    }
    /**
     * Same as the sixteen-argument form, plus extra, category, locked and parts.
     */
    public SongItem(String newSongMediaPath, String newSongId,String newSongArtist,String newSongTitle,String newSongGenre,String newSongStyle,int newSongLength,
                    int newSongPitch,int newSongSpeed,String newSongLyrics,String newSongSub,String newSongLyricsPath,String newSongMediaType,String newSongHeader,String newSongGroup,String newSongProfile,
                    String newSongExtra,String newSongCategory,boolean newSongLocked,ArrayList<GroupMember> newSongParts) {
        this.songId= newSongId;this.artist=newSongArtist; this.album=newSongTitle;this.genre=newSongGenre;
        this.style=newSongStyle;this.lineCount=newSongLength;this.pitch=newSongPitch;this.tempo=newSongSpeed;
        this.lyrics =newSongLyrics;this.subtitle=newSongSub;this.lyricsPath=newSongLyricsPath;
        this.mediaType=newSongMediaType;
        Random rand=new Random(); randomSeed=rand.nextInt(5);
        this.header = newSongHeader;this.mediaPath = newSongMediaPath;
        this.groupName= newSongGroup;this.profile =newSongProfile;
        this.extra = newSongExtra;
        this.category = newSongCategory;
        this.parts = newSongParts;
        this.locked = newSongLocked;
    }

    /**
     * Here album, videoPath and audioPath come before lyricsPath, unlike the overloads that take
     * genre and style; genre, style and lineCount stay unset.
     */
    public SongItem(String songId, String artist, String album, String videoPath, String audioPath,
                    String lyricsPath, int level, String header, String mediaType, String path, String lyrics, String mediaPath, boolean finished) {
        this.songId= songId;this.artist=artist; this.album=album;
        this.videoPath = videoPath; this.audioPath = audioPath;
        this.lyricsPath =lyricsPath;
        this.level=level;
        this.header = header;
        this.mediaType=mediaType;  this.path=path;
        this.lyrics = lyrics;
        this.mediaPath = mediaPath;
        this.finished = finished;
        Random rand=new Random(); randomSeed=rand.nextInt(5);
    }

    /**
     * Same as the thirteen-argument form, plus the locked flag.
     */
    public SongItem(String songId, String artist, String album, String videoPath, String audioPath,
                    String lyricsPath, int level, String header, String mediaType, String path, String lyrics, String mediaPath, boolean finished, boolean locked) {
        this.songId= songId;this.artist=artist; this.album=album;
        this.videoPath = videoPath; this.audioPath = audioPath;
        this.lyricsPath =lyricsPath;
        this.level=level;
        this.header = header;
        this.mediaType=mediaType;  this.path=path;
        this.lyrics = lyrics;
        this.mediaPath = mediaPath;
        this.finished = finished;
        Random rand=new Random(); randomSeed=rand.nextInt(5);
        this.locked = locked;
    }

    /**
     * The path argument becomes lyricsPath, extra2 becomes header and extra becomes mediaPath;
     * lineCount, pitch and tempo are set to 0 explicitly, while level and finished keep their
     * defaults.
     */
    public SongItem(String songId,String artist,String title,String genre,String style,String lyrics, String subtitle,
                    String path,String extra2,String extra,String mediaType,String name, String author,String cover,
                    String url , String language, String filePath, String groupName,String profile,String category)
    {
        this.songId= songId;this.artist=artist; this.album=title;this.genre=genre;
        this.style=style;this.lyrics = lyrics;
        this.subtitle = subtitle;this.lyricsPath = path; this.lineCount = 0;
        this.pitch = 0; this.tempo = 0;
        this.header = extra2;
        this.mediaPath=extra;
        Random rand=new Random(); randomSeed=rand.nextInt(5);
        this.mediaType=mediaType;this.name = name; this.author= author; this.cover = cover; this.url = url;
        this.language = language; this.filePath = filePath;
        this.groupName= groupName;this.profile =profile;
        this.category = category;
    }

    public final String getMediaType() {
        return this.mediaType;
    }

    public final String getArtist() {
        return this.artist;
    }

    public final String getAlbum() {
        return this.album;
    }

    public final String getGenre() {
        return this.genre;
    }

    public final String getStyle() {
        return this.style;
    }

    public final int getLineCount() {
        return this.lineCount;
    }

    public final int getPitch() {
        return this.pitch;
    }

    public final int getTempo() {
        return this.tempo;
    }

    public final String getLyrics() {
        return this.lyrics;
    }

    public final String getSubtitle() {
        return this.subtitle;
    }

    public final String getLyricsPath() {
        return this.lyricsPath;
    }

    public final String getSongId() {
        return this.songId;
    }

    public final int getLevel() {
        return this.level;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getThumbnail() {
        return this.thumbnail;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    /**
     * One-way: no method sets finished back to false.
     */
    public final void markFinished() {
        this.finished = true;
    }

    public final String getAudioPath() {
        return this.audioPath;
    }

    public final String getVideoPath() {
        return this.videoPath;
    }

    public final String getMediaPath() {
        return this.mediaPath;
    }

    public final String getHeader() {
        return this.header;
    }

    public final boolean isRecorded() {
        return this.recorded;
    }

    public final int getRandomSeed() {
        return this.randomSeed;
    }

    public final String getGroupName() {
        return this.groupName;
    }

    public final String getProfile() {
        return this.profile;
    }

    /**
     * Set only by the twenty-argument constructor; null for items built any other way.
     */
    public final String getExtra() {
        return this.extra;
    }

    /**
     * Two items are equal when their song ids are equal, regardless of titles, paths or flags, so
     * lists and sets treat items with the same id as the same song.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        return obj == this ? true:(obj instanceof SongItem ? ((SongItem)obj).songId.equals(this.songId):false);
    }

    @Override
    public final int hashCode() {
        // Consistent with equals: items with equal ids share a hash, and a null id hashes to 0.
        return songId == null ? 0 : songId.hashCode();
    }

    public final boolean isSaved() {
        return saved;
    }

    /**
     * One-way like markFinished: no method clears saved.
     */
    public final void markSaved() {
        this.saved = true;
    }

    /**
     * Returns the cached bitmap when present. Otherwise mediaType "3" or "4" takes a frame from
     * the file at mediaPath, and any other type, including null, decodes one of five bundled mic
     * images chosen by the activity intent's iRandomImage extra. A failure is printed and leaves
     * the cache null, so the call returns null and the next call retries.
     */
    public final Bitmap loadBitmap(Activity activity) {
        if (this.bitmap == null) {
            if(!"3".equals(this.mediaType) && !"4".equals(this.mediaType)) {
                try {

                    // A missing extra reads as 0 and so picks mic1; 4 or any value outside 0 to 3,
                    // negatives included, falls through to mic5.
                    int iRandomImage = activity.getIntent().getIntExtra("iRandomImage", 0);
                    if (iRandomImage == 0)
                        bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.mic1);
                    else if (iRandomImage == 1)
                        bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.mic2);
                    else if (iRandomImage == 2)
                        bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.mic3);
                    else if (iRandomImage == 3)
                        bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.mic4);
                    else
                        bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.mic5);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // A null mediaPath makes the File constructor throw NullPointerException,
                    // which the catch below turns into a null result.
                    File file = new File(mediaPath);
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(file.getAbsolutePath());

                    ArrayList bitmaps = new ArrayList<>();
                    // The time is in microseconds, so this asks for the sync frame nearest to one
                    // second into the media.
                    Bitmap bitmap1 = retriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    bitmaps.add(bitmap1);

                    // getFrameAtTime can return null, so the cache is only set when a real frame
                    // came back.
                    if (bitmaps.get(0) != null) {
                        this.bitmap = (Bitmap) bitmaps.get(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }
        return bitmap;
    }

    public final String getCategory() {
        return this.category;
    }

    /**
     * Set only by the eleven-argument constructor; null for items built any other way.
     */
    public final String getCoverUrl() {
        return this.coverUrl;
    }

    /**
     * The stored premium flag counts only when App.isTcms() is true; otherwise every item reads as
     * non-premium.
     */
    public final boolean isPremium() {
        if (App.isTcms()) {
            return this.premium;
        } else {
            return false;
        }
    }

    public final boolean isSelected() {
        return this.selected;
    }

    /**
     * Unlike finished and saved, selection can be set and cleared any number of times.
     */
    public final void setSelected(boolean s) {
        this.selected = s;
    }

    public final boolean isLocked() {
        return locked;
    }

    /**
     * Returns the stored list itself, or null for items from constructors that take no parts.
     */
    public final ArrayList<GroupMember> getParts() {
        return this.parts;
    }
}
