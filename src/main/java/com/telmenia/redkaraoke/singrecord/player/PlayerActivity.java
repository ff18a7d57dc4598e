/*
 * Runs one karaoke sing-and-record session, from reading the song and mode in the launching intent
 * to handing the finished take to EditRecordingActivity. onCreate reads the intent extras and
 * loads the layout, and a background thread then runs initViews, which wires the camera preview,
 * the title and either the lyrics text or the video area. Pressing record loads an embedded
 * YouTube page whose script reports back through RedditTVHDJavascriptInterface. Its first PLAYING
 * event becomes a pause and a countdown, and the next one starts AudioRecorder with the current
 * camera, preview size and rotation. The video ending, a second press, a confirmed back press or
 * onPause all end in finishRecording. Camera state is split across cameraMode, cameraIndex,
 * cameraEnabled and the single camera field, and flags such as playbackEnded, countdownRunning and
 * canRecord are written from the UI thread, worker threads and the JavaScript bridge.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.player.KaraokeInfoLoader;
import com.telmenia.redkaraoke.singrecord.player.KaraokeInfo;
import com.telmenia.redkaraoke.singrecord.edit.EditRecordingActivity;
import com.telmenia.redkaraoke.singrecord.util.ads.InterstitialManager;
import com.telmenia.redkaraoke.singrecord.util.AppSettings;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.redkaraoke.singrecord.util.AudioPlayer;
import com.telmenia.redkaraoke.singrecord.util.AudioRecorder;
import com.telmenia.redkaraoke.singrecord.util.NetworkUtils;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.util.LyricLine;
import com.telmenia.redkaraoke.singrecord.util.AppLog;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;
import com.telmenia.redkaraoke.singrecord.util.UiHelper;
import com.telmenia.redkaraoke.singrecord.util.ActivityUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Implements SurfaceHolder.Callback so the preview surface's lifecycle drives the camera:
 * surfaceCreated opens it and surfaceDestroyed releases it.
 */
public class PlayerActivity extends Activity implements SurfaceHolder.Callback {
    /**
     * Holds this activity so anonymous listeners, runnables and the JavaScript bridge can reach it
     * without a qualified this.
     */
    Activity activity;
    /**
     * onResume registers it when null, and onPause unregisters it and sets it back to null, so
     * null means no receiver is currently registered.
     */
    private headphoneReceiver receiver;

    /**
     * The only camera this activity holds. null means none is open, and openCamera opens a new
     * camera only while it is null; otherwise it just reconnects.
     */
    Camera camera;
    SurfaceView cameraView;
    /**
     * Set in initViews from cameraView. openCamera, the camera toggle and recorder.startRecording
     * all use this same holder.
     */
    SurfaceHolder surfaceHolder = null;
    /**
     * Passed to the recorder and to the edit screen. It also controls shutter-sound muting, and
     * openCamera clears it when a camera fails during recording.
     */
    boolean cameraEnabled = true;

    TextView lyricsView;
    WebView youtubeView;
    VideoView videoView;

    VuMeter vuMeter;

    AudioRecorder recorder;
    /**
     * Set together with playing when the record button starts a take, and cleared by
     * finishRecording. While it is true, the camera toggle ignores presses and openCamera leaves
     * the preview untouched.
     */
    boolean recording = false;
    boolean stopRequested = false;
    /**
     * While true, the record button no longer starts a new take. A press then either stops the
     * recorder or closes the screen.
     */
    boolean playing = false;
    /**
     * When true, the lyrics TextView is hidden in favour of the video area. It also makes
     * finishRecording eligible to register the play.
     */
    boolean youtubeMode = false;
    String karaokeId;

    private String karaokeTitle;
    private String karaokeArtist;

    String lyricsBuffer = "";
    String lyrics = "";
    private int syncOffset = 0;

    /**
     * Nothing in loadSongInBackground or loadSongLyrics runs while this is null. When set, its id,
     * lyricsUrl and type choose the lyrics source and the text size.
     */
    KaraokeInfo song;
    /**
     * countdownTask decrements it before each step, and onPlayerStateChangePlus seeds it with 4.
     */
    public int countdown;
    boolean recordedAudio = false;
    /**
     * Set once in onCreate. 0 locks the camera off in initViews, 1 means the toggle can only reach
     * the back camera, and more than 1 enables the front camera.
     */
    private int cameraCount = 0;

    public TextView countdownView;

    String lyricsHtml = "";
    String tempLyrics = "";

    String pendingUrl = "";

    /**
     * Returning false from shouldOverrideUrlLoading makes the WebView load every navigation
     * itself, so the player page never hands links to another app.
     */
    final class PageClient extends WebViewClient {

        PageClient() {
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

    boolean headphoneConnected = false;

    public class headphoneReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            // ACTION_HEADSET_PLUG broadcasts carry "state". -1 stands in when the extra is
            // missing, which counts as disconnected.
            int state = intent.getIntExtra("state", -1);

            headphoneConnected = (state > 0);

            AppLog.info("changeHeadset", String.valueOf(headphoneConnected));
        }

    }

    /**
     * The lyrics text size is fontSize * fontScale, for example 23 * 1.2 = 27.6 by default, or 23
     * * 2.0 = 46 on a large screen.
     */
    private float fontSize = 23;
    private float fontScale = 1.2f;
    /**
     * Not read anywhere in the code shown; the lyrics and recording paths are written out as
     * literals instead.
     */
    String tempAudioName = "tempaudio.mp4";

    boolean singAlong = false;

    AudioPlayer audioPlayer;
    AudioManager audioManager;

    boolean isTablet;

    private boolean initialized = false;

    /**
     * Plain int constants rather than an enum. The camera button cycles them as FRONT to BACK to
     * OFF, and OFF goes back to FRONT or BACK depending on cameraCount.
     */
    private static final class CameraMode {
        public static final int CAMERA_OFF = 1;
        public static final int CAMERA_BACK = 2;
        public static final int CAMERA_FRONT = 3;
        private static final int[] MODES = {CAMERA_OFF, CAMERA_BACK, CAMERA_FRONT};

        protected CameraMode() {
        }
    }

    /**
     * The mode the next openCamera and the toggle act on. cameraIndex and cameraEnabled are set
     * alongside it in every branch that changes it.
     */
    private int cameraMode;
    /**
     * 0 is the back camera and 1 the front camera, matching the ids openCamera passes to
     * Camera.open. It is handed to the recorder when recording starts.
     */
    int cameraIndex = 0;
    /**
     * The rotation in degrees that setCameraRotation works out for the recording, which may differ
     * by 180 from the preview orientation. finishRecording copies it into AppSettings.
     */
    public int cameraRotation = 0;

    /**
     * One dialog slot reused for the loading, buffering and finishing phases. Each phase
     * overwrites the reference, and the lifecycle methods dismiss whichever dialog is current.
     */
    LoadingDialog loadingDialog = null;

    /**
     * Prefix, suffix and colour-switch markup for highlighted lyrics. The record handler rewrites
     * htmlPrefix and htmlColorSpan for the "tcms" flavour.
     */
    String htmlPrefix = "<html><body BGCOLOR='#000000' TEXT='#3e5157'><p align=center><font color=#ff0045><b>";
    String htmlSuffix = "</b></p></font></body></html>";
    String htmlColorSpan = "</font><font  color=#3e5157>";

    /**
     * Set by the lyrics worker thread after loadSongLyrics returns.
     */
    boolean trackReady = false;

    boolean ended = false;
    int previewWidth;
    int previewHeight;

    WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * Filled from the "fileDueto" extra. If reading the extras fails, the exception is logged and
     * it stays at its default.
     */
    public String duetFile = "";
    public boolean isDuet = false;
    public String duetId = "";

    /**
     * Created during field initialisation, so it is bound to the looper of the thread that builds
     * the activity, the main thread. countdownTask therefore runs there even when it is posted
     * from the JavaScript bridge.
     */
    private Handler handler = new Handler();
    /**
     * Lower bounds used by openCamera when it searches for the smallest supported preview size.
     */
    private int minPreviewWidth = 320;
    private int minPreviewHeight = 240;

    /**
     * Set from the first "statePlaying" callback only while it is still 0, and compared with
     * playEndTime in finishRecording.
     */
    long playStartTime = 0l;
    private long playEndTime = 0l;

