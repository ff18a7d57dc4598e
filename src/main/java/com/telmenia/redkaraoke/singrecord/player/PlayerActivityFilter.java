/*
 * Runs a sing-and-record screen: onCreate reads the song and mode from the intent extras, wires
 * the camera switch, the filter categories and the CameraRecorder singleton, and starts
 * SongInfoLoadTask on a new thread. Shared state lives in package-private fields that static
 * helpers taking the activity as an argument change (setUpPlayerControls,
 * startPlaybackAndRecording, endTake, the mark* setters), some of them launching worker runnables
 * on new threads. For YouTube songs, the page from buildYoutubeHtml calls
 * Android.onPlayerStateChangePlus, the method RedditTVHDJavascriptInterface provides:
 * 'stateCounter' starts countdownRunnable, the first 'statePlaying' starts camera recording, and
 * 'ended' calls endTake. For lyric songs, loadLyrics builds lyricsText and lyricLines, which
 * setUpPlayerControls renders as centred HTML.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.player.KaraokeInfo;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.CameraRecorder;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.RecorderListener;
import com.telmenia.redkaraoke.singrecord.util.ads.InterstitialManager;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.redkaraoke.singrecord.util.AppSettings;
import com.telmenia.redkaraoke.singrecord.util.AudioPlayer;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.util.LyricLine;
import com.telmenia.redkaraoke.singrecord.util.AppLog;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;
import com.telmenia.redkaraoke.singrecord.util.UiHelper;
import com.telmenia.redkaraoke.singrecord.util.ActivityUtils;
import com.transitionseverywhere.ArcMotion;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.ChangeImageTransform;
import com.transitionseverywhere.Fade;
import com.transitionseverywhere.Recolor;
import com.transitionseverywhere.TransitionSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Player screen for recording over karaoke lyrics or a YouTube video, with an optional camera and
 * filters. Its static helpers (markReady, setUpPlayerControls, startPlaybackAndRecording, endTake
 * and the like) are state setters and UI steps that the listener and task classes call.
 */
public class PlayerActivityFilter extends Activity {

    AudioPlayer audioPlayer;
    TextView lyricsView;
    String karaokeId;
    String karaokeTitle;
    String karaokeArtist;
    WebView webView;
    AudioManager audioManager;
    int dragOffsetX;
    int dragOffsetY;
    VideoView videoView;
    VuMeter vuMeter;
    Dialog dialog;
    private Dialog stopDialog;
    private boolean recordingStarted;
    /**
     * Cleared to 0 in setUpPlayerControls just before CameraDragListener is attached to the camera
     * layout.
     */
    int lastTouchSum;
    boolean isTablet;
    Button recordButton;
    /**
     * Kept in a field so resetClickRunnable can put the same listener back on recordButton five
     * seconds after the countdown shows its final step.
     */
    View.OnClickListener recordClickListener;
    CameraRecorder cameraRecorder;
    private RecyclerView filtersList;
    private FiltersAdapter filtersAdapter;
    TextView cameraOnText;
    TextView cameraOffText;
    Switch cameraSwitch;
    WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Set to 4 when the page reports 'stateCounter'; countdownRunnable decrements before it
     * displays, so the user sees 3, 2, 1, then the 'sing' text at 0, and the value -1 ends the
     * countdown and resumes the video.
     */
    public int countdown;
    public TextView counterView;
    Activity activity;
    Vector<LyricLine> lyricLines;
    /**
     * Registered in onResume only while null, and unregistered then nulled in onPause, so at most
     * one receiver from this activity is live at a time.
     */
    private headphoneReceiver headsetReceiver;
    KaraokeInfo songInfo;
    /**
     * Passed to every new FiltersAdapter and read by selectFilterCategory; the category buttons
     * set it before refreshing, and the camera-ready callback forces it to 3.
     */
    private int selectedFilter = 1; // 1: themes, 2: customes, 3: effects

    boolean isRecording = false;
    boolean songEnded = false;
    boolean playing = false;
    boolean isYoutube = false;
    String pendingUrl = "";
    String cachedLyrics = "";
    private int lyricIndex = 0;
    boolean lyricsLoaded = false;
    boolean reachedThirtySeconds = false;
    String subtitle = "";
    String cachedText = "";
    /**
     * Concatenation of the text of every timed line loadLyrics kept; LyricLine offsets index into
     * it, and loadLyricsIfNeeded skips loading once it is non-empty.
     */
    String lyricsText = "";
    String audioPath = "";
    String videoPath = "";
    boolean headsetPlugged = false;
    /**
     * Lyric text size in sp is fontSize * fontScale: 23 * 1.2 = 27.6 by default, 23 * 2.0 = 46 on
     * a large screen, and 8 more for song type 11 (54 on a large screen).
     */
    float fontSize = 23.0F;
    float fontScale = 1.2F;
    String tempAudioFileName = "tempaudio.mp4";
    boolean singAlong = false;
    private boolean initialized = false;
    public int playPosition = 0;
    LoadingDialog loadingDialog = null;
    /**
     * The tcms branch of startPlaybackAndRecording swaps the header and separator for versions
     * with other highlight and following colors; the footer is kept.
     */
    String htmlHeader = "<html><body BGCOLOR='#000000' TEXT='#3e5157'><p align=center><font color=#ff0045><b>";
    String htmlFooter = "</b></p></font></body></html>";
    String htmlSeparator = "</font><font  color=#3e5157>";
    /**
     * Set true through markVideoReady.
     */
    boolean videoReady = false;
    boolean audioReady = false;
    public String duetFile = "";
    public boolean isDuet = false;
    public String duetId = "";
    /**
     * A no-argument Handler binds to the Looper of the thread constructing the activity, the main
     * thread, so countdownRunnable runs there; onPause removes its pending posts.
     */
    private Handler countdownHandler = new Handler();
    /**
     * Carries resetClickRunnable; onDestroy removes any pending post so it does not fire after the
     * activity is gone.
     */
    Handler clickHandler = new Handler();
    /**
     * playStartTime is taken at the first 'statePlaying' only (guarded by the == 0 test) and
     * playEndTime in endTake; endTake logs their difference as the play time in milliseconds.
     */
    long playStartTime = 0L;
    long playEndTime = 0L;
    /**
     * Read from the 'iTypeUploading' extra. Types 2 and 3 add the camera drag listener on phones
     * and, unless a duet allows type 2, switch the camera off; any non-zero value hides the duet
     * controls.
     */
    int uploadType = 0;
    /**
     * True from the 'stateCounter' event until countdownRunnable passes zero; while true,
     * onBackPressed does not finish the activity when the camera is not recording.
     */
    private boolean countingDown = false;
    boolean ready = false;
    /**
     * Cleared when a camera switch tap starts its one-second worker and set again on the UI thread
     * after the views are updated, so taps during that window are ignored.
     */
    private boolean switchEnabled = true;
    /**
     * Becomes true the first time showFiltersList runs; turning the camera back on restores the
     * filter list only after that.
     */
    private boolean filtersShown = false;

