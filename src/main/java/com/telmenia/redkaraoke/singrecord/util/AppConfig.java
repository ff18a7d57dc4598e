package com.telmenia.redkaraoke.singrecord.util;

import android.app.Activity;
import android.graphics.Bitmap;

import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.util.api.CategoryListParser;
import com.telmenia.redkaraoke.singrecord.util.api.TabListParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Global state of the app, shared by every screen of both versions.
 */
public final class AppConfig {
    // Language and site codes
    public static String songTitle = "", songArtist = "", language = "", languageCode = Locale.getDefault().getLanguage();
    /**
     * Strings start as "" rather than null, so readers can use them before any value is set.
     */
    public static String downloadUrl = "", localization = "", myLanguage = "", country = "", searchQuery = "";
    public static String deviceModel = "", deviceName = "";

    // Session and user
    public static String sessionId = "", userId = "", userName = "", userEmail = "", userPassword = "", authToken = "";
    public static String userGroup = "", userLevel = "", userFlags = "", userStatus = "", userType = "", accountType = "", membership = "";
    public static String songId = "", pendingToken = "", statusText = "", tags = "";
    /**
     * Static fields: one copy per process, shared by all screens, with no locking; ints start at 0
     * and booleans at false.
     */
    public static int userQuota, defaultUserQuota, loginType, numRecTotal, scoreCount, scoreTotal, speedMultiplier;
    public static boolean isLoggedIn, offlineLogin, guest, isGuest, hasVipAccess, subscribed;
    public static boolean isMuted, isStaging, isOfflineMode, noConnection, loginRequired;
    public static Object currentUser, cachedProfile, remoteSettings;
    public static long cacheTimestamp, cacheDuration, lastTimestampTime, lastRecordingMs;
    public static Activity currentActivity, parentActivity, subscriptionActivity;

    // Badges
    public static String messagesCount = "0", scoreText = "0", unreadTotal = "0", timeText = "0", defaultTime = "0";

    // Purchases
    public static String selectedPlan = "", selectedProductId = "", selectedPrice = "", selectedCurrency = "";
    public static String selectedId = "", selectedTitle = "", selectedDescription = "", purchasePayload = "", purchaseId = "";
    public static String purchasePrice = "", purchaseCurrency = "", monthlyPrice = "", visitType = "";
    public static String recordingPath = "", lastMessage = "", apiBaseUrl = "";
    public static double progress;

    // Flags and counters
    public static boolean isPaused, isRecording, isSearching, isTablet, isFirstRun, headphonesConnected;
    public static boolean showVipOptions, showFreeKaraokes, showTrial, mykaraokeEnabled, feedbackShown, versionUpgraded;
    public static boolean startupHandled, introFinished, restartRequested, useIntentExtras, playerStarted;
    public static boolean resumeFromPlayer, reloadOnReturn, vipSearchHintShown;
    public static int recordingChannels, selectedEffect, pitchRange, streakCount, pageIndex, selectedIndex;
    public static int timesPerMonth, sessionCount, launchCount;

    // Lists and cached server data
    public static ArrayList<String> favoriteIds = new ArrayList<String>(), downloadedIds = new ArrayList<String>();
    /**
     * Each list is created once; every caller adds to and reads from the same instance.
     */
    public static ArrayList<String> followedUsers = new ArrayList<String>(), searchHistory = new ArrayList<String>();
    public static ArrayList<String> resultList = new ArrayList<String>();
    public static List<SongItem> recentSongs = new ArrayList<SongItem>(), popularSongs = new ArrayList<SongItem>();
    public static List<SongItem> queuedSongs = new ArrayList<SongItem>();
    /**
     * Null until a screen stores a parser here.
     */
    public static TabListParser songsTask, profileTask, searchTask;
    public static CategoryListParser primaryApiRequest, secondaryApiRequest;
    public static Bitmap coverBitmap;

    // Audio: sample rate and the voice effects of the editor (row i plays preset effectOrder[i])
    public static int playSampleRate = 44100;
    public static int elapsedSeconds;
    /**
     * Sixteen preset names, indexed by preset number.
     */
    public static String[] effectNames = {"No effect", "Studio", "Office", "Shopping centre", "Station", "Cave",
            "Beach", "Shower", "Robot", "Cartoon", "Alien", "Vampire", "Child", "Old man", "Bathroom", "Night"};
    /**
     * One icon per preset; must keep the same length as effectNames.
     */
    public static String[] effectIcons = {"\u266b", "\u266b", "\u266b", "\u266b", "\u266b", "\u266b", "\u266b", "\u266b",
            "\u266b", "\u266b", "\u266b", "\u266b", "\u266b", "\u266b", "\u266b", "\u266b"};
    /**
     * Identity order: row i plays preset i. Reordering rows means permuting these values; each of
     * 0 to 15 must appear once.
     */
    public static int[] effectOrder = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
    /**
     * One flag per preset, all false at start; length must match the other effect arrays.
     */
    public static boolean[] effectDefaults = new boolean[16];
}