    /**
     * Works out the physical screen diagonal in inches from pixels and dpi. For example, 1280x800
     * at 160 dpi is 8 x 5 inches, about 9.4 inches, so it returns true. 1080x1920 at 440 dpi is
     * about 2.45 x 4.36 inches, about 5.0, so it returns false. Any exception also yields false.
     */
    private boolean isLargeScreen() {
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float width = dm.widthPixels / dm.xdpi;
            float height = dm.heightPixels / dm.ydpi;
            double diagonal = Math.sqrt((width * width) + (height * height));

            if (diagonal >= 6) {
                return true;
            } else {
                return false;
            }
        } catch (Throwable t) {
        }
        return false;
    }

    /**
     * Starts from the "iTypeUploading" extra and becomes 1 if the open-duet switch is on when
     * recording starts. The values 2 and 3, together with isDuet, turn the camera off and choose
     * registerDuetPlay. The final value is passed to the edit screen.
     */
    int uploadType = 0;
    /**
     * Ensures recorder.startRecording runs at most once per activity instance. It is set after the
     * first "statePlaying" whether or not the start succeeded, and reset only in onCreate.
     */
    private boolean playbackEnded;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake for the whole session, since singing and recording go on without
        // any touch input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        activity = this;
        // Cleared here so that finishRecording's wait loop, which polls this flag, starts from a
        // known state for this screen.
        AppSettings.isProcessing = false;
        playbackEnded = false;

        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Assumes the launching intent carries extras; a missing bundle would throw here, before
        // any of the guarded blocks below.
        karaokeId = this.getIntent().getExtras().getString("KaraokeID");
        karaokeTitle = this.getIntent().getExtras().getString("KaraokeTitle");
        karaokeArtist = this.getIntent().getExtras().getString("KaraokeArtist");
        youtubeMode = this.getIntent().getExtras().getBoolean("KaraokeYoutube");

        //singalong
        try {

            // A sing-along session always uses the video player, so it forces youtubeMode on even
            // when "KaraokeYoutube" was false.
            singAlong = this.getIntent().getExtras().getBoolean("isSingAlong");
            if (singAlong) {
                youtubeMode = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        try {
            // Only the duetType strings "3" and "4" count as a duet. A missing extra gives null,
            // and equals on the literal then returns false rather than throwing.
            isDuet = (("3".equals(this.getIntent().getExtras().getString("duetType"))) || ("4".equals(this.getIntent().getExtras().getString("duetType"))));
            duetId = this.getIntent().getExtras().getString("idDueto");
            duetFile = this.getIntent().getExtras().getString("fileDueto");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        uploadType = this.getIntent().getExtras().getInt("iTypeUploading");
        // These values are copied into static AppSettings fields so that other screens can read
        // the session's mode without the intent.
        AppSettings.isSingAlong = singAlong;
        AppSettings.duetId = duetId;
        AppSettings.isDuet = isDuet;


        UiHelper.setFullScreen(this, true);
        this.setContentView(R.layout.player_start);

        findViewById(R.id.fullVumeter).setVisibility(View.VISIBLE);

        // On a diagonal of 6 inches or more, the lyrics scale rises from 1.2 to 2.0. initViews may
        // later override this from the layout's text scale.
        if (isLargeScreen()) {
            fontScale = 2.0f;
        }

        RelativeLayout l0 = (RelativeLayout) findViewById(R.id.linearLayout0);
        if (l0 != null) {
            try {
                // The layout resource can tag its root with "tablet" in a tablet-specific variant.
                // That tag turns off the draggable camera and the VU meter start, and changes the
                // background while recording.
                if (l0.getTag() != null) {
                    String d = l0.getTag().toString();
                    isTablet = "tablet".equalsIgnoreCase(d.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

        TextView buttonCameraYoutube = (TextView) findViewById(R.id.buttonCameraYoutube);
        buttonCameraYoutube.setTypeface(AppSettings.iconFont);

        // Build.VERSION.SDK is the API level as a string. Camera.getNumberOfCameras exists only
        // from API 9, so older devices are treated as having exactly one camera.
        if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > 8) {
            cameraCount = Camera.getNumberOfCameras();
        } else {
            cameraCount = 1;
        }

        // With two or more cameras the session starts on the front camera (index 1); otherwise it
        // starts on the back camera (index 0).
        if (cameraCount > 1) {
            cameraMode = CameraMode.CAMERA_FRONT;
            cameraIndex = 1;
            cameraEnabled = true;

            buttonCameraYoutube.setText("\uf3bd");
            buttonCameraYoutube.setTextColor(getResources().getColor(R.color.white));
        } else {
            cameraMode = CameraMode.CAMERA_BACK;
            cameraIndex = 0;
            cameraEnabled = true;

            buttonCameraYoutube.setText("\uf3c2");
            buttonCameraYoutube.setTextColor(getResources().getColor(R.color.white));
        }

        Button buttonRecord = (Button) findViewById(R.id.buttonRecord);

        // View.setAlpha needs API 11; on older levels the button keeps full opacity.
        if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() > 10) {
            buttonRecord.setAlpha(0.5f);
        }

        loadingDialog = new LoadingDialog(this, R.string.loading);
        if (!this.isFinishing()) {
            loadingDialog.show();
        }
        // Runs the song loading off the UI thread, then returns to the UI thread for initViews and
        // to dismiss the loading dialog. This means the views are wired only after onResume has
        // already run.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                loadSongInBackground();
                // loadSongInBackground only starts another thread, so recording is enabled at this
                // point without waiting for the lyrics to finish loading.
                canRecord = true;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            initViews();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        });
        t.start();

        vuMeter = new VuMeter(this);

        AppSettings.playerOpenCount++;
        // Shows an interstitial on every adInterval-th player opening for non-VIP users. With
        // adInterval 3, the 3rd, 6th and 9th openings qualify. A value of 0 or 1 becomes a period
        // of 1, so every opening qualifies, which also avoids a modulo by zero.
        int currentPeriod = (AppSettings.adInterval > 1) ? AppSettings.adInterval : 1;
        if (!"VIP".equalsIgnoreCase(AppSettings.userType) && (AppSettings.playerOpenCount % currentPeriod) == 0) {
            try {
                // Only an ad that has already loaded is shown, and nothing is requested here. The
                // record button stays hidden until onAdClosed restores it and preloads the next
                // interstitial.
                if (InterstitialManager.getInstance().interstitial.isLoaded()) {
                    buttonRecord.setVisibility(View.GONE);
                    InterstitialManager.getInstance().interstitial.show();
                    InterstitialManager.getInstance().interstitial.setAdListener(new AdListener() {
                        public void onAdClosed() {
                            findViewById(R.id.buttonRecord).setVisibility(View.VISIBLE);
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
     * Starts a second thread to load the lyrics and then mark trackReady. Nothing happens while
     * song is null.
     */
    private void loadSongInBackground() {
        if (song != null) {
            try {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        loadSongLyrics();
                        trackReady = true;
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    // Prefers the local encrypted .abl lyrics file when present, otherwise the song's lyrics URL
    void loadSongLyrics() {
        // The lyrics are loaded only while lyricsHtml is empty, because loadLyrics appends to it
        // and a second load would duplicate the text.
        if (lyricsHtml.length() <= 0) {
            String url = song.lyricsUrl;
            boolean local = false;
            // The local file is stored as /rkmedia/rktmp followed by the song id and ".abl" under
            // external storage. It is decoded into the fixed rktmptempaudio.lrc file, which is
            // overwritten on every load.
            if (new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp" + song.id
                    + ".abl").exists()) {
                try {
                    copyXorFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp" + song.id
                            + ".abl");
                    local = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
                url = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmptempaudio.lrc";
            }
            loadLyrics(url, local);
        }
    }

    /**
     * Called on the UI thread after loading and again from onConfigurationChanged. Each call looks
     * up the views again, replaces their listeners, reattaches the surface callback, calls
     * openCamera and redraws the lyrics, so it has to tolerate being repeated.
     */
    final void initViews() {
        final TextView buttonCameraYoutube = (TextView) findViewById(R.id.buttonCameraYoutube);
        buttonCameraYoutube.setTypeface(AppSettings.iconFont);

        youtubeView = (WebView) findViewById(R.id.wvYoutube);
        lyricsView = (TextView) findViewById(R.id.wvLyrics);
        RelativeLayout cameraLayout = (RelativeLayout) findViewById(R.id.layoutCameraViewYoutube);

        RelativeLayout gradient = (RelativeLayout) findViewById(R.id.gradient);
        gradient.setVisibility(View.GONE);

        // Reset here; the move handler below updates it with the last X + Y sum.
        lastTouchSum = 0;
        // Only phones get the draggable camera overlay. A "tablet" layout keeps the camera where
        // the layout puts it.
        if (!isTablet) {
            cameraLayout.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View view, MotionEvent event) {

                    // X is measured leftward from the right edge of the dragged view's own width,
                    // because the view is positioned by rightMargin and topMargin rather than left
                    // and top.
                    int X = view.getWidth() - (int) event.getRawX();
                    int Y = (int) event.getRawY();
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // On touch-down, the offset between the finger and the current margins
                            // is remembered, so the view moves with the finger instead of jumping
                            // its corner under it.
                            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            dragOffsetX = X - lParams.rightMargin;
                            dragOffsetY = Y - lParams.topMargin;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            int sum = X + Y;
                            // Moves are applied only when the target position is more than 20 px
                            // away from the current one, so slow drags still move the view.
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            int newRight = X - dragOffsetX;
                            int newTop = Y - dragOffsetY;
                            // The threshold is the sum of the horizontal and vertical changes. For
                            // example, margins of (right 100, top 50) with a target of (110, 55)
                            // give 10 + 5 = 15, which is ignored, while a target of (115, 60)
                            // gives 25, so the view moves. Left and bottom are zeroed so they
                            // cannot fight the right and top anchoring.
                            if (Math.abs(layoutParams.rightMargin - newRight) + Math.abs(layoutParams.topMargin - newTop) > 20) { //evita los pequeños movimientos que se activan erroneamente por MOVE
                                layoutParams.rightMargin = newRight;
                                layoutParams.topMargin = newTop;
                                layoutParams.leftMargin = 0;
                                layoutParams.bottomMargin = 0;
                                view.setLayoutParams(layoutParams);
                            }
                            lastTouchSum = sum;
                            break;
                    }
                    return true;
                }
            });
        }

        final Button recordButton = (Button) findViewById(R.id.buttonRecord);
        recordButton.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {


                // With no network, only an error dialog appears and nothing else changes. The
                // dialog is kept in errorDialog so onPause can dismiss it.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            errorDialog = RecordDialogs.showAlertOkDismissable(activity, R.string.internetaccess, R.string.nointernet2);
                        }
                    });

                } else if (!playing && canRecord) {
                    // Start branch: runs only when no take is in progress and the loading thread
                    // has set canRecord. The button then switches to its "Stop" role for the
                    // following presses.
                    recordButton.setText("Stop");
                    ((LinearLayout) findViewById(R.id.linearLayoutPlayer)).setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(R.id.linearLayoutInstrus)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.linearLayoutDuet)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.linearLayoutVarios)).setVisibility(View.GONE);

                    // The open-duet switch is read only at this moment, so toggling it after
                    // recording starts has no effect on uploadType.
                    SwitchCompat switchOpenDuet = (SwitchCompat) findViewById(R.id.toggleOpenDuet);
                    if (switchOpenDuet.isChecked()) {
                        uploadType = 1;
                    }
                    // Publishes the camera choice at the moment recording starts.
                    AppSettings.cameraActive = cameraEnabled;

                    // The live level meter is halted before recording. The JavaScript bridge
                    // starts it again once the recorder has started, except on tablets.
                    vuMeter.reset();
                    vuMeter.stop();

                    if (isTablet && youtubeMode) {
                        RelativeLayout l0 = (RelativeLayout) findViewById(R.id.linearLayout0);
                        l0.setBackgroundColor(Color.argb(255, 0, 0, 0));
                    }

                    try {
                        playing = true;
                        recording = true;
                        // Muting the shutter sound needs API 17 or later. An exception here skips
                        // the rest of the start sequence through the catch below, although playing
                        // and recording are already true.
                        if (Integer.valueOf(Build.VERSION.SDK).intValue() > 17 && cameraEnabled) {
                            camera.enableShutterSound(false);
                        }
                        // The recorder's monitor, started in onResume, is stopped before the
                        // player page loads; the actual recording starts later from the
                        // "statePlaying" callback.
                        recorder.stopMonitor();

                        // Called before any playback so the screen orientation is settled before
                        // the camera rotation is used for the recording.
                        ActivityUtils.applyScreenOrientation(activity);

                        TextView buttonCameraYoutube = (TextView) findViewById(R.id.buttonCameraYoutube);
                        buttonCameraYoutube.setTypeface(AppSettings.iconFont);

                        buttonCameraYoutube.setText("\uf3bd");

                        buttonCameraYoutube.setTextColor(getResources().getColor(R.color.white));

                        // Hiding the camera toggle during the take matches the handler's own guard
                        // on recording, so the camera cannot be switched mid-recording.
                        buttonCameraYoutube.setVisibility(View.GONE);

                        TextView icnRec = (TextView) activity.findViewById(R.id.icnRec);
                        icnRec.setVisibility(View.VISIBLE);

                        TextView txtRec = (TextView) activity.findViewById(R.id.txtRec);
                        txtRec.setVisibility(View.VISIBLE);

                        AlphaAnimation alpha = new AlphaAnimation(0.2F, 1.0F);
                        alpha.setDuration(2000L);
                        alpha.setStartOffset(0L);
                        alpha.setFillAfter(true);
                        alpha.setRepeatCount(Animation.INFINITE);

                        if (!youtubeMode) {

                            // The "tcms" flavour string switches the lyrics font, background,
                            // volume bar and title colours to a light-on-dark theme, and changes
                            // the lyric highlight colours used by htmlPrefix and htmlColorSpan.
                            boolean isTCMS = activity.getString(R.string.whichflavor).equalsIgnoreCase("tcms");
                            if (isTCMS) {
                                lyricsView.setTypeface(AppSettings.tcmsFont);
                                lyricsView.setTextColor(getResources().getColor(R.color.white));

                                RelativeLayout l0 = (RelativeLayout) findViewById(R.id.linearLayout0);
                                l0.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_reg));

                                Button btn = (Button) activity.findViewById(R.id.closeVolume);
                                btn.setTextColor(activity.getResources().getColor(R.color.white));

                                TextView tv = (TextView) activity.findViewById(R.id.textVolume);
                                tv.setTextColor(activity.getResources().getColor(R.color.white));

                                TextView t1 = (TextView) activity.findViewById(R.id.icTitle);
                                t1.setTextColor(activity.getResources().getColor(R.color.white));
                                TextView t2 = (TextView) activity.findViewById(R.id.icTitle2);

                                icnRec.setTextColor(getResources().getColor(R.color.white));
                                txtRec.setTextColor(getResources().getColor(R.color.white));

                                Animation blink = new AlphaAnimation(0.1f, 1.0f);
                                blink.setDuration(1000);
                                blink.setStartOffset(20);
                                blink.setRepeatMode(Animation.REVERSE);
                                blink.setRepeatCount(Animation.INFINITE);
                                txtRec.startAnimation(blink);
                                icnRec.startAnimation(blink);

                                ImageView imgV = (ImageView) findViewById(R.id.icnVolume);
                                imgV.setColorFilter(activity.getResources().getColor(R.color.white));
                                SeekBar sB = (SeekBar) findViewById(R.id.volumeBar);
                                sB.setThumb(activity.getResources().getDrawable(R.drawable.slider_picker_w_tcms));
                                // The current progress is saved and the bar is zeroed before the
                                // progress drawable is replaced with the old bounds. The saved
                                // value is then restored, so the volume setting survives the
                                // restyle.
                                int progress = sB.getProgress();
                                sB.setProgress(0);
                                Drawable progressDrawable = activity.getResources().getDrawable(R.drawable.whitebar);
                                progressDrawable.setBounds(sB.getProgressDrawable().getBounds());
                                sB.setProgressDrawable(progressDrawable);
                                sB.setProgress(progress);

                                t2.setTextColor(0xFFC6C6C6);

                                htmlPrefix = "<html><body BGCOLOR='#000000' TEXT='#3e5157'><p align=center><font color=#fd7600><b>";
                                htmlColorSpan = "</font><font  color=#ffffff>";
                            } else {
                                Animation blink = new AlphaAnimation(0.1f, 1.0f);
                                blink.setDuration(1000);
                                blink.setStartOffset(20);
                                blink.setRepeatMode(Animation.REVERSE);
                                blink.setRepeatCount(Animation.INFINITE);
                                txtRec.startAnimation(blink);
                                icnRec.startAnimation(blink);
                            }
                        }


                        // The buffering dialog stays up until the page reports "stateCounter",
                        // which dismisses it.
                        loadingDialog = new LoadingDialog(activity, R.string.buffering);
                        if (!activity.isFinishing()) {
                            loadingDialog.show();
                        }

                        // The worker thread only posts back to the UI thread, because WebView
                        // settings, clients and loads must be applied on the UI thread.
                        Thread t = new Thread(new Runnable() {

                            @Override
                            public void run() {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The embedded player reports its state back through the "Android" object
                                        youtubeView.getSettings().setJavaScriptEnabled(true);
                                        youtubeView.setWebViewClient(new PageClient());
                                        youtubeView.setWebChromeClient(new FullscreenChromeClient());
                                        // The name "Android" must match the object the page script
                                        // calls, as in Android.onPlayerStateChangePlus in
                                        // buildYoutubeHtml. Renaming either side breaks the whole
                                        // playback-driven recording flow.
                                        youtubeView.addJavascriptInterface(new RedditTVHDJavascriptInterface(activity), "Android");
                                        youtubeView.setBackgroundColor(Color.TRANSPARENT);
                                        // The player page is built in memory around karaokeId and
                                        // loaded with an empty base URL; it is loaded in every
                                        // mode, not only youtubeMode.
                                        youtubeView.loadDataWithBaseURL("", buildYoutubeHtml(karaokeId), "text/html", "UTF-8", "");
                                    }
                                });
                            }
                        });
                        t.start();

                        // The screen name records whether the camera and recording were active
                        // when playback was requested.
                        AnalyticsTracker.trackScreen("[PFX]playing[SFX]?cam=" + (cameraEnabled ? "1" : "0") + "&recording=" + (recording ? "1" : "0"), activity);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }

                } else if (recorder.isRecording) {
                    // A second press while the recorder reports recording stops the take and goes
                    // on to the edit screen through finishRecording.
                    stopRequested = true;
                    finishRecording();
                } else {
                    // Any other state closes the screen: playing with the recorder not yet running
                    // (for example during buffering or the countdown), or canRecord still false.
                    finish();
                }

            }
        });

        countdownView = (TextView) activity.findViewById(R.id.counter);
        // LAYER_TYPE_SOFTWARE needs API 11; the countdown digits are drawn in a software layer
        // while they animate.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            countdownView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        countdownView.setVisibility(View.GONE);

        // The camera is forced off, with a greyed icon and no click listener, when the device has
        // no camera, when uploadType is 2 outside a duet, or when uploadType is 3.
        if ((cameraCount == 0) || ((uploadType == 2) && !isDuet) || (uploadType == 3)) {
            cameraMode = CameraMode.CAMERA_OFF;
            cameraEnabled = false;
            buttonCameraYoutube.setText("\uf173");
            buttonCameraYoutube.setTextColor(getResources().getColor(R.color.darkgrey));
        } else {
            // Every branch of this toggle releases the held camera before changing mode, because
            // openCamera only reconnects an existing camera and would otherwise keep using the old
            // one. With two cameras the cycle is FRONT, then BACK, then OFF, then FRONT again.
            buttonCameraYoutube.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    if (!recording) {
                        if (cameraMode == CameraMode.CAMERA_OFF) {
                            // Coming out of OFF, the next mode depends on the camera count: 0
                            // stays off, 1 goes to the back camera, and 2 or more go to the front
                            // camera.
                            if (cameraCount == 0) {
                                cameraMode = CameraMode.CAMERA_OFF;
                                cameraEnabled = false;
                                cameraView.setVisibility(View.INVISIBLE);
                                if (camera != null) {
                                    camera.stopPreview();
                                    camera.release();
                                    camera = null;
                                }
                                buttonCameraYoutube.setText("\uf173");
                                buttonCameraYoutube.setTextColor(getResources().getColor(R.color.darkgrey));
                            } else if (cameraCount == 1) {
                                cameraMode = CameraMode.CAMERA_BACK;
                                cameraIndex = 0;
                                cameraEnabled = true;
                                cameraView.setVisibility(View.VISIBLE);
                                if (camera != null) {
                                    camera.stopPreview();
                                    camera.release();
                                    camera = null;
                                }
                                buttonCameraYoutube.setText("\uf3c2");
                                buttonCameraYoutube.setTextColor(getResources().getColor(R.color.white));
                                openCamera(surfaceHolder);
                            } else {
                                cameraMode = CameraMode.CAMERA_FRONT;
                                cameraIndex = 1;
                                cameraEnabled = true;
                                cameraView.setVisibility(View.VISIBLE);
                                if (camera != null) {
                                    camera.stopPreview();
                                    camera.release();
                                    camera = null;
                                }
                                buttonCameraYoutube.setText("\uf3bd");
                                openCamera(surfaceHolder);
                                buttonCameraYoutube.setTextColor(getResources().getColor(R.color.white));
                            }
                        } else if (cameraMode == CameraMode.CAMERA_BACK) {
                            cameraMode = CameraMode.CAMERA_OFF;
                            cameraEnabled = false;
                            cameraView.setVisibility(View.INVISIBLE);
                            if (camera != null) {
                                camera.stopPreview();
                                camera.release();
                                camera = null;
                            }
                            buttonCameraYoutube.setText("\uf173");
                            buttonCameraYoutube.setTextColor(getResources().getColor(R.color.darkgrey));
                        } else if (cameraMode == CameraMode.CAMERA_FRONT) {
                            cameraMode = CameraMode.CAMERA_BACK;
                            cameraIndex = 0;
                            cameraEnabled = true;
                            cameraView.setVisibility(View.VISIBLE);
                            if (camera != null) {
                                camera.stopPreview();
                                camera.release();
                                camera = null;
                            }
                            buttonCameraYoutube.setText("\uf3c2");
                            buttonCameraYoutube.setTextColor(getResources().getColor(R.color.white));
                            openCamera(surfaceHolder);
                        }
                    }
                }
            });
        }

        // Both branches use the same cameraViewYoutube surface, so youtubeMode and duet settings
        // do not change which view shows the camera.
        if (youtubeMode || ((uploadType == 2 || uploadType == 3) && isDuet)) {
            cameraView = ((SurfaceView) findViewById(R.id.cameraViewYoutube));
        } else {
            cameraView = ((SurfaceView) findViewById(R.id.cameraViewYoutube));
        }

        surfaceHolder = cameraView.getHolder();
        surfaceHolder.addCallback(this);
        // SURFACE_TYPE_PUSH_BUFFERS is what the platform expects for Camera preview surfaces on
        // API levels before 11; later levels set it automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The camera is opened straight away. If the view has not been laid out yet, openCamera
        // releases it again, and surfaceCreated retries once the surface exists.
        openCamera(surfaceHolder);

        // The view and icon are brought into line with cameraMode after openCamera. In OFF mode,
        // the camera that openCamera just opened is released again here.
        if (!recording) {
            if (cameraMode == CameraMode.CAMERA_OFF) {
                cameraEnabled = false;
                cameraView.setVisibility(View.INVISIBLE);
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                }
                buttonCameraYoutube.setText("\uf173");
                buttonCameraYoutube.setTextColor(getResources().getColor(R.color.darkgrey));
            } else if (cameraMode == CameraMode.CAMERA_FRONT) {
                cameraIndex = 1;
                cameraEnabled = true;
                cameraView.setVisibility(View.VISIBLE);

                buttonCameraYoutube.setText("\uf3bd");
                buttonCameraYoutube.setTextColor(getResources().getColor(R.color.white));
            } else if (cameraMode == CameraMode.CAMERA_BACK) {
                cameraIndex = 0;
                cameraEnabled = true;
                cameraView.setVisibility(View.VISIBLE);

                buttonCameraYoutube.setText("\uf3c2");
                buttonCameraYoutube.setTextColor(getResources().getColor(R.color.white));
            }
        }

        TextView t1 = (TextView) activity.findViewById(R.id.icTitle);
        t1.setText(karaokeTitle);
        TextView t2 = (TextView) activity.findViewById(R.id.icTitle2);
        t2.setText(karaokeArtist);
        if (getString(R.string.whichflavor).equalsIgnoreCase("tcms")) {
            t1.setTextSize(14);
        }

        RelativeLayout capwebview = (RelativeLayout) activity.findViewById(R.id.capwebview);

        // In youtubeMode the lyrics text is hidden and capwebview covers the player until the
        // countdown ends. On API level 19 the cover is dropped and the player is shown at once.
        if (youtubeMode) {
            lyricsView.setVisibility(View.GONE);
            capwebview.setVisibility(View.VISIBLE);

            if (Integer.valueOf(android.os.Build.VERSION.SDK).intValue() == 19) {
                capwebview.setVisibility(View.GONE);
                youtubeView.setVisibility(View.VISIBLE);
            }
        } else {
            capwebview.setVisibility(View.GONE);
            youtubeView.setVisibility(View.GONE);
            String lyricsHTML;

            // The layout's textScaleX of 2.0 or 1.5 is read as the lyrics font scale and then
            // reset to 1.0, so the glyphs are enlarged through the text size rather than
            // stretched.
            if (lyricsView.getTextScaleX() == 2.0) {
                fontScale = 2.0f;
                lyricsView.setTextScaleX(1.0f);
            } else if (lyricsView.getTextScaleX() == 1.5) {
                fontScale = 1.5f;
                lyricsView.setTextScaleX(1.0f);
            }
            lyricsHTML = "<html><body BGCOLOR='#000000' TEXT='#FFFFFF'><p align=center><font size='" + fontSize + "'><b>";

            // The lyrics are cut down by trimLyrics before rendering, so at most the part up to
            // the sixth counted "<!--JB-->" marker is shown.
            lyricsHTML += PlayerActivity.trimLyrics(lyricsHtml);
            lyricsHTML += "</b></p></font></body></html>";

            AppLog.debug("HTML", lyricsHTML);

            lyricsView.setGravity(Gravity.CENTER_HORIZONTAL);
            // Songs of type 11 get 8 extra units. For example, 23 * 1.2 + 8 = 35.6 instead of
            // 27.6.
            if ((song != null) && (song.type == 11)) {
                lyricsView.setTextSize(fontSize * fontScale + 8);
            } else {
                lyricsView.setTextSize(fontSize * fontScale);

            }
            // BufferType.SPANNABLE keeps the text as spans that can be styled in place later,
            // while Html.fromHtml turns the colour and bold markup into those spans.
            lyricsView.setText(Html.fromHtml(lyricsHTML), TextView.BufferType.SPANNABLE);
            lyricsView.setTypeface(AppSettings.lyricsFont);

        }

        vuMeter.init(this);

        findViewById(R.id.layoutBubble).setVisibility(View.GONE);

        // Highlights whichever of the solo and open-duet icons matches the switch state;
        // uploadType itself is only read from the switch when recording starts.
        SwitchCompat switchOpenDuet = (SwitchCompat) findViewById(R.id.toggleOpenDuet);
        switchOpenDuet.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                TextView icnSolo = (TextView) findViewById(R.id.icSolo);
                TextView icnOpenDuet = (TextView) findViewById(R.id.icOpenDuet);
                if (!isChecked) {
                    icnOpenDuet.setTextColor(getResources().getColor(R.color.darkgrey));
                    icnSolo.setTextColor(getResources().getColor(R.color.redkar));
                } else {
                    icnOpenDuet.setTextColor(getResources().getColor(R.color.redkar));
                    icnSolo.setTextColor(getResources().getColor(R.color.darkgrey));
                }
            }
        });

        // Any non-zero uploadType from the intent hides the duet choice, so the open-duet switch
        // cannot be changed in that case.
        if (uploadType != 0) {
            findViewById(R.id.linearLayoutDuet).setVisibility(View.GONE);
            findViewById(R.id.viewDivider).setVisibility(View.GONE);
        }

        TextView closevum = (TextView) findViewById(R.id.closevumetertext);
        closevum.setTypeface(AppSettings.iconFont);
        closevum.setText("\uf1d1");
        findViewById(R.id.closevumeter).setVisibility(View.GONE);
    }

    /**
     * Opening here catches the case where initViews ran before the surface existed. If a camera is
     * already held, openCamera just reconnects it.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(holder);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * The camera is released when the surface goes away, with both null checks guarding the
     * release. The next surfaceCreated or toggle then opens a fresh camera.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            if (camera != null) {
                if (camera != null) {
                    try {
                        camera.release();
                        camera = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * With no camera held, opens camera id 0 for BACK and id 1 for any other mode, including OFF.
     * It then sets rotation, display, preview size and preview, and resizes cameraView to cover
     * its area at the preview's aspect ratio. Any failure releases the camera, and during
     * recording also turns the camera off.
     */
    public final void openCamera(SurfaceHolder holder) {
        try {

            float previewRatio;

            if (camera != null) {
                // reconnect re-locks a camera this process already holds. No size, rotation or
                // display setup is redone on this path.
                camera.reconnect();
            } else {
                if (cameraMode == CameraMode.CAMERA_BACK) {
                    camera = Camera.open(0);
                    setCameraRotation(0, camera);
                } else {
                    camera = Camera.open(1);
                    setCameraRotation(1, camera);
                }

                // While recording, the preview display is left untouched, so switching surfaces
                // mid-take does not interfere with the recorder's use of the camera.
                if (!recording) {
                    camera.setPreviewDisplay(holder);
                }

                Camera.Parameters parameters = camera.getParameters();

                // Pick the smallest supported preview size that is not below the minimum
                List<Camera.Size> localSizes = parameters.getSupportedPreviewSizes();
                // For example, with supported sizes 1280x720, 640x480, 320x240 and 176x144:
                // 640x480 replaces 1280x720, then 320x240 replaces it, and 176x144 is rejected
                // because 176 < 320 and 144 < 240. The choice is 320x240.
                if (localSizes != null) {
                    previewWidth = localSizes.get(0).width;
                    previewHeight = localSizes.get(0).height;
                    for (int i = 1; i < localSizes.size(); i++) {
                        if (((localSizes.get(i).width < previewWidth) && (localSizes.get(i).width >= minPreviewWidth))
                                || ((localSizes.get(i).height < previewHeight) && (localSizes.get(i).height >= minPreviewHeight))) {
                            previewWidth = localSizes.get(i).width;
                            previewHeight = localSizes.get(i).height;
                        }
                    }
                }

                // If the list was null, previewWidth and previewHeight keep whatever values they
                // held before, which are 0 on a first open.
                parameters.setPreviewSize(previewWidth, previewHeight);

                try {
                    // A rejected size is only logged, and the camera keeps its previous
                    // parameters. The ratio below is therefore read back from the camera rather
                    // than from the requested size.
                    camera.setParameters(parameters);
                } catch (Exception e) {
                    Log.e("CameraException", e.getLocalizedMessage());
                    Crashlytics.logException(e);
                }
                if (!recording) {
                    camera.stopPreview();
                }
                // Stopping and then starting the preview applies the new size. During recording
                // both steps are skipped.
                if (!recording) {
                    camera.startPreview();
                }

                Camera.Size cs = camera.getParameters().getPreviewSize();
                // For a 1280x720 preview the ratio is 1280 / 720, about 1.778.
                previewRatio = (float) cs.width / cs.height;

                if (cameraView.getHeight() != 0) {
                    int width;
                    int height;
                    // The view's width-to-height test uses integer division. For a 1920x1080 view,
                    // 1920 / 1080 = 1 < 1.778, so the width becomes round(1080 * 1.778) = 1920 and
                    // the height 1080. For a 1080x1920 view, 0 < 1.778, so the width becomes 3413
                    // and is centred, overflowing both sides.
                    if (cameraView.getWidth() / cameraView.getHeight() < previewRatio) {
                        width = Math.round(cameraView.getHeight() * previewRatio);
                        height = cameraView.getHeight();
                    } else {
                        width = cameraView.getWidth();
                        height = Math.round(cameraView.getWidth() / previewRatio);
                    }

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    cameraView.setLayoutParams(lp);
                } else {
                    // A view with no height yet cannot be sized, so the camera is released.
                    // surfaceCreated or a later initViews opens it again.
                    if (recording) cameraEnabled = false;
                    if (camera != null) {
                        camera.release();
                        camera = null;
                    }
                }
            }
        } catch (Exception e) {
            // On any error the camera is released, so the single camera field never keeps a
            // half-configured camera. During recording the camera is also marked off, so the take
            // continues without it.
            if (recording) cameraEnabled = false;
            if (camera != null) {
                camera.release();
                camera = null;
            }
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Computes the preview orientation from the display rotation and the sensor mounting.
     * ROTATION_0 is mapped to 0 degrees here.
     */
    private void setCameraRotation(int cameraId, Camera camera) {
        // The display orientation is the sensor mounting angle corrected for screen rotation. A
        // front camera also subtracts from 360 to undo the mirroring. For example, a back camera
        // mounted at 90 with ROTATION_90 gives (90 - 90 + 360) % 360 = 0. A front camera at 270
        // with ROTATION_0 gives (360 - 270) % 360 = 90.
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            WindowManager windowManager = (WindowManager) activity.getSystemService(activity.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            int rotation = display.getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            int result;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;  // compensate the mirror
            } else {  // back-facing
                result = (info.orientation - degrees + 360) % 360;
            }
            camera.setDisplayOrientation(result);
            // The recording rotation differs from the preview: in portrait a front camera adds
            // 180. Continuing the example, 90 becomes 270. Only cameraRotation gets this
            // adjustment; setDisplayOrientation has already received the unadjusted value.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    result += 180;
                    result %= 360;
                }
            }
            cameraRotation = result;

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * True from "stateCounter" until the last countdown step. onBackPressed ignores back presses
     * while it is set.
     */
    private boolean countdownRunning = false;
    /**
     * Set by the loading thread once loadSongInBackground returns. Until then, the record button's
     * start branch is skipped and a press closes the screen.
     */
    boolean canRecord = false;

    /**
     * Each run decrements first, so a start of 4 shows "3" at 0 s, "2" at 1 s, "1" at 2 s and the
     * "sing" string at 3 s. At 4 s it reveals the player and asks the page to resume, and the
     * page's resumeVideo plays one second later. Runs are chained with postDelayed on handler.
     */
    private Runnable countdownTask = new Runnable() {
        public void run() {
            countdown--;
            if (countdown >= 0) {

                // The next step is posted only while the activity is not finishing, and onPause
                // removes pending steps, so the chain stops when the screen goes away.
                if (!activity.isFinishing()) {
                    handler.postDelayed(countdownTask, 1000);
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.counter);
                        countdownView.startAnimation(animation);

                        if (countdown == 0) {
                            countdownView.setText(activity.getString(R.string.sing));
                        } else {
                            countdownView.setText(String.valueOf(countdown));
                        }
                        countdownView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                // Final step: reveals the player, hides the countdown, the cover and the overlay
                // above the web view, and calls the page's resumeVideo. The "statePlaying"
                // callback that follows starts the recording.
                countdownRunning = false;

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        youtubeView.setVisibility(View.VISIBLE);
                        RelativeLayout capwebview = (RelativeLayout) activity.findViewById(R.id.capwebview);
                        capwebview.setVisibility(View.GONE);
                        countdownView.setVisibility(View.GONE);
                        findViewById(R.id.layoutabovewebview).setVisibility(View.GONE);
                        int screenLayout = activity.getResources().getConfiguration().orientation;
                        youtubeView.loadUrl("javascript:resumeVideo();");

                    }
                });
            }
        }

    };

    private int dragOffsetX;
    private int dragOffsetY;
    /**
     * Set on touch-down and used on each move to keep the finger-to-margin offset constant while
     * the camera overlay is dragged.
     */
    private int lastTouchSum;

    public class RedditTVHDJavascriptInterface {
        Context context;

        RedditTVHDJavascriptInterface(Context c) {
            context = c;
        }

        /**
         * Called by the page's onPlayerReady after it asks the player to play; nothing is done
         * here. Playback flow is driven only by onPlayerStateChangePlus.
         */
        @JavascriptInterface
        public void onPlayerReady(String reddittvHDReady) {
        }

        /**
         * Receives "ended", "stateCounter" or "statePlaying" from the page script. Other player
         * states are never forwarded, and the three string checks below are independent of one
         * another.
         */
        @JavascriptInterface
        public void onPlayerStateChangePlus(String reddittvHDStateChange) {
            // The page's stopVideo only pauses the player, and the web view is then hidden. Both
            // steps are posted before finishRecording so the video is halted before the edit
            // screen is opened.
            if (reddittvHDStateChange.equalsIgnoreCase("ended")) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        youtubeView.loadUrl("javascript:stopVideo();");
                        youtubeView.setVisibility(View.GONE);
                    }
                });

                // The end of the video stops the recording and moves to the edit screen.
                stopRequested = true;

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        finishRecording();
                    }
                });
            }

            // Sent by the page after it pauses the first PLAYING event and seeks to 0. Setting
            // countdown to 4 and posting with no delay makes the first visible step "3".
            if (reddittvHDStateChange.equalsIgnoreCase("stateCounter")) {
                countdownRunning = true;
                countdown = 4;
                handler.postDelayed(countdownTask, 0);

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            boolean isPlaying;
            // "statePlaying" arrives only for PLAYING events after the preload pause. The first
            // one after the countdown's resume starts the recorder, and playbackEnded blocks every
            // later one.
            isPlaying = reddittvHDStateChange.equalsIgnoreCase("statePlaying");

            try {
                if (isPlaying && !playbackEnded) {
                    // Kept from the first start only. finishRecording's elapsed time is measured
                    // from here.
                    if (playStartTime == 0) {
                        playStartTime = System.currentTimeMillis();
                    }

                    boolean retVal = false;
                    try {
                        // An exception inside startRecording is logged and treated as a failed
                        // start, the same as a false return value.
                        retVal = recorder.startRecording(camera, surfaceHolder, cameraIndex, cameraRotation, cameraEnabled, previewWidth, previewHeight);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                    // On failure, OK keeps the screen and starts the level meter, except on
                    // tablets, while Cancel closes the activity. The dialog is shown only if the
                    // activity is not finishing.
                    if (!retVal) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {

                                AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                                alertDialog.setTitle(activity.getString(R.string.recordingerror));
                                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (!isTablet) {
                                            vuMeter.start();
                                        }


                                    }
                                });
                                alertDialog.setButton2(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();

                                    }
                                });

                                if (!activity.isFinishing()) {
                                    alertDialog.show();
                                }
                            }
                        });

                    } else {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (!isTablet) {
                                    vuMeter.start();
                                }
                            }
                        });
                    }

                    // Set even when the start failed, so a failed recording is not retried by
                    // later PLAYING events such as those after buffering.
                    playbackEnded = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

        @JavascriptInterface
        public void onTime(String reddittvHDTime) {
            // The parsed value is discarded; a non-numeric string throws NumberFormatException
            // back to the caller.
            Float.parseFloat(reddittvHDTime);
        }
    }

    /**
     * Stops the take and moves to the edit screen. It clears the flags, stops the recorder, pauses
     * the video, then on a worker thread waits for AppSettings.isProcessing to clear, may register
     * the play, and starts EditRecordingActivity before finishing this one. Every caller shown
     * runs it on the UI thread.
     */
    final void finishRecording() {
        playEndTime = System.currentTimeMillis();

        recording = false;
        playing = false;

        if (recorder != null) {
            try {
                recorder.stopRecording(camera);
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

        // The rotation is published before leaving so the edit screen can orient the recorded
        // video.
        AppSettings.cameraRotation = cameraRotation;

        Log.e("timePlay", String.valueOf(playEndTime - playStartTime));

        try {
            if (youtubeView != null) {
                // The video is paused rather than stopped, so the player page keeps its position
                // while the loading dialog shows.
                youtubeView.loadUrl("javascript:pauseVideo();");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }


        loadingDialog = new LoadingDialog(this, R.string.loading);
        if (!this.isFinishing()) {
            loadingDialog.show();
        }

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {

                // Polls every 100 ms until another component clears isProcessing, or until the
                // activity starts finishing, which also ends the wait.
                while (AppSettings.isProcessing && !activity.isFinishing()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }

                // Registers a play only after more than 30 seconds in youtubeMode. For example, a
                // start at 10,000 ms and an end at 45,000 ms gives 35,000 ms, which qualifies.
                // Solo takes with no recordedAudio call registerPlay; uploadType 2 or 3, or
                // recordedAudio, call registerDuetPlay.
                if (((playEndTime - playStartTime) > 30000) && youtubeMode) {
                    try {
                        if ((uploadType != 2) && (uploadType != 3) && (!recordedAudio)) {
                            KaraokeInfoLoader.registerPlay(song.id);
                        } else {
                            KaraokeInfoLoader.registerDuetPlay(song.id);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The edit screen receives the final uploadType, whether the camera stayed
                        // on, and the elapsed play time in milliseconds. This activity finishes
                        // right after starting it.
                        Intent intent = new Intent(activity, EditRecordingActivity.class);
                        intent.putExtra("iTypeUploading", uploadType);
                        intent.putExtra("bIsCameraActive", cameraEnabled);
                        intent.putExtra("lTimeMusic", playEndTime - playStartTime);
                        intent.putExtra("withFilter", false);
                        activity.startActivity(intent);
                        finish();
                    }
                });

                // Dismissed from the worker thread right after the hand-off is posted, not after
                // the edit screen is actually shown.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

        });

        t.start();
    }

    /**
     * Leaving the screen ends the session. It stops the recorder and its monitor, the meter and
     * any audio, pauses the video and cancels the countdown. A take in progress is finished and
     * sent to the edit screen.
     */
    @Override
    public void onPause() {
        super.onPause();

        Log.e("state", "pause");

        stopRequested = true;

        // onResume creates a new recorder and monitor each time, so the one stopped here is not
        // reused.
        recorder.stop();
        recorder.stopMonitor();

        vuMeter.stop();

        if ((audioPlayer != null) && (audioPlayer.isPlaying())) {
            audioPlayer.stop();
        }

        if (youtubeView != null) {
            youtubeView.loadUrl("javascript:pauseVideo();");
        }
        if (handler != null) {
            handler.removeCallbacks(countdownTask);
        }
        if (recorder.isRecording) {
            finishRecording();
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that case is only logged, and the field is then left as it was.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
                receiver = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

        // Dialogs are dismissed here so they are not left attached to a window that is going away.
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
    }

    Dialog errorDialog;
    private Dialog exitDialog;

    /**
     * During a take, back asks for confirmation first, and "yes" goes through finishRecording to
     * the edit screen. Otherwise back closes the screen, except while the countdown is running,
     * when it is ignored. Any exception closes the screen.
     */
    @Override
    public void onBackPressed() {
        try {
            if (recorder.isRecording) {
                exitDialog = new Dialog(activity);
                exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                exitDialog.setContentView(R.layout.alertyesno);

                TextView title = (TextView) exitDialog.findViewById(R.id.alerttitle);
                title.setText(activity.getString(R.string.singRecord));

                TextView text = (TextView) exitDialog.findViewById(R.id.alerttext);
                text.setText(activity.getString(R.string.stoprecord));

                LinearLayout layoutYES = (LinearLayout) exitDialog.findViewById(R.id.layoutYES);
                exitDialog.findViewById(R.id.icnYES);
                layoutYES.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View arg0) {
                        exitDialog.dismiss();

                        stopRequested = true;
                        // Confirming stops the recording in every mode.
                        finishRecording();
                    }
                });

                LinearLayout layoutNO = (LinearLayout) exitDialog.findViewById(R.id.layoutNO);
                exitDialog.findViewById(R.id.icnNO);
                layoutNO.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View arg0) {
                        exitDialog.dismiss();
                    }
                });

                if (!activity.isFinishing()) {
                    exitDialog.show();
                }

            } else {
                // A back press during the countdown is swallowed, which keeps the countdown and
                // recording start from running against a closing activity.
                if (!countdownRunning) {
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            finish();
        }
    }

    /**
     * Handles the web page asking for a full-screen custom view. When the focused child is a
     * VideoView, the frame is moved into the layout's own videoView container and played there
     * without media controls.
     */
    public final class FullscreenChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

        @SuppressLint("NewApi")
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            if (view instanceof FrameLayout) {
                FrameLayout frame = (FrameLayout) view;
                if (frame.getFocusedChild() instanceof VideoView) {
                    Log.e("view", "VideoView");
                    // The callback is kept in a field so the full-screen view can be ended later
                    // through it.
                    customViewCallback = callback;

                    VideoView videoView = (VideoView) frame.getFocusedChild();
                    videoView.setMediaController(null);

                    RelativeLayout videoWrapper = (RelativeLayout) findViewById(R.id.videoView);
                    videoWrapper.setVisibility(View.VISIBLE);

                    // Inserted at index 0, so the video sits behind any other children of the
                    // wrapper, and it fills the wrapper in both directions.
                    videoWrapper.addView(frame, 0, new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

                    videoView.start();
                }
            }
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
            }
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            // Returning true reports the error as handled, so MediaPlayer does not go on to call
            // onCompletion.
            return true;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Some WebView versions return null here. An empty View then stands in as the loading
            // indicator, so the WebView always gets a view.
            if (super.getVideoLoadingProgressView() == null) {
                return new View(PlayerActivity.this);
            }
            return super.getVideoLoadingProgressView();
        }
    }

    // Copies the file to the temporary lyrics file, XOR-decoding the first block
    static void copyXorFile(String path) throws IOException {
        // The output goes to the fixed rktmptempaudio.lrc file and replaces any earlier copy. The
        // path passed in is only read.
        FileInputStream in = new FileInputStream(path);
        FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmptempaudio.lrc");

        byte[] buffer = new byte[1024];
        int length;
        boolean first = true;
        while ((length = in.read(buffer)) != -1) {
            if (first) {
                // The XOR runs over the whole 1024-byte buffer, but only the bytes that the first
                // read actually returned are written. FileInputStream.read may return fewer than
                // 1024, and every later block is copied unchanged.
                for (int i = 0; i < 1024; i++) {
                    buffer[i] ^= 0xa8;
                }
                first = false;
            }
            out.write(buffer, 0, length);
        }
        out.flush();
        out.close();
        in.close();
    }

    /**
     * Rebuilt by each loadLyrics call, holding only lines that carry a non-zero start or end time.
     */
    Vector<LyricLine> lyricLines;

    /**
     * Reads the whole lyrics text from a file or URL, splits it on newlines and parses each line
     * into a LyricLine. Each kept line's text is appended to lyricsHtml, and the line is added to
     * lyricLines. A read failure leaves data empty, so no timed lines are produced.
     */
    private void loadLyrics(String url, boolean local) {
        String data = "";

        if (local) {
            try {
                data = RedKaraokeWebService.readStream(new FileInputStream(url));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        } else {

            URL oracle = null;
            URLConnection yc = null;

            try {
                oracle = new URL(url);
                yc = oracle.openConnection();
            } catch (MalformedURLException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            } catch (IOException e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }

            try {
                // If the URL could not be opened, yc is null and the resulting exception is caught
                // here, leaving data as "".
                data = RedKaraokeWebService.readStream(yc.getInputStream());
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }

        String tempLines[] = data.split("\n");
        int linesCount = tempLines.length;

        lyricLines = new Vector<LyricLine>();

        for (int i = 0; i < linesCount; i++) {
            // Each line is given the current length of lyricsHtml as its character offset. For
            // example, if the first kept line's text is "Hello " (6 characters), the next line is
            // built with offset 6.
            LyricLine myTempLine = new LyricLine(tempLines[i], lyricsHtml.length());

            // Lines with both times zero, such as blank or untimed lines, are dropped, and their
            // text is not appended.
            if ((myTempLine.startTime != 0) || (myTempLine.endTime != 0)) {
                lyricsHtml += myTempLine.text;
                lyricLines.add(myTempLine);
            }
        }
    }

    /**
     * Cuts the text right after the sixth "<!--JB-->" marker found at or after index 2. A marker
     * at index 0 or 1 is not counted. For example, with markers at 10, 20, 30, 40, 50 and 60, the
     * result is the first 69 characters, even if nothing follows the sixth marker. Text with fewer
     * than six counted markers is returned unchanged.
     */
    static String trimLyrics(String lyrics) {
        if (lyrics.indexOf("<!--JB-->") != -1) {
            boolean good = false;
            int counter = 1;
            int lastIndex = 1;

            // The loop ends when a search finds no more markers, which sets good, or after six
            // finds, when counter reaches 7 and good stays false.
            while (!good && (counter <= 6)) {
                int tempLastIndex = lyrics.indexOf("<!--JB-->", lastIndex + 1);

                if (tempLastIndex == -1) {
                    good = true;
                } else {
                    lastIndex = tempLastIndex;
                    counter++;
                }
            }

            if (!good) {
                // The 9 is the length of "<!--JB-->", so the last counted marker is kept whole.
                lyrics = lyrics.substring(0, lastIndex + 9);
            }
        }

        return lyrics;
    }

    /**
     * Downloads fromUrl into toFile with the Apache HTTP client. The /rkmedia directory under
     * external storage is created first if needed, and any failure, including a failed mkdirs,
     * reaches the caller as an IOException wrapping the cause.
     */
    public static void downloadFile(String fromUrl, String toFile) throws IOException {
        try {
            Log.e("timedown1", String.valueOf(System.currentTimeMillis()));

            // Only the parent of this path is created. The rktmp part is a file-name prefix used
            // elsewhere, not a directory.
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmp");

            File parent = file.getParentFile();
            if (!parent.exists() && !parent.mkdirs()) {
                AppLog.info("startRecording", "FILE CANNOT BE CREATED");
                throw new IOException("Path to file could not be created.");
            }

            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet request = new HttpGet(fromUrl);

            HttpResponse response = httpClient.execute(request);
            HttpEntity entity = response.getEntity();

            // A null entity still creates or truncates the target file, leaving it empty. Any
            // failure is logged and rethrown as an IOException.
            FileOutputStream fos = new FileOutputStream(toFile);
            if (entity != null) {
                entity.writeTo(fos);
            }
            Log.e("timedown2", String.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            throw new IOException(e);
        }
    }

    /**
     * Builds the player page around the URI-encoded video id, with controls hidden, inline play
     * and the JavaScript API enabled. On its first PLAYING event the script pauses, seeks to 0 and
     * reports "stateCounter", and later PLAYING events report "statePlaying". ENDED reports
     * "ended", and other states stay inside the page. stopVideo and pauseVideo both pause, while
     * resumeVideo plays after a one-second delay.
     */
    public static String buildYoutubeHtml(String id) {
        return "<body bgcolor=#38474e>" +
                "<iframe class=\"youtube-player\" style=\"position:fixed;top:0;right:0;border: 0; width: 100%; height: 100%\" id=\"ytplayer\" type=\"text/html\" " +
                "src=\"https://www.youtube.com/embed/" + Uri.encode(id) + "?enablejsapi=1&controls=0&vq=medium"
                + "&showinfo=0&iv_load_policy=3&rel=0&modestbranding=1&playsinline=1\" frameborder=\"0\">" + "\n"
                + "</iframe>" + "\n"
                + "<script src=\"https://www.youtube.com/player_api\"></script>" + "\n"
                + "<script type=\"text/javascript\">" + "\n"
                + "var player;var preloading=true;var inpause=false;function onPlayerReady(event) {" + "\n"
                + "\tplayer.playVideo();" + "\n"
                + "   inpause=false;"
                + "\tAndroid.onPlayerReady('onPlayerReady');" + "\n"
                + "}" + "\n"
                + "function stopVideo() {" + "\n"
                + "\tplayer.pauseVideo();" + "}" + "\n"
                + "\n"
                + "function playVideo() {" + "\n"
                + "\tplayer.playVideo();" + "   inpause=false;" + "}" + "\n"
                + "\n"
                + "function pauseVideo() {" + "\n"
                + "\tplayer.pauseVideo(); inpause=true;" + "}" + "\n"
                + "\n"
                + "function resumeVideo() {" + "\n"
                + "\tsetTimeout(function(){player.playVideo();},1000); inpause=false;" + "}" + "\n"
                + "\n"
                + "function onPlayerStateChange(event) {" + "\n"
                + "var state = '';"
                + "switch(event.data) {"
                + "    case YT.PlayerState.ENDED:"
                + "        state = 'ended';"
                + "Android.onPlayerStateChangePlus(state);"
                + "        break;"
                + "    case YT.PlayerState.PLAYING:"
                + "        if (preloading){"
                + "             player.pauseVideo();"
                + "             player.seekTo(0,true);"
                + "             preloading=false;"
                + "\tAndroid.onPlayerStateChangePlus('stateCounter');" + "\n"
                + "        }else{"
                + "\tAndroid.onPlayerStateChangePlus('statePlaying');}" + "\n"
                + " \t\t break;"
                + "    case YT.PlayerState.PAUSED:"
                + "        state = 'paused';"
                + "        break;"
                + "    case YT.PlayerState.BUFFERING:"
                + "        state = 'buffering';"
                + "        break;"
                + "    case YT.PlayerState.CUED:"
                + "        state = 'cued';"
                + "        break;"
                + "    default:"
                + "        state = 'unstarted';"
                + "        break;"
                + "};"
                + "\t" + "\n"
                + "}" + "\n"
                + "//setup player and event listeners" + "\n"
                + "function onYouTubePlayerAPIReady() {" + "\n"
                + "\t//alert('In onYouTubePlayerAPIReady');" + "\n"
                + "\tplayer = new YT.Player('ytplayer', {" + "\n"
                + "\t\tevents: {" + "\n"
                + "\t\t\t'onReady': onPlayerReady," + "\n"
                + "\t\t\t'onStateChange': onPlayerStateChange" + "\n"
                + "\t\t}" + "\n"
                + "\t});" + "\n"
                + "}" + "\n"
                + "\n"
                + "</script>" + "\n"
                + "</body>" + "\n";
    }

    @SuppressLint("NewApi")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // While the reported orientation is portrait, the screen is pushed into the landscape
        // variant that matches the rotation: 0 and 270 request LANDSCAPE, and 90 and 180 request
        // REVERSE_LANDSCAPE. Afterwards the full-screen mode is reapplied and initViews runs
        // again.
        super.onConfigurationChanged(newConfig);

        WindowManager windowManager = (WindowManager) activity.getSystemService(activity.WINDOW_SERVICE);

        Configuration currentConfig = activity.getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();

        if (currentConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_90:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case Surface.ROTATION_180:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case Surface.ROTATION_270:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
            }
        }

        UiHelper.setFullScreen(this, true);
        try {
            // The views are rebuilt after the configuration change, which also re-registers
            // listeners and calls openCamera. An already held camera is then only reconnected.
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    @Override
    public void onResume() {
        Log.e("state", "resume");

        // The headset receiver is registered only while none is held, so repeated resumes do not
        // register twice.
        if (receiver == null) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            receiver = new headphoneReceiver();
            registerReceiver(receiver, filter);
        }
        super.onResume();
        // A new recorder, set up with the /rkmedia/rktmp prefix, is created on every resume, and
        // its monitor is started. The record button later stops this monitor before recording.
        recorder = new AudioRecorder("/rkmedia/rktmp");
        vuMeter.init(this);

        recorder.setActivity(activity);
        recorder.startMonitor();

        TextView closevum = (TextView) findViewById(R.id.closevumetertext);
        closevum.setTypeface(AppSettings.iconFont);
        closevum.setText("\uf1d1");
        findViewById(R.id.closevumeter).setVisibility(View.GONE);

        // Each resume restores the pre-recording layout: player controls hidden, instrumental
        // options shown, and the recording indicator and label hidden.
        findViewById(R.id.linearLayoutPlayer).setVisibility(View.GONE);
        findViewById(R.id.linearLayoutInstrus).setVisibility(View.VISIBLE);

        TextView portrait = (TextView) activity.findViewById(R.id.icnPortrait);
        portrait.setTypeface(AppSettings.iconFont);
        portrait.setText("\uf3bd");

        TextView icnCam = (TextView) activity.findViewById(R.id.icnCam);
        icnCam.setTypeface(AppSettings.iconFont);
        icnCam.setText("\uf3bd");

        TextView icnVolume1 = (TextView) activity.findViewById(R.id.icnVolume1);
        icnVolume1.setTypeface(AppSettings.iconFont);
        icnVolume1.setText("\uf46d");

        TextView icnRecord = (TextView) activity.findViewById(R.id.icnRecord);
        icnRecord.setTypeface(AppSettings.iconFont);
        icnRecord.setText("\uf3b2");

        TextView icnRec = (TextView) activity.findViewById(R.id.icnRec);
        icnRec.setTypeface(AppSettings.iconFont);
        icnRec.setText("\uf1c6");
        icnRec.setVisibility(View.GONE);

        TextView txtRec = (TextView) activity.findViewById(R.id.txtRec);
        txtRec.setVisibility(View.GONE);
    }

    /**
     * The player WebView is destroyed here, so the page and its "Android" bridge stop with the
     * activity.
     */
    public void onDestroy() {

        super.onDestroy();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (youtubeView != null) {
            youtubeView.destroy();
        }
    }

    protected void onStart() {

        super.onStart();
    }

    /**
     * Only the dialog and the level meter are stopped here. The recorder and video are already
     * handled in onPause.
     */
    public void onStop() {
        super.onStop();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        try {
            vuMeter.stop();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        Log.e("state", "stop");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        try {
            SeekBar volumeBar = (SeekBar) findViewById(R.id.volumeBar);

            // get the media manager
            AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            // The bar is moved to the expected new volume before super.onKeyDown lets the system
            // change the stream. For example, at volume 7, VOLUME_UP sets the bar to 8 and
            // VOLUME_DOWN sets it to 6, and SeekBar clamps values outside its range.
            if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && volumeBar != null) {
                volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1);
            }
            if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && volumeBar != null) {
                volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }

        return super.onKeyDown(keyCode, event);
    }
}
