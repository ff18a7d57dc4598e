/*
 * Runs the sing-along screen in one of two modes, chosen by the boolean "Record" extra: recording,
 * which can also capture the camera, or playback only. It finishes at once when App holds no
 * karaoke info. RecordPageNavigator owns the pages (camera, filters, counter, karaoke player). The
 * karaoke fragment reports back through playerListener, which loads the audio, runs the countdown,
 * sets the player source and updates the VU meter. The record button drives the same sequence, or
 * ends the session when the player is already playing. The flow relies on the static downloader
 * plus the recording, recordingStarted and musicTimeAtStart fields. When recording,
 * finishRecording hands the take to EditRecordingActivity.
 */
package com.telmenia.redkaraoke.singrecord.player;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.crashlytics.android.Crashlytics;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.edit.EditRecordingActivity;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.StateListener;
import com.telmenia.redkaraoke.singrecord.subscriptions.SubscriptionActivity;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.ActivityUtils;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.AudioContextWrapper;
import com.telmenia.redkaraoke.singrecord.util.SettingsObserver;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.permissions.PermissionCallback;
import com.telmenia.redkaraoke.singrecord.util.permissions.PermissionHelper;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class GlobalPlayerActivity extends YouTubeBaseActivity {

    /**
     * Static downloader shared across instances of this screen. loadKaraoke creates it on first
     * use and onDestroy clears it. Whether it exists decides if loadKaraoke downloads the audio
     * first or only prepares playback.
     */
    static KaraokeDownloader karaokePlayer;
    private Dialog yesNoDialog;
    VuMeter vuMeter;
    /**
     * Copied once in onCreate from the "Record" intent extra and never reassigned. True is
     * recording mode; false is playback only.
     */
    boolean recording;
    /**
     * Player position passed to onRecordingStarted by the camera fragment when its recording
     * begins. It is later sent to the edit screen as "lTimeMusic".
     */
    long musicTimeAtStart;
    RecordPageNavigator fragmentController;
    ConstraintLayout fragmentsLayout;
    ConstraintLayout playerFragmentsLayout;
    private RelativeLayout cameraLayout;
    private RelativeLayout duetCameraLayout;
    private LinearLayout nextFiltersButton;
    private LoadingDialog loadingDialog;
    private SettingsObserver settingsObserver;

    Button recordButton;
    RelativeLayout titleLayout;

    /**
     * Becomes true when the countdown finishes. From then on, onPause and playerListener.onStop
     * both end the session. finishRecording sets it back to false.
     */
    boolean recordingStarted = false;

    /**
     * Requested as one group. checkRequiredPermissions lets the screen continue when CAMERA is the
     * only one still missing.
     */
    private static final String[] permissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Set by playerListener.onStart in recording mode. Until then, turning the camera switch on
     * shows the camera without asking for permissions.
     */
    private boolean cameraPermissionAsked = false;

    /**
     * Shows or hides the camera fragment's preview as the switch changes, then recolours the title
     * to match the switch state.
     */
    private CompoundButton.OnCheckedChangeListener cameraSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            final FragmentCamera camera = fragmentController.getCameraFragment();
            if (camera != null) {
                if(isChecked) {
                    // Applies only after the first permission round in recording mode. If the
                    // returned list of missing permissions is non-empty, the method returns early:
                    // the camera appears only once onAllGranted fires, and the title colour is not
                    // updated either.
                    if (recording && cameraPermissionAsked && PermissionHelper.requestMissingPermissions(GlobalPlayerActivity.this, permissions, new PermissionCallback() {
                        @Override
                        public void onAllGranted() {
                            camera.showCamera();
                        }

                        @Override
                        public void onDenied(String[] permissions0) {

                        }
                    }).size() > 0) {
                        return;
                    }
                    camera.showCamera();
                } else {
                    camera.hideCamera();
                }
            }
            // Checked means white title text over the camera; unchecked means black.
            setTitleInfo(App.getInstance().loadKaraokeInfo().getKaraokeTitle(), App.getInstance().loadKaraokeInfo().getKaraokeArtist(), isChecked);
        }
    };


    /**
     * Callbacks from the karaoke fragment. onStart loads the audio. onPause in playback mode runs
     * the download, countdown and source sequence. onResume starts camera recording and re-enables
     * the record button. onPosition feeds the VU meter.
     */
    private PlayerListener playerListener = new PlayerListener() {
        @Override
        public void onStart() {
            // In recording mode, a failed permission check may already have finished the activity,
            // so loading is skipped.
            if (recording) {
                cameraPermissionAsked = true;
                if (!checkRequiredPermissions()) {
                    return;
                }
            }
            loadKaraoke();
        }

        @Override
        public void onPause() {
            // Outside recording mode this repeats the sequence run by recordClickListener. In
            // recording mode it only hides the loading dialog.
            if (!recording) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        GlobalPlayerActivity.this.findViewById(R.id.lyInstruccBasic).setVisibility(View.GONE);
                        // onComplete blocks until the karaoke fragment reports ready. It then
                        // moves to the UI thread to hide loading and the title, and to start the
                        // countdown. When the countdown ends, it shows the player layout and sets
                        // the audio source.
                        DownloadCallback callback = new DownloadCallback() {
                            @Override
                            public void onComplete() {
                                if (fragmentController != null && fragmentController.getKaraokeFragment() != null) {
                                try {
                                    // Wait until the karaoke fragment is prepared
                                    while (!fragmentController.getKaraokeFragment().isReady()) {
                                        try {
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            hideLoading();
                                            titleLayout.setVisibility(View.GONE);
                                            ActivityUtils.applyScreenOrientation(GlobalPlayerActivity.this);
                                            // The countdown starts only when the counter page is
                                            // current. On any other page the sequence stops here
                                            // and the loading dialog is left hidden.
                                            if (fragmentController.getCurrentFragment() instanceof FragmentCounter) {
                                                ((FragmentCounter) fragmentController.getCurrentFragment()).startCountdown(new CountdownListener() {
                                                    @Override
                                                    public void onCountdownFinished() {
                                                        System.gc();
                                                        // Set before the player becomes visible, so pausing
                                                        // or stopping from this point ends the session.
                                                        recordingStarted = true;
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    playerFragmentsLayout.setVisibility(View.VISIBLE);
                                                                    fragmentsLayout.setVisibility(View.GONE);
                                                                    fragmentController.hideFragment(fragmentController.getCurrentFragment());
                                                                    vuMeter.applyColors(GlobalPlayerActivity.this);
                                                    // Uses the local temp audio file once the downloader
                                                    // has begun a temp download; otherwise streams from
                                                    // the karaoke's download URL.
                                                    String path = KaraokeDownloader.TEMP_AUDIO_PATH;
                                                    if (!karaokePlayer.isDownloadStarted()) {
                                                        path = App.getInstance().loadKaraokeInfo().getKaraokeUrlDownload();
                                                    }
                                                    final String finalPath = path;
                                                    // setSource runs 500 ms after the layout switch. If
                                                    // it throws, the activity is finished.
                                                    Handler handler = new Handler();
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                                    try {
                                                                        fragmentController.getKaraokeFragment().setSource(finalPath);
                                                            } catch (Exception e) {
                                                                            runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    try {
                                                                        finish();
                                                                                    } catch (Exception e1) {

                                                                                    }
                                                                                }
                                                                            });
                                                            }
                                                        }
                                                    }, 500);
                                                                } catch (Exception e) {
                                                                    finish();
                                                                }
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                }
                                }
                            }

                            @Override
                            public void onError(Exception e) {
                                // Errors are only logged, so the loading dialog shown by
                                // loadKaraoke stays up.
                                Log.d("Karaoke error", e.toString());
                            }
                        };

                        ActivityUtils.applyScreenOrientation(GlobalPlayerActivity.this);
                        // Creating the downloader here also shows the loading dialog and starts
                        // audio preparation.
                        if (karaokePlayer == null) {
                            loadKaraoke();
                        }
                        // Recording mode downloads the temp audio first and calls the callback
                        // when done. Playback mode calls onComplete straight away, but on a new
                        // thread.
                        if (recording) {
                            karaokePlayer.downloadTempAudioForResult(GlobalPlayerActivity.this, App.getInstance().loadKaraokeInfo().getKaraokeUrlDownload(), callback);
                        } else {
                            // onComplete waits for the karaoke fragment to be ready, so it runs off
                            // the UI thread that prepares it.
                            new Thread(new Runnable() {
                                public void run() {
                                    callback.onComplete();
                                }
                            }).start();
                        }
                    }
                });
            } else {
                hideLoading();
            }
        }

        @Override
        public void onResume() {
            // In recording mode, asks the camera fragment to begin recording; cancelling that
            // closes the screen.
            if (recording) {
                fragmentController.getCameraFragment().tryStartRecording(new PlaybackSyncListener() {
                    @Override
                    public void onCancelled() {
                        finish();
                    }
                });
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Handler handler = new Handler();
                    // 8000 ms after the player resumes, the record button is restored to full
                    // opacity and made clickable, undoing disableRecordButton.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    recordButton.setAlpha(1.0f);
                                    recordButton.setClickable(true);
                                }
                            });
                        }
                    }, 8000);
                }
            });
        }

        @Override
        public void onStop() {
            // Stopping ends the screen only once the countdown has finished.
            if(recordingStarted) {
                finish();
            }
        }

        @Override
        public void onPosition(double time, double duration) {
            // Times are truncated to whole numbers before display; for example, 12.9 shows as 12.
            vuMeter.updateTimes((int) time,(int) duration);
        }
    };

    /**
     * When the karaoke player is idle, a touch starts the download, countdown and playback
     * sequence. When it is playing, a touch ends the session and detaches the listener so later
     * touches do nothing.
     */
    public TouchClickListener recordClickListener = new TouchClickListener() {
        @Override
        public void onClick(View v) {
            ActivityUtils.applyScreenOrientation(GlobalPlayerActivity.this);

		if (fragmentController != null && fragmentController.getKaraokeFragment() != null && !fragmentController.getKaraokeFragment().isPlaying()) {
                if (recording) {
                    // In recording mode the button stays disabled until playerListener.onResume
                    // re-enables it 8 s later.
                    disableRecordButton();
                }
                recordButton.setText("Stop");

                // Moves on one page unless the counter page is already showing, so a repeated
                // touch does not skip past it.
                if(!(fragmentController.getCurrentFragment() instanceof FragmentCounter)) {
                    fragmentController.nextPage(GlobalPlayerActivity.this, android.R.animator.fade_in, android.R.animator.fade_out);
                }

                GlobalPlayerActivity.this.findViewById(R.id.lyInstruccBasic).setVisibility(View.GONE);
                DownloadCallback callback = new DownloadCallback() {
                    @Override
                    public void onComplete() {
                        if (fragmentController != null && fragmentController.getKaraokeFragment() != null) {
                        try {
                            // Wait until the karaoke fragment is prepared
                            while (!fragmentController.getKaraokeFragment().isReady()) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    hideLoading();
                                    titleLayout.setVisibility(View.GONE);
                                    ActivityUtils.applyScreenOrientation(GlobalPlayerActivity.this);
                                    if (fragmentController.getCurrentFragment() instanceof FragmentCounter) {
                                        ((FragmentCounter) fragmentController.getCurrentFragment()).startCountdown(new CountdownListener() {
                                            @Override
                                            public void onCountdownFinished() {
                                                System.gc();
                                                recordingStarted = true;
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            playerFragmentsLayout.setVisibility(View.VISIBLE);
                                                            fragmentsLayout.setVisibility(View.GONE);
                                                            fragmentController.hideFragment(fragmentController.getCurrentFragment());
                                                            vuMeter.applyColors(GlobalPlayerActivity.this);
                                        String path = KaraokeDownloader.TEMP_AUDIO_PATH;
                                        if (!karaokePlayer.isDownloadStarted()) {
                                            path = App.getInstance().loadKaraokeInfo().getKaraokeUrlDownload();
                                        }
                                        final String finalPath = path;
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                        try {
                                            fragmentController.getKaraokeFragment().setSource(finalPath);
                                                        } catch (Exception e) {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                            finish();
                                                                    } catch (Exception e1) {

                                                                    }
                                                                }
                                                            });
                                                        }
                                            }
                                        }, 500);
                                                        } catch (Exception e) {
                                                            finish();
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }
                            });
                        } catch (Exception e) {

                        }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.d("Karaoke error", e.toString());
                    }
                };

                ActivityUtils.applyScreenOrientation(GlobalPlayerActivity.this);
                if (karaokePlayer == null) {
                    loadKaraoke();
                }
                if (recording) {
                    karaokePlayer.downloadTempAudioForResult(GlobalPlayerActivity.this, App.getInstance().loadKaraokeInfo().getKaraokeUrlDownload(), callback);
                } else {
                    // onComplete waits for the karaoke fragment to be ready, so it runs off
                    // the UI thread that prepares it.
                    new Thread(new Runnable() {
                        public void run() {
                            callback.onComplete();
                        }
                    }).start();
                }
            } else {
                // Reached when the player is already playing: this touch acts as Stop.
                finishRecording();
                recordButton.setOnTouchListener(null);
            }
        }
    };

    /**
     * Advances with a slide animation, but only while the filters page is current.
     */
    public TouchClickListener nextFiltersClickListener = new TouchClickListener() {
        @Override
        public void onClick(View v) {
            if(fragmentController.getCurrentFragment() instanceof FragmentFiltersList) {
                fragmentController.nextPage(GlobalPlayerActivity.this, R.animator.slide_enter_from_left, R.animator.slide_exit_to_right);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without karaoke info, the screen finishes before any view or fragment setup. onResume
        // repeats the same check.
        if (App.getInstance().loadKaraokeInfo() == null) {
            finish();
        } else {
            AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(this.AUDIO_SERVICE);
            // Sets the shared AppConfig.isPaused flag to true when a wired headset or Bluetooth
            // A2DP/SCO audio route is active, and to false otherwise.
            if (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn() || audioManager.isBluetoothScoOn()) {
                AppConfig.isPaused = true;
            } else {
                AppConfig.isPaused = false;
            }
            Fabric.with(this, new Crashlytics());
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Assumes the launching intent carries extras; a missing "Record" key reads as false.
            recording = getIntent().getExtras().getBoolean("Record");

            setContentView(R.layout.activity_global_player);

            // A failed lookup or cast is only printed, which leaves the matching view fields null.
            try {
                fragmentsLayout = (ConstraintLayout) this.findViewById(R.id.lyFragments);
                playerFragmentsLayout = (ConstraintLayout) this.findViewById(R.id.lyFragmentsPlayer);
                cameraLayout = (RelativeLayout) this.findViewById(R.id.lyFragmentCamera);
                duetCameraLayout = (RelativeLayout) this.findViewById(R.id.lyFragmentDuetCamera);
                nextFiltersButton = (LinearLayout) this.findViewById(R.id.btNextFilters);
                recordButton = (Button) findViewById(R.id.buttonRecord);
                titleLayout = (RelativeLayout) findViewById(R.id.lyTittle);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //Init VU meter
            vuMeter = new VuMeter(this);
            vuMeter.init(this);

            // Every page change goes through onFragmentStackChanged to update the filters button
            // and the VU meter.
            fragmentController = new RecordPageNavigator(getFragmentManager(), fragmentsLayout, cameraLayout, duetCameraLayout, playerFragmentsLayout,
                    new RecordPageNavigator.OnPageChangedListener() {
                        @Override
                        public void onPageChanged() {
                            onFragmentStackChanged();
                        }
                    });

            // The page list differs between recording mode and playback mode.
            fragmentController.buildPageList(recording);

            // A fresh start creates the fragments and wires in the listeners. After a restore, the
            // fragments are rebuilt from the bundle, the karaoke fragment's player is released,
            // and playerListener is attached again.
            if (savedInstanceState == null) {
                fragmentController.setupFragments(App.isLowMemoryDevice(GlobalPlayerActivity.this), new StateListener() {
                    @Override
                    public void onEnabledChanged(boolean isEnabled) {
                        setTitleInfo(App.getInstance().loadKaraokeInfo().getKaraokeTitle(), App.getInstance().loadKaraokeInfo().getKaraokeArtist(), isEnabled);
                    }
                }, cameraSwitchListener, playerListener);
            } else {
                fragmentController.restoreFragments(savedInstanceState, cameraSwitchListener);
                fragmentController.getKaraokeFragment().release();
                fragmentController.getKaraokeFragment().setPlayerListener(playerListener);
            }

            nextFiltersButton.setOnTouchListener(nextFiltersClickListener);
            recordButton.setOnTouchListener(recordClickListener);

            FragmentCamera camera = fragmentController.getCameraFragment();
            try {
                if (camera != null) {
                    // The title colour follows whether the camera fragment is currently recording.
                    setTitleInfo(App.getInstance().loadKaraokeInfo().getKaraokeTitle(), App.getInstance().loadKaraokeInfo().getKaraokeArtist(), camera.isRecording());
                } else {
                    setTitleInfo(App.getInstance().loadKaraokeInfo().getKaraokeTitle(), App.getInstance().loadKaraokeInfo().getKaraokeArtist(), false);
                }
                // In playback mode the button reads Stop and starts disabled;
                // playerListener.onResume enables it after 8 s.
                if (!recording) {
                    recordButton.setText("Stop");
                    disableRecordButton();
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (App.getInstance().loadKaraokeInfo() == null) {
            finish();
        } else {
            // Each message from the observer resyncs the VU meter with the current volume. A new
            // observer is registered on every resume, and onPause unregisters it.
            settingsObserver = new SettingsObserver(new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    vuMeter.syncVolume(GlobalPlayerActivity.this);

                    return true;
                }
            }));
            getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
            updateFiltersButton();
            final FragmentCamera camera = fragmentController.getCameraFragment();
            // Only recording mode with a camera fragment starts the camera. Any other case hides
            // the camera through stopCapture.
            if(camera != null && recording) {
                fragmentController.getCameraFragment().startRecording(new PlaybackSyncListener() {
                    @Override
                    public void onCameraReady() {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                showLoading();
                            }
                        });

                        FragmentFiltersList filtersFragment = fragmentController.getEffectsListFragment();
                        // The camera is turned off for non-VIP users, for a duet that is not a
                        // video duet, or when CAMERA permission is missing. Otherwise the filters
                        // page's active effect and frame are applied, and selection on that page
                        // is enabled.
                        if(!UserSession.getInstance().isVip() || (App.getInstance().loadKaraokeInfo().isDueto() && !App.getInstance().loadKaraokeInfo().isVideoDueto()) || !PermissionHelper.hasPermission(GlobalPlayerActivity.this, android.Manifest.permission.CAMERA)){
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    stopCapture();
                                }
                            });
                        } else if (filtersFragment != null) {
                            fragmentController.getCameraFragment().applyEffect(filtersFragment.getActiveEffectId(), filtersFragment.getActiveFrameId());
                            filtersFragment.enableSelection();
                        }
                        // recording is only assigned in onCreate, so on this path the loading
                        // dialog shown above is dismissed right away.
                        if (recording) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    hideLoading();
                                }
                            });
                        }

                    }

                    @Override
                    public void onRecordingStarted(long posPlayerWhenStartingCamera) {
                        Log.d("Sincro", "PositionPlayerWhenStartRecording: " + fragmentController.getKaraokeFragment().getPosition());
                        // Kept for finishRecording, which forwards it to the edit screen.
                        musicTimeAtStart = posPlayerWhenStartingCamera;
                        Log.d("Sincro", "onStartRecording" + musicTimeAtStart);
                    }
                }, recording);

                // Non-VIP users get an overlay with feature icons, the song's title, artist and
                // cover, and a button that leads to subscriptions.
                if(!UserSession.getInstance().isVip()) {

                    findViewById(R.id.lyInstruccBasic).setVisibility(View.VISIBLE);

                    //Set icons from iconFont
                    TextView icon_videoRecord = (TextView) findViewById(R.id.tvFeatureVideoRecordingX);
                    TextView icon_audio = (TextView) findViewById(R.id.tvFeatureAudioEffectsX);
                    TextView icon_duet = (TextView) findViewById(R.id.tvFeatureOpenDuetX);
                    TextView icon_promotion = (TextView) findViewById(R.id.tvFeatureExtraPromotionX);

                    icon_videoRecord.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
                    icon_audio.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
                    icon_duet.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
                    icon_promotion.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));

                    icon_videoRecord.setText("\uf156");
                    icon_audio.setText("\uf156");
                    icon_duet.setText("\uf156");
                    icon_promotion.setText("\uf156");

                    TextView title = (TextView) findViewById(R.id.tvTitleSongBasic);
                    TextView artist = (TextView) findViewById(R.id.tvArtistSongBasic);
                    title.setText(App.getInstance().loadKaraokeInfo().getKaraokeTitle());
                    artist.setText(App.getInstance().loadKaraokeInfo().getKaraokeArtist());

                    LinearLayout btGoVIP = (LinearLayout) this.findViewById(R.id.lyGoVIPBasicOverlay);
                    btGoVIP.setOnTouchListener(new TouchClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the subscription screen and closes this one.
                            Intent pantallaSubscriptions = new Intent(v.getContext(), SubscriptionActivity.class);
                            startActivityForResult(pantallaSubscriptions, 1111);
                            finish();
                        }
                    });

                    ImageView cover = (ImageView) findViewById(R.id.imgCoverKaraoke);
                    Uri uriCover = Uri.parse(App.getInstance().loadKaraokeInfo().getUrlKaraokeCover());
                    Picasso.with(this).load(uriCover).into(cover);

                    TextView icon_cam = (TextView) findViewById(R.id.icnCamBasic);
                    icon_cam.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
                    icon_cam.setText("\uf2cb");
                }

            } else {
                stopCapture();
            }
            // Shows the current page again if it was hidden. commitAllowingStateLoss avoids the
            // exception a normal commit throws after state has been saved.
            if(fragmentController.getCurrentFragment() != null && fragmentController.getCurrentFragment().isHidden()) {
                getFragmentManager().beginTransaction().show(fragmentController.getCurrentFragment()).commitAllowingStateLoss();
            }

            // The title is repainted on each resume to match the camera's recording state.
            setTitleInfo(App.getInstance().loadKaraokeInfo().getKaraokeTitle(), App.getInstance().loadKaraokeInfo().getKaraokeArtist(), camera != null && camera.isRecording());
        }
    }

    /**
     * While the player is playing, Back asks for confirmation to stop. While the countdown runs,
     * Back is ignored. Otherwise, playback mode closes the screen and recording mode returns to
     * the previous page.
     */
    @Override
    public void onBackPressed() {
        if (!recording) {
            if (fragmentController.getKaraokeFragment().isPlaying()) {
                showStopRecordingDialog();
            }else if(!fragmentController.getCounterFragment().isRunning()) {
                finish();
            }
        } else {
            if (fragmentController.getKaraokeFragment().isPlaying()) {
                showStopRecordingDialog();
            } else if(!fragmentController.getCounterFragment().isRunning()) {
                fragmentController.previousPage(this);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen after the countdown ends the session, and in recording mode opens the
        // edit screen.
        if(recordingStarted) {
            finishRecording();
        }
        // Pairs with the registration in onResume.
        getApplicationContext().getContentResolver().unregisterContentObserver(settingsObserver);
    }

    /**
     * Writes the title and artist into the header views. whiteText picks white or black for both.
     */
    private void setTitleInfo(String title, String artist, boolean whiteText) {
        //Title and artist
        TextView titleTV = (TextView) findViewById(R.id.icTitle);
        TextView artistTV = (TextView) findViewById(R.id.icTitle2);
        titleTV.setText(title);
        artistTV.setText(artist);

        if(whiteText) {
            titleTV.setTextColor(getResources().getColor(R.color.white));
            artistTV.setTextColor(getResources().getColor(R.color.white));
        } else {
            titleTV.setTextColor(getResources().getColor(R.color.black));
            artistTV.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * In recording mode, opens the edit screen with four extras: whether the camera recorded
     * video, the music start time, filters enabled only on devices not flagged low-memory, and
     * scoring off. In every mode it then clears recordingStarted, stops the karaoke player and
     * closes this screen.
     */
    private void finishRecording() {
        if(recording) {
            Intent pantallaEditRecording = new Intent(GlobalPlayerActivity.this, EditRecordingActivity.class);
            pantallaEditRecording.putExtra("isVideoRecording", fragmentController.getCameraFragment().isRecording());

            pantallaEditRecording.putExtra("lTimeMusic", musicTimeAtStart);
            pantallaEditRecording.putExtra("withFilter", !App.isLowMemoryDevice(GlobalPlayerActivity.this));
            pantallaEditRecording.putExtra("withScoring", false);
            startActivity(pantallaEditRecording);
            Log.d("Sincro", "Sincro: " + musicTimeAtStart);
        }
        recordingStarted = false;
        if(fragmentController != null && fragmentController.getKaraokeFragment() != null) {
            fragmentController.getKaraokeFragment().stop();
        }
        finish();
    }

    /**
     * The dialog is created on first use and reused afterwards. Errors while showing it are
     * ignored.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.string.loading);
        }
        try {
            loadingDialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing before showLoading has ever run; dismissal errors are ignored.
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismissDialog();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Always shows the loading dialog. On the first call it builds the downloader, then either
     * downloads the audio or, when a local karaoke file is already set, starts playback directly.
     * Later calls prepare playback at once, and hide loading only in recording mode.
     */
    public void loadKaraoke() {
        showLoading();
        if (karaokePlayer == null) {
            try {
                karaokePlayer = new KaraokeDownloader(App.getInstance().loadKaraokeInfo().getKaraokeType());
                String karaokeId;
                // Types 6, 2 and 3 are handled as duets: the info object is cast to DuetInfo and
                // its duet id is used. For example, type 2 uses getIdDueto(), while any other type
                // uses getKaraokeId().
                if (App.getInstance().loadKaraokeInfo().getKaraokeType() == 6
                        || App.getInstance().loadKaraokeInfo().getKaraokeType() == 2 ||
                        App.getInstance().loadKaraokeInfo().getKaraokeType() == 3) {
                    DuetInfo duet = (DuetInfo) App.getInstance().loadKaraokeInfo();
                    karaokeId = duet.getIdDueto();

                } else {
                    karaokeId = App.getInstance().loadKaraokeInfo().getKaraokeId();
                }

                DownloadCallback callback = new DownloadCallback() {
                    @Override
                    public void onComplete() {
                        // startPlayback touches fragments, so it is moved onto the UI thread
                        // whichever thread completes the download.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startPlayback();
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                };

                if (App.getInstance().loadKaraokeInfo().getKaraokeFile() == null) {
                    karaokePlayer.downloadAudioForResult(GlobalPlayerActivity.this, karaokeId, callback);
                } else {
                    callback.onComplete();
                }
            }catch (Exception e) {
                // Any failure while setting up (for example, a failed DuetInfo cast) closes the
                // screen.
                finish();
            }
        } else {
            startPlayback();
            if (recording) {
                hideLoading();
            }
        }
    }

    /**
     * Passes the karaoke info to the karaoke fragment's prepare, along with the duet video view
     * when a duet camera fragment exists (null otherwise).
     */
    private void startPlayback() {
        VideoView videodueto = null;
        FragmentDuetCamera fragment = fragmentController.getDuetCameraFragment();
        if(fragment != null) {
            videodueto = fragment.getDuetVideoView();
        }
        if(fragmentController.getKaraokeFragment() != null) {
            fragmentController.getKaraokeFragment().prepare(App.getInstance().loadKaraokeInfo(), videodueto);
        }
    }

    /**
     * Half opacity and no clicks mark the button as inactive.
     */
    private void disableRecordButton() {
        recordButton.setAlpha(.5f);
        recordButton.setClickable(false);
    }

    /**
     * Hides the camera preview and unchecks the camera option on the effects page, skipping
     * whichever fragment is absent.
     */
    public void stopCapture(){
        FragmentCamera cameraFragment = fragmentController.getCameraFragment();
        if(cameraFragment != null) {
            cameraFragment.hideCamera();
        }
        if(fragmentController.getEffectsListFragment() != null) {
            fragmentController.getEffectsListFragment().uncheckCamera();
        }
    }

    /**
     * On the filters page, the next button scales up to full size and receives its listener, and
     * the VU meter is hidden. On any other page, the button shrinks to zero, loses its listener,
     * and the VU meter is shown. If animating throws, visibility is set directly instead.
     */
    private void updateFiltersButton() {
        if(!(fragmentController.getCurrentFragment() instanceof FragmentFiltersList)) {
            try {
                nextFiltersButton.animate().scaleY(0).scaleX(0);
            } catch(Exception e) {
                nextFiltersButton.setVisibility(View.GONE);
            }
            nextFiltersButton.setOnTouchListener(null);
            vuMeter.show();
        } else {

            try {
                nextFiltersButton.animate().scaleY(1).scaleX(1);
            } catch(Exception e) {
                nextFiltersButton.setVisibility(View.VISIBLE);
            }
            nextFiltersButton.setOnTouchListener(nextFiltersClickListener);
            vuMeter.hide();
        }
    }

    /**
     * Builds a new untitled yes/no dialog on each call. The layoutYES row ends the session via
     * finishRecording; the layoutNO row only closes the dialog.
     */
    private void showStopRecordingDialog() {
        yesNoDialog = new Dialog(this);
        yesNoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        yesNoDialog.setContentView(R.layout.alertyesno);
        ((TextView)yesNoDialog.findViewById(R.id.alerttitle)).setText(getString(R.string.singRecord));
        ((TextView)yesNoDialog.findViewById(R.id.alerttext)).setText(getString(R.string.stoprecord));

        LinearLayout btCancel= (LinearLayout) yesNoDialog.findViewById(R.id.layoutYES);
        btCancel.setOnTouchListener(new TouchClickListener(3) {
            @Override
            public void onClick(View v) {
                finishRecording();
                if(!isFinishing()) {
                    yesNoDialog.dismiss();
                }
            }
        });
        LinearLayout btYes= (LinearLayout) yesNoDialog.findViewById(R.id.layoutNO);
        btYes.setOnTouchListener(new TouchClickListener(3) {
            @Override
            public void onClick(View v) {
                if(!isFinishing()) {
                    yesNoDialog.dismiss();
                }
            }
        });

        // The dialog is shown only while the activity is not finishing.
        if(!isFinishing()) {
            yesNoDialog.show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Navigator state goes into the same bundle that onCreate and onRestoreInstanceState later
        // receive.
        fragmentController.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after super, so the restored fragments already exist when the navigator reads its
        // state.
        fragmentController.restoreState(savedInstanceState);
    }

    public void onFragmentStackChanged() {
        updateFiltersButton();
    }

    /**
     * Returns true with no request when audio and storage are granted, even if the camera is not.
     * Otherwise it requests every listed permission. The callback relaunches this screen's intent
     * when all are granted, or when every denial is CAMERA.
     */
    public boolean checkRequiredPermissions() {
        if (!PermissionHelper.hasPermission(this, Manifest.permission.RECORD_AUDIO) || !PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ArrayList<String> missingPermissions = PermissionHelper.requestMissingPermissions(this, permissions, new PermissionCallback() {
                @Override
                public void onAllGranted() {
                    startActivity(getIntent());
                }

                @Override
                public void onDenied(String[] deniedPermissions) {
                    for (String deniedPermission : deniedPermissions) {
                        if (!deniedPermission.equalsIgnoreCase(Manifest.permission.CAMERA)) {
                            return;
                        }
                    }
                    startActivity(getIntent());
                }
            });
            // Only a missing camera permission still allows an audio recording
            if (missingPermissions.size() > 0 && (missingPermissions.size() > 1 || !missingPermissions.contains(Manifest.permission.CAMERA))) {
                finish();
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the shared downloader makes the next instance build and load a fresh one.
        karaokePlayer = null;
    }

    @Override
    public void finish(){
        super.finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through AudioContextWrapper before the activity uses it.
        super.attachBaseContext(AudioContextWrapper.wrap(newBase));
    }
}