    /**
     * Does nothing until songInfo is set; an exception while creating or starting the sync thread
     * is logged to Crashlytics and swallowed.
     */
    static void startLyricsSync(PlayerActivityFilter filter) {
        if (filter.songInfo != null) {
            try {
                new Thread(new LyricsSyncTask(filter)).start();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Each mark* helper stores a flag on the given activity and returns the value it stored.
     */
    static boolean markVideoReady(PlayerActivityFilter filter) {
        filter.videoReady = true;
        return true;
    }

    /**
     * Clears playing and returns false, the stored value.
     */
    static boolean markNotPlaying(PlayerActivityFilter filter) {
        filter.playing = false;
        return false;
    }

    static boolean markLyricsLoaded(PlayerActivityFilter filter) {
        filter.lyricsLoaded = true;
        return true;
    }

    /**
     * Runs only while lyricsText is empty, because loadLyrics appends to it and a second load
     * would duplicate the text; songInfo must already be set.
     */
    static void loadLyricsIfNeeded(PlayerActivityFilter filter) {
        if (filter.lyricsText.length() <= 0) {
            // The remote lyrics URL is the default; if a file named rktmp plus the song id plus
            // '.abl' exists under rkmedia on external storage (for id 42: rkmedia/rktmp42.abl),
            // decodeAudioFile decodes it and the decoded file is read as local instead.
            String lyricsPath = filter.songInfo.lyricsUrl;
            boolean local = false;
            // an encoded local copy takes precedence over the remote lyrics
            if (new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp" + filter.songInfo.id
                    + ".abl").exists()) {
                try {
                    decodeAudioFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp" + filter.songInfo.id
                            + ".abl");
                    local = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
                // The same path decodeAudioFile writes: 'rktmp' + 'temp' + 'audio.lrc' joins to
                // rktmptempaudio.lrc.
                lyricsPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmptempaudio.lrc";
            }
            filter.loadLyrics(lyricsPath, local);
        }
    }

    /**
     * Binds the player views once song data is known and sets their first state. It reads
     * lyricsText, songInfo, uploadType and isDuet, so those must be set first, and cameraRecorder,
     * cameraSwitch and the on/off labels must already be bound by onCreate.
     */
    static void setUpPlayerControls(PlayerActivityFilter filter) {
        TextView cameraYoutubeButton = (TextView) filter.findViewById(R.id.buttonCameraYoutube);
        cameraYoutubeButton.setTypeface(AppSettings.iconTypeface);
        filter.webView = (WebView) filter.findViewById(R.id.wvYoutube);
        filter.lyricsView = (TextView) filter.findViewById(R.id.wvLyrics);
        RelativeLayout cameraLayout = (RelativeLayout) filter.findViewById(R.id.layoutCameraViewYoutube);
        ((RelativeLayout) filter.findViewById(R.id.gradient)).setVisibility(View.GONE);
        filter.lastTouchSum = 0;
        // The camera preview can be dragged only on phones and only for upload types 2 and 3.
        if (!filter.isTablet && (filter.uploadType == 2 || filter.uploadType == 3)) {
            cameraLayout.setOnTouchListener(new CameraDragListener(filter));
        }
        filter.recordButton = (Button) filter.findViewById(R.id.buttonRecord);
        filter.recordClickListener = new RecordClickListener(filter);
        filter.recordButton.setOnClickListener(filter.recordClickListener);
        filter.counterView = (TextView) filter.activity.findViewById(R.id.counter);
        // setLayerType exists from API 11, hence the version check; the counter then draws in a
        // software layer.
        if (Build.VERSION.SDK_INT >= 11) {
            filter.counterView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        filter.counterView.setVisibility(View.GONE);
        // The camera path needs at least one camera and an upload type other than 3, and type 2
        // qualifies only for a duet. Example: uploadType 2 without a duet takes the else branch,
        // which hides the filter pages and turns the camera off.
        if (filter.cameraRecorder.getCameraCount() != 0 && (filter.uploadType != 2 || filter.isDuet) && filter.uploadType != 3) {
            cameraYoutubeButton.setOnClickListener(new NoOpClickListener(filter));
        } else {
            filter.findViewById(R.id.btNextFilters).setVisibility(View.GONE);
            filter.findViewById(R.id.linearLayoutVarios).setVisibility(View.GONE);
            filter.findViewById(R.id.lyInstrucc).setVisibility(View.VISIBLE);
            filter.findViewById(R.id.fullVumeter).setVisibility(View.VISIBLE);
            int accentColor = filter.getResources().getColor(R.color.redkar);
            int neutralColor = filter.getResources().getColor(R.color.black);
            // The switch is forced off and its click listener removed, so the camera cannot be
            // turned back on for this song; CameraOffRunnable does the camera-side work on its own
            // thread.
            filter.cameraSwitch.setChecked(false);
            filter.cameraSwitch.setOnClickListener(null);
            filter.findViewById(R.id.layoutCameraViewYoutube).setVisibility(View.GONE);
            filter.cameraOnText.setTextColor(neutralColor);
            filter.cameraOffText.setTextColor(accentColor);
            new Thread(new CameraOffRunnable(filter)).start();
        }
        TextView titleView = (TextView) filter.activity.findViewById(R.id.icTitle);
        titleView.setText(filter.karaokeTitle);
        ((TextView) filter.activity.findViewById(R.id.icTitle2)).setText(filter.karaokeArtist);
        // The tcms flavor uses a smaller 14 sp title.
        if (filter.getString(R.string.whichflavor).equalsIgnoreCase("tcms")) {
            titleView.setTextSize(14.0F);
        }
        RelativeLayout webCover = (RelativeLayout) filter.activity.findViewById(R.id.capwebview);
        if (filter.isYoutube) {
            filter.lyricsView.setVisibility(View.GONE);
            webCover.setVisibility(View.VISIBLE);
            // Build.VERSION.SDK is the API level as a string. On API 19 the cover is dropped and
            // the web view shown at once; on other levels the cover stays until countdownRunnable
            // hides it.
            if (Integer.valueOf(Build.VERSION.SDK).intValue() == 19) {
                webCover.setVisibility(View.GONE);
                filter.webView.setVisibility(View.VISIBLE);
            }
        } else {
            webCover.setVisibility(View.GONE);
            filter.webView.setVisibility(View.GONE);
            // A text scale of 2.0 or 1.5 on the lyrics view is taken as the font multiplier and
            // the horizontal scale reset to 1, so the text grows instead of being stretched; any
            // other scale keeps the current fontScale.
            if (filter.lyricsView.getTextScaleX() == 2.0) {
                filter.fontScale = 2.0F;
                filter.lyricsView.setTextScaleX(1.0F);
            } else if (filter.lyricsView.getTextScaleX() == 1.5) {
                filter.fontScale = 1.5F;
                filter.lyricsView.setTextScaleX(1.0F);
            }
            String header = "<html><body BGCOLOR='#000000' TEXT='#FFFFFF'><p align=center><font size='" + filter.fontSize + "'><b>";
            // trimJbMarkers limits the rendered text to what comes up to its sixth counted marker.
            String html = header + trimJbMarkers(filter.lyricsText) + "</b></p></font></body></html>";
            AppLog.debug("HTML", html);
            filter.lyricsView.setGravity(Gravity.CENTER_HORIZONTAL);
            // Song type 11 gets 8 sp extra: 27.6 + 8 = 35.6 at the default scale.
            if (filter.songInfo != null && filter.songInfo.type == 11) {
                filter.lyricsView.setTextSize(filter.fontSize * filter.fontScale + 8.0F);
            } else {
                filter.lyricsView.setTextSize(filter.fontSize * filter.fontScale);
            }
            filter.lyricsView.setText(Html.fromHtml(html), TextView.BufferType.SPANNABLE);
            filter.lyricsView.setTypeface(AppSettings.lyricsTypeface);
        }
        // onResume starts the meter too, so it also runs again after the activity returns from the
        // background.
        filter.vuMeter.start(filter);
        ((RelativeLayout) filter.findViewById(R.id.layoutBubble)).setVisibility(View.GONE);
        ((SwitchCompat) filter.findViewById(R.id.toggleOpenDuet))
                .setOnCheckedChangeListener(new DuetModeSwitchListener(filter));
        // The duet section stays only when uploadType is 0.
        if (filter.uploadType != 0) {
            ((LinearLayout) filter.findViewById(R.id.linearLayoutDuet)).setVisibility(View.GONE);
            filter.findViewById(R.id.viewDivider).setVisibility(View.GONE);
        }
        TextView closeVumeterText = (TextView) filter.findViewById(R.id.closevumetertext);
        closeVumeterText.setTypeface(AppSettings.iconTypeface);
        closeVumeterText.setText("\uf1d1");
        ((RelativeLayout) filter.findViewById(R.id.closevumeter)).setVisibility(View.GONE);
    }

    static boolean markReady(PlayerActivityFilter filter) {
        filter.ready = true;
        return true;
    }

    static boolean markRecordingStarted(PlayerActivityFilter filter) {
        filter.recordingStarted = true;
        return true;
    }

    /**
     * beginDelayedTransition must come before the layout changes below: it captures the current
     * state and animates to the state after the next layout pass, so every size, margin and
     * visibility change in this method is animated.
     */
    static void showFiltersList(PlayerActivityFilter filter) {
        filter.filtersList.setVisibility(View.VISIBLE);
        TransitionSet transitionSet = new TransitionSet()
                .addTransition(new ChangeBounds())
                .addTransition(new ChangeImageTransform())
                .addTransition(new Fade())
                .addTransition(new ChangeBounds().setPathMotion(new ArcMotion()).setDuration(500L))
                .addTransition(new Recolor())
                .setInterpolator(new LinearOutSlowInInterpolator());
        LinearLayout categoriesLayout = (LinearLayout) filter.findViewById(R.id.linearLayoutVarios);
        com.transitionseverywhere.TransitionManager.beginDelayedTransition((LinearLayout) categoriesLayout, transitionSet);

        Resources resources = filter.getResources();
        // The dimensions come back in pixels and are used as pixels. The sizes
        // therefore follow the density once.
        int iconSize = (int) filter.getResources().getDimension(R.dimen.iconEffect);
        // circleRound is 1 dp in pixels, e.g. 3 px at a density of 3.0; it becomes the padding
        // around each category circle.
        int InnerSize = (int) filter.getResources().getDimension(R.dimen.circleEffect);
        int circleRound = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, resources.getDisplayMetrics());

        TextView themesIcon = (TextView) filter.findViewById(R.id.tvThemes);
        TextView customesIcon = (TextView) filter.findViewById(R.id.tvCustomes);
        TextView effectsIcon = (TextView) filter.findViewById(R.id.tvEffects);

        Typeface iconFont = IconFontLoader.loadIconTypeface(filter.getAssets());

        themesIcon.setTypeface(iconFont);
        themesIcon.setText("\uf068");
        themesIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);
        themesIcon.setTextColor(filter.getResources().getColor(R.color.redkar));

        customesIcon.setTypeface(iconFont);
        customesIcon.setText("\uf5f9");
        customesIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);
        customesIcon.setTextColor(filter.getResources().getColor(R.color.redkar));

        effectsIcon.setTypeface(iconFont);
        effectsIcon.setText("\uf0fc");
        effectsIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize);
        effectsIcon.setTextColor(filter.getResources().getColor(R.color.redkar));

        themesIcon.setVisibility(View.VISIBLE);
        customesIcon.setVisibility(View.VISIBLE);
        effectsIcon.setVisibility(View.VISIBLE);

        LinearLayout themesLayout = (LinearLayout) filter.findViewById(R.id.rootAnimLayoutThemes);
        LinearLayout customesLayout = (LinearLayout) filter.findViewById(R.id.rootAnimLayoutCustomes);
        LinearLayout effectsLayout = (LinearLayout) filter.findViewById(R.id.rootAnimLayoutEffects);
        // Backgrounds are removed from all three category roots so only the circle images show
        // behind the icons.
        themesLayout.setBackgroundDrawable(null);
        customesLayout.setBackgroundDrawable(null);
        effectsLayout.setBackgroundDrawable(null);

        RelativeLayout.LayoutParams themesParams = (RelativeLayout.LayoutParams) themesLayout.getLayoutParams();
        RelativeLayout.LayoutParams customesParams = (RelativeLayout.LayoutParams) customesLayout.getLayoutParams();
        RelativeLayout.LayoutParams effectsParams = (RelativeLayout.LayoutParams) effectsLayout.getLayoutParams();

        // All three category roots become squares of circleEffect size with no margins, so they
        // line up evenly in the centred option row.
        themesParams.height = InnerSize;
        themesParams.width = InnerSize;
        themesParams.setMargins(0, 0, 0, 0);

        customesParams.height = InnerSize;
        customesParams.width = InnerSize;
        customesParams.setMargins(0, 0, 0, 0);

        effectsParams.height = InnerSize;
        effectsParams.width = InnerSize;
        effectsParams.setMargins(0, 0, 0, 0);

        themesLayout.setLayoutParams(themesParams);
        customesLayout.setLayoutParams(customesParams);
        effectsLayout.setLayoutParams(effectsParams);

        LinearLayout options = (LinearLayout) filter.findViewById(R.id.lyRootOptions);
        LinearLayout.LayoutParams optionsParams = (LinearLayout.LayoutParams) options.getLayoutParams();
        optionsParams.gravity = Gravity.CENTER_HORIZONTAL;
        options.setLayoutParams(optionsParams);
        options.setGravity(Gravity.CENTER_HORIZONTAL);


        ImageView themesCircle = (ImageView) filter.findViewById(R.id.imgCircleThemes);
        ImageView customesCircle = (ImageView) filter.findViewById(R.id.imgCircleCustomes);
        ImageView effectsCircle = (ImageView) filter.findViewById(R.id.imgCircleEffects);
        // One white bitmap is shared by the three circle image views; selectFilterCategory later
        // replaces the selected one with an accent-colored bitmap.
        Bitmap circleBitmap = createColorBitmap(Color.WHITE);
        themesCircle.setImageBitmap(circleBitmap);
        themesCircle.setScaleType(ImageView.ScaleType.CENTER_CROP);
        themesCircle.setBackgroundDrawable(null);
        customesCircle.setImageBitmap(circleBitmap);
        customesCircle.setScaleType(ImageView.ScaleType.CENTER_CROP);
        customesCircle.setBackgroundDrawable(null);
        effectsCircle.setImageBitmap(circleBitmap);
        effectsCircle.setScaleType(ImageView.ScaleType.CENTER_CROP);
        effectsCircle.setBackgroundDrawable(null);

        RelativeLayout RlayoutThemes = (RelativeLayout) filter.findViewById(R.id.animLayoutThemes);
        RelativeLayout RlayoutCustomes = (RelativeLayout) filter.findViewById(R.id.animLayoutCustomes);
        RelativeLayout RlayoutEffects = (RelativeLayout) filter.findViewById(R.id.animLayoutEffects);

        // The 1 dp padding leaves a thin border around each circle image.
        RlayoutThemes.setPadding(circleRound, circleRound, circleRound, circleRound);
        RlayoutCustomes.setPadding(circleRound, circleRound, circleRound, circleRound);
        RlayoutEffects.setPadding(circleRound, circleRound, circleRound, circleRound);

        TextView TransparentTextThemes = (TextView) filter.findViewById(R.id.tvTittleThemes);
        TextView TransparentTextEffects = (TextView) filter.findViewById(R.id.tvTittleEffects);

        // Only the themes and effects titles are hidden; the customes title keeps its visibility.
        TransparentTextThemes.setVisibility(View.GONE);
        TransparentTextEffects.setVisibility(View.GONE);

        filter.filtersShown = true;
    }

    /**
     * Resets all three categories to a white circle with an accent icon, then inverts the one
     * selectedFilter names: accent circle, white icon. A value other than 1, 2 or 3 leaves none
     * highlighted. Ends by rebuilding the filter list for that category.
     */
    static void selectFilterCategory(PlayerActivityFilter filter) {
        TextView themesIcon = (TextView) filter.findViewById(R.id.tvThemes);
        TextView customesIcon = (TextView) filter.findViewById(R.id.tvCustomes);
        TextView effectsIcon = (TextView) filter.findViewById(R.id.tvEffects);
        ImageView themesCircle = (ImageView) filter.findViewById(R.id.imgCircleThemes);
        ImageView customesCircle = (ImageView) filter.findViewById(R.id.imgCircleCustomes);
        ImageView effectsCircle = (ImageView) filter.findViewById(R.id.imgCircleEffects);
        // Each call creates a new white bitmap plus one for the highlighted circle, so each tap
        // allocates two 100x100 bitmaps.
        Bitmap circleBitmap = createColorBitmap(Color.WHITE);
        themesCircle.setImageBitmap(circleBitmap);
        customesCircle.setImageBitmap(circleBitmap);
        effectsCircle.setImageBitmap(circleBitmap);
        themesIcon.setTextColor(filter.getResources().getColor(R.color.redkar));
        customesIcon.setTextColor(filter.getResources().getColor(R.color.redkar));
        effectsIcon.setTextColor(filter.getResources().getColor(R.color.redkar));
        // highlight the selected category
        switch (filter.selectedFilter) {
            case 1:
                themesCircle.setImageBitmap(createColorBitmap(filter.getResources().getColor(R.color.redkar)));
                themesIcon.setTextColor(Color.WHITE);
                break;
            case 2:
                customesCircle.setImageBitmap(createColorBitmap(filter.getResources().getColor(R.color.redkar)));
                customesIcon.setTextColor(Color.WHITE);
                break;
            case 3:
                effectsCircle.setImageBitmap(createColorBitmap(filter.getResources().getColor(R.color.redkar)));
                effectsIcon.setTextColor(Color.WHITE);
                break;
            default:
                break;
        }
        filter.refreshFilterList();
    }

    /**
     * Stores uploadType 1 and returns it.
     */
    static int setUploadTypeOne(PlayerActivityFilter filter) {
        filter.uploadType = 1;
        return 1;
    }

    /**
     * Switches the screen into recording: sets playing and isRecording, hides the camera toggle
     * button, shows the REC indicator and, for lyric songs, blinks it. It then shows a buffering
     * dialog and starts PlayerStartRunnable on a new thread.
     */
    static void startPlaybackAndRecording(PlayerActivityFilter filter) {
        filter.playing = true;
        filter.isRecording = true;
        ActivityUtils.applyScreenOrientation(filter.activity);
        TextView cameraYoutubeButton = (TextView) filter.findViewById(R.id.buttonCameraYoutube);
        cameraYoutubeButton.setTypeface(AppSettings.iconTypeface);
        cameraYoutubeButton.setText("\uf3bd");
        cameraYoutubeButton.setTextColor(filter.getResources().getColor(R.color.white));
        cameraYoutubeButton.setVisibility(View.GONE);
        TextView recIcon = (TextView) filter.activity.findViewById(R.id.icnRec);
        recIcon.setVisibility(View.VISIBLE);
        TextView recText = (TextView) filter.activity.findViewById(R.id.txtRec);
        recText.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0.2F, 1.0F);
        animation.setDuration(2000L);
        animation.setStartOffset(0L);
        animation.setFillAfter(true);
        animation.setRepeatCount(Animation.INFINITE);
        // The tcms flavor restyles a lyric song for recording: white lyrics in the alternate
        // typeface, a new background, white controls and text, and a white-thumbed volume bar.
        if (!filter.isYoutube && filter.getString(R.string.whichflavor).equalsIgnoreCase("tcms")) {
            filter.lyricsView.setTypeface(AppSettings.altLyricsTypeface);
            filter.lyricsView.setTextColor(filter.getResources().getColor(R.color.white));
            ((RelativeLayout) filter.findViewById(R.id.linearLayout0))
                    .setBackgroundDrawable(filter.activity.getResources().getDrawable(R.drawable.bg_reg));
            ((Button) filter.activity.findViewById(R.id.closeVolume))
                    .setTextColor(filter.activity.getResources().getColor(R.color.white));
            ((TextView) filter.activity.findViewById(R.id.textVolume))
                    .setTextColor(filter.activity.getResources().getColor(R.color.white));
            ((TextView) filter.activity.findViewById(R.id.icTitle))
                    .setTextColor(filter.activity.getResources().getColor(R.color.white));
            TextView artistView = (TextView) filter.activity.findViewById(R.id.icTitle2);
            recIcon.setTextColor(filter.getResources().getColor(R.color.white));
            recText.setTextColor(filter.getResources().getColor(R.color.white));
            // Blinks REC between 10% and full opacity once a second, reversing each time and
            // repeating without end.
            Animation blink = new AlphaAnimation(0.1F, 1.0F);
            blink.setDuration(1000L);
            blink.setStartOffset(20L);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            recText.startAnimation(blink);
            recIcon.startAnimation(blink);
            ((ImageView) filter.findViewById(R.id.icnVolume))
                    .setColorFilter(filter.activity.getResources().getColor(R.color.white));
            SeekBar volumeBar = (SeekBar) filter.findViewById(R.id.volumeBar);
            volumeBar.setThumb(filter.activity.getResources().getDrawable(R.drawable.slider_picker_w_tcms));
            // The progress is saved, zeroed and restored around the drawable swap so the new
            // drawable is drawn at the saved level; the old bounds are copied so it takes the same
            // space. Example: progress 7 goes 7, then 0, then 7.
            int progress = volumeBar.getProgress();
            volumeBar.setProgress(0);
            Drawable progressDrawable = filter.activity.getResources().getDrawable(R.drawable.whitebar);
            progressDrawable.setBounds(volumeBar.getProgressDrawable().getBounds());
            volumeBar.setProgressDrawable(progressDrawable);
            volumeBar.setProgress(progress);
            artistView.setTextColor(0xFFC6C6C6);
            // Lyric highlight fragments switch to the tcms colors for this take.
            filter.htmlHeader = "<html><body BGCOLOR='#000000' TEXT='#3e5157'><p align=center><font color=#fd7600><b>";
            filter.htmlSeparator = "</font><font  color=#ffffff>";
        } else if (!filter.isYoutube) {
            Animation blink = new AlphaAnimation(0.1F, 1.0F);
            blink.setDuration(1000L);
            blink.setStartOffset(20L);
            blink.setRepeatMode(Animation.REVERSE);
            blink.setRepeatCount(Animation.INFINITE);
            recText.startAnimation(blink);
            recIcon.startAnimation(blink);
        }
        // Replaces the dialog held by the field; the 'stateCounter' event, onStop and onDestroy
        // dismiss whichever dialog the field holds at that time.
        filter.loadingDialog = new LoadingDialog(filter.activity, R.string.buffering);
        if (!filter.activity.isFinishing()) {
            filter.loadingDialog.show();
        }
        new Thread(new PlayerStartRunnable(filter)).start();
        // isRecording was just set true, so recording=1 is expected here; cam is 1 only if the
        // camera recorder reports it is recording at this moment.
        AnalyticsTracker.trackScreen("[PFX]playing[SFX]?cam=" + (filter.cameraRecorder.isRecording() ? "1" : "0")
                + "&recording=" + (filter.isRecording ? "1" : "0"), filter);
    }

    /**
     * Ends a take: stamps playEndTime, clears isRecording and playing, toggles the camera
     * recorder, saves playPosition to AppSettings, pauses the YouTube page, shows a loading dialog
     * and hands the rest to RecordingFinishRunnable on a new thread. The stop dialog and the
     * 'ended' event both call it on the UI thread.
     */
    static void endTake(PlayerActivityFilter filter) {
        filter.playEndTime = System.currentTimeMillis();
        filter.isRecording = false;
        filter.playing = false;
        // The same toggle the first 'statePlaying' used to start recording; the flags are cleared
        // before it.
        CameraRecorder.getInstance(filter).toggleRecording();
        AppSettings.playPosition = filter.playPosition;
        Log.e("timePlay", String.valueOf(filter.playEndTime - filter.playStartTime));
        try {
            // pauseVideo is a function of the page from buildYoutubeHtml; the null check covers
            // screens where the web view was never bound.
            if (filter.webView != null) filter.webView.loadUrl("javascript:pauseVideo();");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        filter.loadingDialog = new LoadingDialog(filter, R.string.loading);
        if (!filter.isFinishing()) filter.loadingDialog.show();
        new Thread(new RecordingFinishRunnable(filter)).start();
    }

    /**
     * Takes the diagonal in inches from pixels over dpi on each axis and compares it with 6.
     * Example: 1080x1920 at 400 dpi is 2.7 by 4.8 inches, about 5.5 diagonal, so false; 1600x2560
     * at 300 dpi gives about 10.1, so true. Any throwable yields false.
     */
    private boolean isLargeScreen() {
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float widthInches = metrics.widthPixels / metrics.xdpi;
            float heightInches = metrics.heightPixels / metrics.ydpi;
            double diagonalInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
            return diagonalInches >= 6.0;
        } catch (Throwable ignored) {}
        return false;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A collection is requested only on a fresh start, not when restoring saved state.
        if (savedInstanceState == null) System.gc();
        // Keeps the screen awake while the user sings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Static helpers and inner classes reach the activity through this field.
        this.activity = this;
        // AppSettings carries state across screens; the saved flag is reset for this new take.
        AppSettings.recordingSaved = false;
        this.recordingStarted = false;
        this.audioManager = ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
        // getExtras() must not be null, so every launch has to carry these extras.
        this.karaokeId = getIntent().getExtras().getString("KaraokeID");
        this.karaokeTitle = getIntent().getExtras().getString("KaraokeTitle");
        this.karaokeArtist = getIntent().getExtras().getString("KaraokeArtist");
        this.isYoutube = getIntent().getExtras().getBoolean("KaraokeYoutube");
        try {
            // Sing-along forces the YouTube path.
            this.singAlong = getIntent().getExtras().getBoolean("isSingAlong");
            if (this.singAlong) this.isYoutube = true;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        try {
            // Comparing from the literal side makes a missing duetType give false instead of
            // throwing; types '3' and '4' are duets.
            this.isDuet = "3".equals(getIntent().getExtras().getString("duetType")) || "4".equals(getIntent().getExtras().getString("duetType"));
            this.duetId = getIntent().getExtras().getString("idDueto");
            this.duetFile = getIntent().getExtras().getString("fileDueto");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        // getInt gives 0 when the extra is absent.
        this.uploadType = getIntent().getExtras().getInt("iTypeUploading");
        AppSettings.isSingAlong = this.singAlong;
        AppSettings.duetId = this.duetId;
        AppSettings.isDuet = this.isDuet;

        UiHelper.setFullScreen(this, true);
        setContentView(R.layout.player_filters_start);

        this.cameraOnText = (TextView) findViewById(R.id.tvCameraOn);
        this.cameraOffText = (TextView) findViewById(R.id.tvCameraOff);
        this.cameraSwitch = (Switch) findViewById(R.id.switchCamera);
        // The switch starts checked on API 14 and up.
        if (Build.VERSION.SDK_INT >= 14) {
            cameraSwitch.setChecked(true);
        }
        // Each tap disables the switch; a worker then waits one second, applies the checked state
        // to cameraRecorder, and on the UI thread shows or hides the preview, the options, the
        // label and, if it was shown before, the filter list, then re-enables the switch.
        this.cameraSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (switchEnabled) {
                    cameraSwitch.isChecked();
                    switchEnabled = false;
                    new Thread(
                            new Runnable() {
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    // The state is read after the wait, so the switch position at
                                    // the end of that second is what the camera gets.
                                    cameraRecorder.setCameraEnabled(cameraSwitch.isChecked());
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            int accentColor = getResources().getColor(R.color.redkar);
                                            int neutralColor = getResources().getColor(R.color.black);
                                            if (cameraSwitch.isChecked()) {
                                                findViewById(R.id.layoutCameraViewYoutube).setVisibility(View.VISIBLE);
                                                findViewById(R.id.lyRootOptions).setVisibility(View.VISIBLE);
                                                findViewById(R.id.textView24).setVisibility(View.VISIBLE);
                                                if (filtersShown) {
                                                    findViewById(R.id.lstFilters).setVisibility(View.VISIBLE);
                                                }
                                                cameraOnText.setTextColor(accentColor);
                                                cameraOffText.setTextColor(neutralColor);
                                            } else {
                                                findViewById(R.id.layoutCameraViewYoutube).setVisibility(View.GONE);
                                                findViewById(R.id.lyRootOptions).setVisibility(View.GONE);
                                                findViewById(R.id.textView24).setVisibility(View.GONE);
                                                findViewById(R.id.lstFilters).setVisibility(View.GONE);
                                                cameraOnText.setTextColor(neutralColor);
                                                cameraOffText.setTextColor(accentColor);
                                            }
                                            switchEnabled = true;
                                        }
                                    });
                                }
                            }).start();
                }
            }
        });
        // selectedFilter must be set before selectFilterCategory, which reads it to highlight the
        // category and rebuild the list; the other two buttons follow the same order.
        findViewById(R.id.rootAnimLayoutThemes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectedFilter = 1;
                showFiltersList(PlayerActivityFilter.this);
                selectFilterCategory(PlayerActivityFilter.this);
            }
        });
        findViewById(R.id.rootAnimLayoutCustomes).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectedFilter = 2;
                showFiltersList(PlayerActivityFilter.this);
                selectFilterCategory(PlayerActivityFilter.this);
            }
        });
        findViewById(R.id.rootAnimLayoutEffects).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectedFilter = 3;
                showFiltersList(PlayerActivityFilter.this);
                selectFilterCategory(PlayerActivityFilter.this);
            }
        });

        // Horizontal strip of filters; refreshFilterList builds its adapter.
        filtersList = (RecyclerView) findViewById(R.id.lstFilters);
        filtersList.setHasFixedSize(true);
        filtersList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filtersList.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());

        // Leaves the filter pages: hides this button and the category row and shows the
        // instructions and full VU meter, the same views the no-camera branch of
        // setUpPlayerControls sets.
        LinearLayout nextFiltersButton = (LinearLayout) findViewById(R.id.btNextFilters);
        nextFiltersButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                view.setVisibility(View.GONE);
                findViewById(R.id.linearLayoutVarios).setVisibility(View.GONE);
                findViewById(R.id.lyInstrucc).setVisibility(View.VISIBLE);
                findViewById(R.id.fullVumeter).setVisibility(View.VISIBLE);
            }
        });

        // setUpPlayerControls may later replace this with the lyrics view's text scale.
        if (isLargeScreen()) {
            this.fontScale = 2.0F;
        }
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.linearLayout0);
        if (rootLayout != null) {
            try {
                // The layout tag 'tablet', in any case, marks the tablet layout; a missing tag
                // leaves isTablet false.
                if (rootLayout.getTag() != null) {
                    this.isTablet = "tablet".equalsIgnoreCase(rootLayout.getTag().toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
        final TextView cameraYoutubeButton = (TextView) findViewById(R.id.buttonCameraYoutube);
        cameraYoutubeButton.setTypeface(AppSettings.iconTypeface);

        cameraRecorder = CameraRecorder.getInstance(this);
        // When the camera is ready the themes category is hidden and effects is selected; the
        // filter list is rebuilt only if an adapter already exists.
        CameraRecorder.setCameraReadyListener(new CameraReadyListener() {
            public void onCameraReady() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        findViewById(R.id.rootAnimLayoutThemes).setVisibility(View.GONE);
                        selectedFilter = 3;
                        CameraRecorder.getInstance(PlayerActivityFilter.this).refreshFilters();
                        if (filtersAdapter != null) {
                            refreshFilterList();
                        }
                    }
                });
            }
        });
        // Each recorder update rebuilds the filter list on the UI thread.
        cameraRecorder.init((RelativeLayout) findViewById(R.id.layoutCameraViewYoutube), cameraYoutubeButton, new RecorderListener() {
            public void onUpdate() {
                if (filtersList != null) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            refreshFilterList();
                        }
                    });
                }
            }
        });

        Button button = (Button) findViewById(R.id.buttonRecord);
        // setAlpha exists from API 11; the record button starts half transparent.
        if (Integer.valueOf(Build.VERSION.SDK).intValue() > 10) button.setAlpha(0.5F);
        LoadingDialog loadingDialog = new LoadingDialog(this, R.string.loading);
        this.loadingDialog = loadingDialog;
        if (!isFinishing()) loadingDialog.show();
        // Song data loads on a worker thread behind the loading dialog just shown.
        new Thread(new SongInfoLoadTask(this)).start();

        this.vuMeter = new VuMeter(this);

        // AppSettings.playerOpenCount counts openings across screens; with adInterval N an ad is
        // due when the count is a multiple of N, e.g. N = 3 on openings 3, 6, 9. N below 1 is
        // raised to 1, an ad at every opening, which also keeps the modulo from dividing by zero.
        AppSettings.playerOpenCount += 1;

        int N = AppSettings.adInterval;
        if (N <= 1) N = 1;
        // show an interstitial every N player openings for non-VIP users
        if (!"VIP".equalsIgnoreCase(AppSettings.userType) && AppSettings.playerOpenCount % N == 0) {
            // The record button is hidden while a loaded interstitial shows; closing it restores
            // the button and requests the next ad. An ad not yet loaded is skipped for this
            // opening.
            try {
                if (InterstitialManager.getInstance().interstitial.isLoaded()) {
                    button.setVisibility(View.GONE);
                    InterstitialManager.getInstance().interstitial.show();
                    InterstitialManager.getInstance().interstitial.setAdListener(new AdListener() {
                        public void onAdClosed() {
                            ((Button)findViewById(R.id.buttonRecord)).setVisibility(View.VISIBLE);
                            InterstitialManager.getInstance().loadInterstitial();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Builds the list of the selected category anew; a pick is applied by the adapter itself.
     */
    public final void refreshFilterList() {
        // A new adapter is made on each call and set on filtersList, so onCreate must have bound
        // the list first.
        filtersAdapter = new FiltersAdapter(selectedFilter, this, new FragmentFiltersList.SelectionListener() {
            public void onFrameSelected(int frameId) {
            }

            public void onEffectSelected(int effectId) {
            }
        });
        filtersList.setAdapter(filtersAdapter);
    }

    /**
     * Returns a 100x100 bitmap filled with one color: the blank bitmap is copied as mutable (copy
     * with true) and the Canvas paints a full rectangle on the copy.
     */
    private static Bitmap createColorBitmap(int color) {
        Bitmap srcBmp = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Bitmap dstBmp = srcBmp.copy(srcBmp.getConfig(), true);
        Canvas cans = new Canvas(dstBmp);

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        Rect rect = new Rect(0, 0, 100, 100);
        cans.drawRect(rect, paint);

        return dstBmp;
    }

    /**
     * Halts what runs while visible: the VU meter, audio, the YouTube page, pending countdown
     * steps, the headset receiver and any open dialog. The countdown stops where it is, since its
     * callbacks are removed.
     */
    public void onPause() {
        super.onPause();
        Log.e("state", "pause");
        this.vuMeter.stop();
        if ((this.audioPlayer != null) && (this.audioPlayer.isPlaying())) this.audioPlayer.pause();
        if (this.webView != null) this.webView.loadUrl("javascript:pauseVideo();");
        if (this.countdownHandler != null) this.countdownHandler.removeCallbacks(countdownRunnable);
        if (this.headsetReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; the field is nulled only on success.
                unregisterReceiver(this.headsetReceiver);
                this.headsetReceiver = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
        if (this.dialog != null ) this.dialog.dismiss();
        if (this.stopDialog != null ) this.stopDialog.dismiss();
    }

    /**
     * While the camera records, asks before stopping: yes sets songEnded and, for YouTube songs,
     * calls endTake at once; for lyric songs only the flag is set here. With no recording the
     * activity finishes unless a countdown is running, and any exception finishes it.
     */
    public void onBackPressed() {
        try {
            if (cameraRecorder.isRecording()) {
                this.stopDialog = new Dialog(this.activity);
                this.stopDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                this.stopDialog.setContentView(R.layout.alertyesno);
                TextView titleView = (TextView) this.stopDialog.findViewById(R.id.alerttitle);
                titleView.setText(this.activity.getString(R.string.singRecord));
                TextView messageView = (TextView) this.stopDialog.findViewById(R.id.alerttext);
                messageView.setText(this.activity.getString(R.string.stoprecord));
                LinearLayout yesButton = (LinearLayout) this.stopDialog.findViewById(R.id.layoutYES);
                this.stopDialog.findViewById(R.id.icnYES);
                yesButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        PlayerActivityFilter.this.stopDialog.dismiss();
                        songEnded = true;
                        if (isYoutube) {
                            endTake(PlayerActivityFilter.this);
                        }
                    }
                });
                LinearLayout noButton = (LinearLayout) this.stopDialog.findViewById(R.id.layoutNO);
                this.stopDialog.findViewById(R.id.icnNO);
                noButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        PlayerActivityFilter.this.stopDialog.dismiss();
                    }
                });
                if (!this.activity.isFinishing()) this.stopDialog.show();
            } else {
                if (!countingDown) finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            finish();
        }
    }

    /**
     * Copies path to the fixed file rkmedia/rktmptempaudio.lrc, XORing each byte of the first
     * 1024-byte buffer with a constant and passing later reads through unchanged. Example: a
     * 2500-byte file read in full blocks gives 1024 transformed bytes, then 1024 and 452 copied
     * bytes.
     */
    static void decodeAudioFile(String path) throws IOException {
        InputStream input = new FileInputStream(path);
        OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp" + "temp" + "audio.lrc");
        int read;
        byte[] buffer = new byte[1024];
        boolean firstBlock = true;
        while ((read = input.read(buffer)) != -1) {
            // only the first block of the file is XOR-obfuscated
            if (firstBlock) {
                // The XOR runs over the whole buffer, but only the read count is written, so a
                // file shorter than 1024 bytes gives output of its own length.
                for (int i = 0; i < buffer.length; i++) {
                    buffer[i] = ((byte)(buffer[i] ^ 0xA8));
                }
                firstBlock = false;
            }
            output.write(buffer, 0, read);
        }
        output.flush();
        output.close();
        input.close();
    }

    /**
     * Reads the lyrics from a file or a URL and keeps only the lines with a nonzero start or end
     * time. Each line gets the current length of lyricsText as its offset, so the offsets index
     * into the joined text. On a read failure content stays empty and no lines are added.
     */
    private void loadLyrics(String path, boolean isLocal) {
        // Content stays empty when the file or URL can't be read, which yields one empty line and
        // no lyric lines.
        String content = "";
        if (isLocal) {//local
            try {
                FileInputStream fis = new FileInputStream(path);
                content = RedKaraokeWebService.readStream(fis);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        } else {
            URLConnection ucon;
            try {
                ucon = new URL(path).openConnection();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                ucon = null;
            } catch (IOException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                ucon = null;
            }

            try {
                InputStream is = ucon.getInputStream();
                content = RedKaraokeWebService.readStream(is);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
        // Lines whose parsed start and end are both 0 are dropped. Example: if the first two kept
        // lines have text 'Hello ' and 'world', they get offsets 0 and 6 and lyricsText becomes
        // 'Hello world'.
        String[] lines = content.split("\n");
        double lineCount = lines.length;
        // lyricLines is replaced on each call, while lyricsText only grows, so offsets start at
        // its current length.
        this.lyricLines = new Vector<>();
        for (int i = 0; i < lineCount; i++) {
            LyricLine line = new LyricLine(lines[i], this.lyricsText.length());
            if ((line.startTime != 0L) || (line.endTime != 0L)) {
                this.lyricsText = (this.lyricsText + line.text);
                this.lyricLines.add(line);
            }
        }
    }

    // cuts the text after a limited number of "<!--JB-->" markers
    static String trimJbMarkers(String text) {
        // Counting starts at 1 for the marker known to exist, and the search resumes from index 2;
        // each marker found there adds one. After six such markers (count 7) the text is cut just
        // past the sixth; with five or fewer found it is returned whole. Example: seven markers
        // all past index 1 keep text through the sixth; exactly six still drop what follows the
        // sixth.
        if (text.indexOf("<!--JB-->") != -1) {
            int count = 1;
            int lastIndex = 1;
            boolean reachedEnd;
            while (true) {
                if (count > 6) {
                    reachedEnd = false;
                    break;
                }
                int index = text.indexOf("<!--JB-->", lastIndex + 1);
                if (index == -1) {
                    reachedEnd = true;
                    break;
                }
                count++;
                lastIndex = index;
            }
            if (!reachedEnd) {
                // 9 is the length of '<!--JB-->', so the cut keeps the marker itself.
                text = text.substring(0, lastIndex + 9);
            }
            return text;
        }
        return text;
    }

    /**
     * Downloads url into destPath with an HTTP GET. It first makes sure the rkmedia directory
     * exists (the parent of rkmedia/rktmp), whatever destPath is. An empty response entity leaves
     * an empty file; any failure is logged and rethrown as IOException.
     */
    public static void downloadFile(String url, String destPath) throws IOException {
        try {
            Log.e("timedown1", String.valueOf(System.currentTimeMillis()));
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp").getParentFile();
            if ((!dir.exists()) && (!dir.mkdirs())) {
                AppLog.info("startRecording", "FILE CANNOT BE CREATED");
                throw new IOException("Path to file could not be created.");
            }
            HttpEntity entity = new DefaultHttpClient().execute(new HttpGet(url)).getEntity();
            FileOutputStream output = new FileOutputStream(destPath);
            if (entity != null) {
                entity.writeTo(output);
            }
            Log.e("timedown2", String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            throw new IOException(e);
        }
    }

    /**
     * Builds the page hosting the YouTube player with its JS API on and no controls. The script
     * pauses and rewinds on the first PLAYING event and reports 'stateCounter' once, reports
     * 'statePlaying' on later ones and 'ended' at the end, all through
     * Android.onPlayerStateChangePlus. Java calls pauseVideo, stopVideo and resumeVideo through
     * javascript: URLs; resumeVideo starts playback after a one-second delay. videoId goes into
     * the URL as given.
     */
    public static String buildYoutubeHtml(String videoId) {
        return "<body bgcolor=#38474e><iframe class=\"youtube-player\" style=\"position:fixed;top:0;right:0;border: 0; width: 100%; height: 100%\" id=\"ytplayer\" type=\"text/html\" src=\"https://www.youtube.com/embed/"
                + videoId
                + "?enablejsapi=1&controls=0&vq=medium&showinfo=0&iv_load_policy=3&rel=0&modestbranding=1&playsinline=1\" frameborder=\"0\">\n</iframe>\n<script src=\"https://www.youtube.com/player_api\"></script>\n<script type=\"text/javascript\">\nvar player;var preloading=true;var inpause=false;function onPlayerReady(event) {\n\tplayer.playVideo();\n   inpause=false;\tAndroid.onPlayerReady('onPlayerReady');\n}\nfunction stopVideo() {\n\tplayer.pauseVideo();}\n\nfunction playVideo() {\n\tplayer.playVideo();   inpause=false;}\n\nfunction pauseVideo() {\n\tplayer.pauseVideo(); inpause=true;}\n\nfunction resumeVideo() {\n\tsetTimeout(function(){player.playVideo();},1000); inpause=false;}\n\nfunction onPlayerStateChange(event) {\nvar state = '';switch(event.data) {    case YT.PlayerState.ENDED:        state = 'ended';Android.onPlayerStateChangePlus(state);        break;    case YT.PlayerState.PLAYING:        if (preloading){             player.pauseVideo();             player.seekTo(0,true);             preloading=false;\tAndroid.onPlayerStateChangePlus('stateCounter');\n        }else{\tAndroid.onPlayerStateChangePlus('statePlaying');}\n \t\t break;    case YT.PlayerState.PAUSED:        state = 'paused';        break;    case YT.PlayerState.BUFFERING:        state = 'buffering';        break;    case YT.PlayerState.CUED:        state = 'cued';        break;    default:        state = 'unstarted';        break;};\t\n}\n//setup player and event listeners\nfunction onYouTubePlayerAPIReady() {\n\t//alert('In onYouTubePlayerAPIReady');\n\tplayer = new YT.Player('ytplayer', {\n\t\tevents: {\n\t\t\t'onReady': onPlayerReady,\n\t\t\t'onStateChange': onPlayerStateChange\n\t\t}\n\t});\n}\n\n</script>\n</body>\n";
    }

    /**
     * Registers the headset receiver before super.onResume, restarts the VU meter and puts the
     * screen back into its pre-recording look: instructions shown, player and REC indicator
     * hidden.
     */
    public void onResume() {
        Log.e("state", "resume");

        if (this.headsetReceiver == null) {
            IntentFilter headsetFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
            this.headsetReceiver = new headphoneReceiver();
            registerReceiver(this.headsetReceiver, headsetFilter);
        }
        super.onResume();
        this.vuMeter.start(this);
        TextView closeVumeterText = (TextView) this.activity.findViewById(R.id.closevumetertext);
        closeVumeterText.setTypeface(AppSettings.iconTypeface);
        closeVumeterText.setText("\uf1d1");
        this.activity.findViewById(R.id.closevumeter).setVisibility(View.GONE);
        this.activity.findViewById(R.id.linearLayoutPlayer).setVisibility(View.GONE);
        this.activity.findViewById(R.id.linearLayoutInstrus).setVisibility(View.VISIBLE);
        TextView portraitIcon = (TextView) this.activity.findViewById(R.id.icnPortrait);
        portraitIcon.setTypeface(AppSettings.iconTypeface);
        portraitIcon.setText("\uf3bd");
        TextView cameraIcon = (TextView) this.activity.findViewById(R.id.icnCam);
        cameraIcon.setTypeface(AppSettings.iconTypeface);
        cameraIcon.setText("\uf3bd");
        TextView volumeIcon = (TextView) this.activity.findViewById(R.id.icnVolume1);
        volumeIcon.setTypeface(AppSettings.iconTypeface);
        volumeIcon.setText("\uf46d");
        TextView recordIcon = (TextView) this.activity.findViewById(R.id.icnRecord);
        recordIcon.setTypeface(AppSettings.iconTypeface);
        recordIcon.setText("\uf3b2");
        TextView recIcon = (TextView) this.activity.findViewById(R.id.icnRec);
        recIcon.setTypeface(AppSettings.iconTypeface);
        recIcon.setText("\uf1c6");
        recIcon.setVisibility(View.GONE);
        this.activity.findViewById(R.id.txtRec).setVisibility(View.GONE);
    }

    /**
     * Tears down in order: the dialog, the web view, any pending click reset, then the camera
     * filters and recorder; exceptions from the camera teardown are ignored.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.loadingDialog != null) this.loadingDialog.dismiss();
        // Destroying the web view also ends the page and its player.
        if (this.webView != null) this.webView.destroy();

        if (clickHandler != null && resetClickRunnable != null) clickHandler.removeCallbacks(resetClickRunnable);

        try {
            cameraRecorder.clearFilters();
            cameraRecorder.release();
        } catch (Exception e) {}
    }

    protected void onStart() {
        super.onStart();
    }

    /**
     * Dismisses the loading dialog and stops the VU meter; a failure while stopping the meter is
     * logged and does not stop the teardown.
     */
    public void onStop() {
        super.onStop();
        if (this.loadingDialog != null) this.loadingDialog.dismiss();
        try {
            this.vuMeter.stop();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        Log.e("state", "stop");
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager audioService;
        try {
            SeekBar volumeBar = (SeekBar) findViewById(R.id.volumeBar);
            audioService = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            // The bar is set one step off the current volume, ahead of the system change.
            if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && (volumeBar != null)) volumeBar.setProgress(audioService.getStreamVolume(AudioManager.STREAM_MUSIC) - 1);
            if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && (volumeBar != null)) volumeBar.setProgress(audioService.getStreamVolume(AudioManager.STREAM_MUSIC) + 1);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        // The superclass result is returned, so the system still changes the volume; e.g. at
        // volume 7 a volume-down key sets the bar to 6 first.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posted by countdownRunnable five seconds after 'sing' appears and removed in onDestroy; it
     * reattaches recordClickListener to the record button.
     */
    Runnable  resetClickRunnable = new Runnable() {
        public void run() {
            if (recordButton != null) {
                recordButton.setOnClickListener(recordClickListener);
            }
        }
    };

    /**
     * Callback type passed to CameraRecorder.setCameraReadyListener in onCreate.
     */
    public interface CameraReadyListener {
        void onCameraReady();
    }

    /**
     * Moves a full-screen video into the activity's own container. onShowCustomView acts only when
     * the view is a FrameLayout whose focused child is a VideoView: it keeps the callback, drops
     * the media controls, adds the frame as the container's first child at full size and starts
     * it.
     */
    public final class VideoChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            if ((view instanceof FrameLayout)) {
                FrameLayout frame = (FrameLayout) view;
                if ((frame.getFocusedChild() instanceof VideoView)) {
                    Log.e("view", "VideoView");
                    PlayerActivityFilter.this.customViewCallback = callback;
                    VideoView video = (VideoView) frame.getFocusedChild();
                    video.setMediaController(null);
                    RelativeLayout videoContainer = (RelativeLayout) PlayerActivityFilter.this.findViewById(R.id.videoView);
                    videoContainer.setVisibility(View.VISIBLE);
                    videoContainer.addView(frame, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                    video.start();
                }
            }
        }

        /**
         * Stops the player on completion; any exception from stop is ignored.
         */
        public final void onCompletion(MediaPlayer player) {
            try {
                player.stop();
            } catch (Exception ignored) {}
        }

        /**
         * Returning true tells MediaPlayer the error is handled, so the completion listener is not
         * called for it.
         */
        public final boolean onError(MediaPlayer player, int what, int extra) {
            return true;
        }

        /**
         * Falls back to an empty View when the default progress view is null.
         */
        public final View getVideoLoadingProgressView() {
            return super.getVideoLoadingProgressView() == null ? new View(PlayerActivityFilter.this) : super.getVideoLoadingProgressView();
        }
    }

    final class PassThroughWebViewClient extends WebViewClient {
        PassThroughWebViewClient() {
        }

        /**
         * Returning false lets the WebView load every URL itself instead of handing it to another
         * app.
         */
        public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
            return false;
        }
    }

    public class headphoneReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // The headset-plug broadcast's 'state' extra is 1 when plugged and 0 when unplugged; a
            // missing extra gives -1, which counts as unplugged.
            int state = intent.getIntExtra("state", -1);
            PlayerActivityFilter.this.headsetPlugged = (state > 0);
            AppLog.info("changeHeadset", String.valueOf(PlayerActivityFilter.this.headsetPlugged));
        }
    }

    /**
     * Methods for the page built by buildYoutubeHtml to call. WebView calls JavaScript interface
     * methods on a background thread, so every UI change here goes through runOnUiThread.
     */
    public class RedditTVHDJavascriptInterface {
        Context context;

        RedditTVHDJavascriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void onPlayerReady(String message) {}

        @JavascriptInterface
        public void onPlayerStateChangePlus(String state) {
            // 'ended': the page is stopped and hidden, songEnded is set, and a YouTube take is
            // finished with endTake on the UI thread.
            if (state.equalsIgnoreCase("ended")) {
                PlayerActivityFilter.this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                        webView.loadUrl("javascript:stopVideo();");
                        webView.setVisibility(View.GONE);
                    }
                });
                PlayerActivityFilter.this.songEnded = true;
                if (PlayerActivityFilter.this.isYoutube) {
                    PlayerActivityFilter.this.activity.runOnUiThread(new Runnable() {
                        public void run() {
                            endTake(PlayerActivityFilter.this);
                        }
                    });
                }
            }

            // 'stateCounter', sent once after the page preloads and rewinds, starts the countdown
            // at 4 with no delay and closes the buffering dialog.
            if (state.equalsIgnoreCase("stateCounter")) {
                countingDown = true;
                PlayerActivityFilter.this.countdown = 4;
                PlayerActivityFilter.this.countdownHandler.postDelayed(PlayerActivityFilter.this.countdownRunnable, 0L);
                if (PlayerActivityFilter.this.loadingDialog != null) PlayerActivityFilter.this.loadingDialog.dismiss();
            }

            // 'statePlaying' starts camera recording only the first time; recordingStarted is set
            // even when starting failed, so it is not tried again.
            boolean started = state.equalsIgnoreCase("statePlaying");
            try {
                if ((started) && (!recordingStarted)) {
                    if (playStartTime == 0L) playStartTime = System.currentTimeMillis();
                    try {
                        started = CameraRecorder.getInstance(PlayerActivityFilter.this).toggleRecording();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        started = false;
                    }
                    // On failure the user may go on without recording (OK shows the VU meter on
                    // phones) or cancel, which finishes the activity.
                    if (!started) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                                alertDialog.setTitle(activity.getString(R.string.recordingerror));
                                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        if (!isTablet) vuMeter.show();
                                    }
                                });
                                alertDialog.setButton2(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        PlayerActivityFilter.this.finish();
                                    }
                                });
                                if (!activity.isFinishing()) alertDialog.show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (!isTablet) {
                                    vuMeter.show();
                                }
                            }
                        });
                    }
                    markRecordingStarted(PlayerActivityFilter.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

        @JavascriptInterface
        public void onTime(String time) {
            Float.parseFloat(time);
        }
    }

    /**
     * Counts down on countdownHandler: each run lowers countdown and, while it is 0 or more,
     * reposts itself one second later and shows the step, with 'sing' at 0. At -1 it clears
     * countingDown, shows the web view, hides the cover, counter and overlay, and resumes the
     * video. From 4 that gives steps at 0, 1, 2 and 3 seconds and the resume at 4 seconds.
     */
    private Runnable  countdownRunnable = new Runnable() {
        public void run() {
            countdown -= 1;
            if (countdown >= 0) {
                // No further step is scheduled once the activity is finishing.
                if (!activity.isFinishing()) countdownHandler.postDelayed(countdownRunnable, 1000L);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Animation anim_scale = AnimationUtils.loadAnimation(activity, R.anim.counter);
                        counterView.startAnimation(anim_scale);
                        if (countdown == 0) {
                            // The record button's listener is restored five seconds after 'sing'
                            // appears.
                            clickHandler.postDelayed(resetClickRunnable, 5000);
                            counterView.setText(activity.getString(R.string.sing));
                        } else counterView.setText(String.valueOf(countdown));
                        counterView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                countingDown = false;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        webView.setVisibility(View.VISIBLE);
                        ((RelativeLayout) activity.findViewById(R.id.capwebview)).setVisibility(View.GONE);
                        counterView.setVisibility(View.GONE);
                        ((LinearLayout) PlayerActivityFilter.this.findViewById(R.id.layoutabovewebview)).setVisibility(View.GONE);
                        int orientation = activity.getResources().getConfiguration().orientation;
                        // resumeVideo in the page waits one more second before it plays.
                        webView.loadUrl("javascript:resumeVideo();");

                    }

                });
            }
        }
    };

}
