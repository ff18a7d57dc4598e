/*
 * Shows one karaoke recording with a video player, its counts and a paged comment list; the
 * recording comes either from the web service or, when isLocal is set, from LocalRecordingManager.
 * onCreate reads the intent extras and picks the layout, and onResume binds the views and wires
 * playback. Unless in group-preview mode, onResume then calls loadRecording, which fetches data on
 * a worker thread and ends in showRecordingInfo, which posts the UI update and builds the comment
 * adapter. Fields such as rec, comments, thumbnail and the title strings are written on worker
 * threads and read in runnables posted to the UI thread. Like, follow, share and comment actions
 * reach this class through the adapter's listener, and each network call runs on its own new
 * thread.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.view.SimpleDraweeView;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.LoginActivity;
import com.telmenia.redkaraoke.singrecord.analytics.AnalyticsDispatcher;
import com.telmenia.redkaraoke.singrecord.analytics.RecordingEvent;
import com.telmenia.redkaraoke.singrecord.edit.CustomVideoView;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.profile.ProfileCache;
import com.telmenia.redkaraoke.singrecord.profile.ProfileCounts;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.ActivityUtils;
import com.telmenia.redkaraoke.singrecord.util.LocalRecordingManager;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.ads.InterstitialManager;
import com.telmenia.redkaraoke.singrecord.util.api.RecordingXmlParser;
import com.telmenia.redkaraoke.singrecord.webservice.RecordingInfo2;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class CommentsActivity extends Activity {
    /**
     * Read from the "recid" extra in onCreate and again in loadRecording; in group-preview mode
     * with isLocal set, playVideo parses it directly as the media URI.
     */
    String recordingId;
    /**
     * Falls back to AppConfig.songTitle when the "site" extra is absent, and is passed to every
     * web-service call in this class.
     */
    String site;
    boolean isLocal = false;
    CustomVideoView videoView;
    TextView playIcon;
    TextView playsIcon;
    TextView likeIcon;
    private TextView commentsIcon;
    private SimpleDraweeView userPhoto;
    private TextView username;
    TextView numComments;
    TextView numLikes;
    TextView numPlays;
    TextView title;
    TextView artist;
    LinearLayout processingLayout;
    RecyclerView commentsList;
    CommentsAdapter mAdapter;
    FrameLayout videoPlaceholder;
    /**
     * Filled by the loadRecording worker thread for remote recordings only; it stays null for
     * local ones and in group preview, which is why most callbacks test it before use.
     */
    Recording rec;
    /**
     * First page of up to 20 comments, fetched in loadRecording and handed to the adapter by
     * setupCommentsList.
     */
    List<VideoComment> comments;
    LoadingDialog loadingDialog;
    Dialog notLoggedDialog;
    /**
     * Same object as this, set in onCreate so the anonymous runnables and listeners can reach the
     * activity.
     */
    CommentsActivity activity;
    /**
     * Replaced by a new Handler on every startVideoAfterDelay call; onPause clears whatever this
     * field holds at that moment.
     */
    Handler handler;
    /**
     * Lets showRecordingInfo trigger at most one extra loadRecording; this class only ever clears
     * it.
     */
    boolean retryAllowed = true;
    /**
     * When true, loadRecording skips the loading dialog and a landscape back press rotates to
     * portrait instead of finishing.
     */
    private boolean fullscreen = false;
    /**
     * Restored from the "seek" key saved in onSaveInstanceState, and used as the start offset in
     * milliseconds when the play icon is tapped.
     */
    int seekPosition = 0;
    private Typeface iconTypeface;
    /**
     * Polling thread from checkProcessing; the null check there keeps it to one per activity, and
     * onDestroy interrupts it.
     */
    private Thread playThread;
    private String userName = "";
    private String userPictureUrl = "";
    private String recordingTitle = "";
    private String recordingArtist = "";
    private Bitmap thumbnail = null;
    private SongItem localRecording;
    private boolean isGroupPreview = false;
    private boolean isGroupClosed;
    private int pendingCount;
    private MediaPlayer mediaPlayer;
    /**
     * Set by playVideo and cleared in onPause and onDestroy. onPrepared starts playback only while
     * it is true, and showRecordingInfo paints the thumbnail behind the video only while it is
     * false.
     */
    boolean videoPlaying = false;
    /**
     * Limits the play analytics event to one per activity; it is cleared only after a dispatch
     * that did not throw.
     */
    boolean canCountPlay = true;
    LinearLayoutManager layoutManager;
    boolean loadingMore;

    /**
     * Watchdog for a video that does not start. Every 500 ms, if the position is still 0, it seeks
     * to 0, starts again and schedules itself once more. The chain ends as soon as the position
     * moves past 0, videoView becomes null, or onPause removes the pending callbacks.
     */
    private void startVideoAfterDelay() {
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoView != null) {
                    // A non-zero position shows playback has begun, so no further run is
                    // scheduled.
                    if (videoView.getCurrentPosition() == 0) {
                        videoView.seekTo(0);
                        videoView.start();
                        Log.e("CommentsActivity", "forceStartVideoView currentPosition = " + videoView.getCurrentPosition());
                        startVideoAfterDelay();
                    }
                }
            }
        }, 500);
    }

    /**
     * Sends a HEAD request and returns true only for a 200 response; any other status and any
     * exception, such as a timeout or DNS failure, give false. It blocks on network I/O, and its
     * caller is the polling thread in checkProcessing.
     */
    public static boolean isUrlAvailable(String urlAddress) {
        boolean available = false;
        HttpURLConnection urlConnection;
        int responseCode;
        try {
            // setFollowRedirects is a static setting for all HttpURLConnection instances in the
            // process. With it off, a 301 or 302 reply is returned as-is rather than followed, so
            // this method reports it as unavailable.
            HttpURLConnection.setFollowRedirects(false);

            urlConnection = (HttpURLConnection) new URL(urlAddress).openConnection();
            urlConnection.setRequestMethod("HEAD");
            responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                available = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            available = false;
        }

        return available;
    }

    /**
     * Reads the extras used by the rest of the class and chooses between the preview and normal
     * layouts; view binding is left to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Icon typeface from FontManager, used later for the play icon; the other icons get the
        // IconFontLoader typeface in onResume.
        iconTypeface = FontManager.getInstance().getTypeface(this, 0);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Only the seek position is restored here, so after recreation the next tap on play
        // resumes from where the saved instance left off.
        if (savedInstanceState != null) {
            seekPosition = savedInstanceState.getInt("seek");
        }
        Intent i = getIntent();
        recordingId = i.getStringExtra("recid");
        isGroupPreview = i.getBooleanExtra("isGroupPreview", false);
        isGroupClosed = i.getBooleanExtra("isGroupClosed", false);

        try {
            isLocal = i.getBooleanExtra("isLocal", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            site = i.getStringExtra("site");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Same default that loadRecording applies again when it rereads the intent.
        if (site == null) site = AppConfig.songTitle;

        Fabric.with(this, new Crashlytics());
        // The preview layout is used with isGroupPreview, and onResume then skips binding the
        // counters, comment list and placeholder.
        if (isGroupPreview) {
            setContentView(R.layout.coments_video_activity_preview);
        } else {
            setContentView(R.layout.coments_video_activity);
        }

        // Must be set before onResume, because loadRecording and the listeners created there call
        // through this field.
        activity = this;
        pendingCount = 0;
        AnalyticsTracker.trackScreen("[PFX]recordings[SFX]", this);
    }

    @Override
    protected void onResume() {
        // Rebinds the views and listeners on every resume, so returning to the activity also
        // restarts loadRecording in non-preview mode.
        super.onResume();
        if (!isGroupPreview) {
            playIcon = (TextView) findViewById(R.id.icPlay);
            playsIcon = (TextView) findViewById(R.id.icPlays);
            videoPlaceholder = (FrameLayout) findViewById(R.id.videoPlaceholder);
            userPhoto = (SimpleDraweeView) findViewById(R.id.userPhoto);
            username = (TextView) findViewById(R.id.username);
            numComments = (TextView) findViewById(R.id.num_comments);
            numLikes = (TextView) findViewById(R.id.num_likes);
            numPlays = (TextView) findViewById(R.id.num_plays);
            title = (TextView) findViewById(R.id.title);
            artist = (TextView) findViewById(R.id.artist);
            likeIcon = (TextView) findViewById(R.id.icLike);
            commentsList = (RecyclerView) findViewById(R.id.listView);
            likeIcon.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
            likeIcon.setText("\uf514");

            //Progress Bar
            processingLayout = (LinearLayout) findViewById(R.id.lyProcessing);

            playsIcon.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
            playsIcon.setText("\uf537");
            commentsIcon = (TextView) findViewById(R.id.icComments);
            commentsIcon.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
            commentsIcon.setText("\uf365");

            // A local recording has no server counts, so the comment, like and play counters are
            // hidden from the start.
            if (isLocal) {
                commentsIcon.setVisibility(View.GONE);
                numComments.setVisibility(View.GONE);
                numLikes.setVisibility(View.GONE);
                numPlays.setVisibility(View.GONE);
            }
            // In landscape the comment area is hidden so the video can take the screen;
            // onConfigurationChanged applies the same rule later.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                findViewById(R.id.layoutComments).setVisibility(View.GONE);
            }
            // Each non-preview resume is counted, and an interstitial is shown when the count is a
            // multiple of speed. With speedMultiplier 3 it fires on the 3rd, 6th and 9th resume;
            // with 0 or 1 speed stays 1 and it fires on every resume for non-VIP users.
            AppConfig.streakCount++;
            int speed = 1;
            if (AppConfig.speedMultiplier > 1)
                speed = AppConfig.speedMultiplier;
            if (!UserSession.getInstance().isVip() && AppConfig.streakCount % speed == 0) {
                try {
                    // The ad is shown only if it has already loaded, and any error from the ad
                    // manager is logged and ignored.
                    if (InterstitialManager.getInstance().interstitial.isLoaded()) {
                        InterstitialManager.getInstance().interstitial.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
        mediaPlayer = new MediaPlayer();
        // The player view and its media controller exist in both layouts, so this part runs in
        // preview mode too.
        videoView = (CustomVideoView) findViewById(R.id.videoView);
        final OrientationMediaController mediaController = new OrientationMediaController(this);
        videoView.setMediaController(mediaController);
        videoView.requestFocus();

        // Bound again outside the non-preview block so the preview layout also gets a working play
        // icon.
        playIcon = (TextView) findViewById(R.id.icPlay);
        playIcon.setTypeface(iconTypeface);
        playIcon.setText("\uf39b");
        playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Starts playback from the saved offset, then arms the restart watchdog in case
                // the first start does not take.
                playVideo(seekPosition);
                startVideoAfterDelay();
                try {
                    // The event is dispatched only for a loaded remote recording. If dispatch
                    // throws, canCountPlay stays true and the next tap tries again.
                    if (canCountPlay && !isLocal && rec != null) {
                        AnalyticsDispatcher.dispatch(new RecordingEvent(rec.getUserName(), recordingId, rec.getTitle(),
                                rec.getArtist(), rec.getMediaType(), rec.isDuet()));
                        canCountPlay = false;
                    }
                } catch (Exception e) {
                }
            }

        });

        // On completion the play icon returns. For media types "3" and "4" the overlay that
        // playVideo faded out is faded back in, and setFillAfter keeps it visible after the
        // animation ends.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                playIcon.setVisibility(View.VISIBLE);
                if (!isLocal && rec != null
                        && (rec.getMediaType().toString().equals("3") || rec.getMediaType().toString().equals("4"))) {
                    LinearLayout linearLayout3;
                    linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
                    final Animation appear = AnimationUtils.loadAnimation(activity, R.anim.appear);
                    appear.setFillAfter(true);
                    linearLayout3.startAnimation(appear);
                }
            }
        });
        // Group preview never loads a recording, so rec and localRecording stay null and playback
        // depends only on the intent extras.
        if (!isGroupPreview) {
            loadRecording();
        }
    }

    /**
     * Loads the recording in two phases. A posted runnable may show the loading dialog, and then a
     * new thread fetches the data and finishes with showRecordingInfo. It can run more than once
     * per activity, from onResume and from the retry in showRecordingInfo.
     */
    final void loadRecording() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!fullscreen) {
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(activity, R.string.loading);
                    }
                    // rec is still null on a first load, so the dialog only appears on later loads
                    // of a recording that is not processing.
                    if (!activity.isFinishing() && !loadingDialog.isShowing() && rec != null && !rec.isProcessing()) {
                        loadingDialog.show();
                    }
                }
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The extras are read again on the worker thread, giving the same values that
                // onCreate stored.
                Intent i = getIntent();
                recordingId = i.getStringExtra("recid");
                isGroupPreview = i.getBooleanExtra("isGroupPreview", false);
                isGroupClosed = i.getBooleanExtra("isGroupClosed", false);

                try {
                    isLocal = i.getBooleanExtra("isLocal", false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    site = i.getStringExtra("site");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (site == null) site = AppConfig.songTitle;

                if (!isLocal) {
                    // Blocking network call. checkProcessing runs right after, so the processing
                    // banner or the play icon is set before the comments are fetched.
                    RecordingXmlParser xp = RedKaraokeWebService.getPlayRecording(recordingId, site);
                    rec = xp.getRecording();
                    checkProcessing(rec);
                } else {
                    LocalRecordingManager lm = new LocalRecordingManager(activity);
                    localRecording = lm.getRecording(recordingId);
                }

                if (!isLocal) {
                    if (rec != null) {
                        try {
                            // The first page is requested with count "20" and offset "0"; the
                            // scroll listener in setupCommentsList continues from this point.
                            comments = RedKaraokeWebService.getRecordingFeedbacks(rec.getRecordingId(), "20", "0", site)
                                    .getComments();
                            thumbnail = rec.getThumbnail(CommentsActivity.this);
                            userName = rec.getUserName();
                            recordingTitle = rec.getTitle();
                            recordingArtist = rec.getArtist();
                            userPictureUrl = rec.getAvatarUrl();
                        } catch (Exception ex) {
                            // An exception stops the remaining assignments, so fields set before
                            // it keep their new values and the rest keep their earlier ones.
                            Crashlytics.logException(ex);
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null && !isFinishing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                } else {
                    // For a local recording the user name and picture come from the signed-in
                    // profile rather than from the recording. Any failure, such as a missing
                    // profile, is ignored and leaves empty strings and a null thumbnail.
                    if (localRecording != null) {
                        try {
                            thumbnail = localRecording.loadBitmap(CommentsActivity.this);
                            userName = UserSession.getInstance().getUserProfile().strUserProfileName;
                            recordingTitle = localRecording.getAlbum();
                            recordingArtist = localRecording.getArtist();
                            userPictureUrl = UserSession.getInstance().getUserProfile().strUserProfilePictureURL;
                        } catch (Exception ex) {
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // INVISIBLE rather than GONE keeps the comment area's space in the
                            // layout while hiding it for local recordings.
                            findViewById(R.id.layoutComments).setVisibility(View.INVISIBLE);
                            if (loadingDialog != null && !isFinishing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                }

                // Shown once the thumbnail and title fields above are filled; with no bitmap the
                // no-bitmap branch triggers one reload through retryAllowed.
                showRecordingInfo();
            }

        }).start();
    }

    /**
     * With a recording that is still processing, it shows the processing banner, hides play, and
     * starts a thread that polls the video URL until it answers 200, then restores the play icon
     * and marks the recording processed. With a null or finished recording it shows the play icon
     * and hides the banner immediately.
     */
    private void checkProcessing(final Recording recording) {
        //Check if uncompleted;
        if (recording != null && recording.isProcessing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // In the preview layout these views may not be bound, so failures here are
                    // swallowed.
                    try {
                        processingLayout.setVisibility(View.VISIBLE);
                        playIcon.setVisibility(View.GONE);
                    } catch (Exception ex) {

                    }
                }
            });
            // A reload through loadRecording calls this again; the null check keeps a second
            // poller from starting.
            if (playThread == null) {
                playThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Poll every 30 seconds until the processed video can be reached
                        while (!isUrlAvailable(recording.getVideoUrl())) {
                            try {
                                Thread.sleep(30 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                // An interrupt from onDestroy ends polling here. An interrupt that
                                // arrives during isUrlAvailable leaves the interrupt flag set, so
                                // the next sleep throws at once.
                                return;
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // videoView is null after onDestroy. The play icon is shown only
                                // if the video is not already running, so a user who started
                                // playback early is not interrupted.
                                if (videoView != null && !videoView.isPlaying()) {
                                    playIcon.setVisibility(View.VISIBLE);
                                }
                                processingLayout.setVisibility(View.GONE);
                                if (recording != null) {
                                    recording.markProcessed();
                                }
                            }
                        });
                    }
                });
                playThread.start();
            }
        } else {
            // Also reached when rec is null after a failed fetch, so the play icon is shown even
            // without recording data.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    playIcon.setVisibility(View.VISIBLE);
                    processingLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Copies the fetched fields into final locals, then posts one UI update that fills the title,
     * artist, thumbnail and counters and builds the comment list. The loop runs once, or a second
     * time only if posting itself throws while a retry is still allowed.
     */
    private void showRecordingInfo() {
        while (true) {
            try {
                final String titleText = recordingTitle;
                final String artistText = recordingArtist;
                final Bitmap bitmap = thumbnail;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            title.setText(titleText);
                            artist.setText(artistText);
                            // Without a thumbnail bitmap the single allowed reload is spent here.
                            // Any exception in the update below, such as rec being null for a
                            // remote recording, spends it in the catch instead.
                            if (bitmap != null && videoView != null) {
                                // The thumbnail goes behind the video only while nothing is
                                // playing, so a reload does not cover a running video.
                                if (!videoPlaying)
                                    videoView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                                // For media types "3" and "4" the placeholder is hidden and only
                                // the video view shows the thumbnail. Every other type, and local
                                // recordings, also get the thumbnail in the placeholder.
                                if (rec == null || (!rec.getMediaType().equals("3") && !rec.getMediaType().equals("4"))) {
                                    videoPlaceholder.setBackgroundDrawable(new BitmapDrawable(bitmap));
                                    videoPlaceholder.setVisibility(View.VISIBLE);
                                } else {
                                    videoPlaceholder.setVisibility(View.GONE);
                                }
                            } else if (retryAllowed) {
                                retryAllowed = false;
                                loadRecording();
                            }
                            // Each call builds a fresh adapter, so a reload replaces the comment
                            // list rather than appending to it.
                            if (!isLocal) {
                                setupCommentsList();
                                numComments.setText(rec.getNumComments());
                                numLikes.setText(rec.getNumLikes());
                                numPlays.setText(rec.getNumPlays());
                            } else {
                                // Local recordings have no server likes or plays, so those icons
                                // and the play count are hidden.
                                likeIcon.setVisibility(View.GONE);
                                playsIcon.setVisibility(View.GONE);
                                numPlays.setVisibility(View.GONE);
                            }
                        } catch (Exception ex) {
                            if (retryAllowed) {
                                retryAllowed = false;
                                loadRecording();
                            }
                        }
                    }
                });
            } catch (Exception ex) {
                if (retryAllowed) {
                    retryAllowed = false;
                    loadRecording();
                    continue;
                }
            }
            // Reached after a post that did not throw, and also after a failed post once the retry
            // is used up.
            return;
        }
    }

    /**
     * Builds the layout manager and the adapter for the current comments. It maps each adapter
     * listener callback onto an action in this class and attaches the scroll listener that loads
     * further pages of 20.
     */
    private void setupCommentsList() {
        layoutManager = new LinearLayoutManager(this);
        commentsList.setLayoutManager(layoutManager);
        commentsList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            commentsList.setNestedScrollingEnabled(true);
        // rec.getUserId() is read here, so this must run only after a remote recording has loaded.
        mAdapter = new CommentsAdapter(activity, comments, site, rec.getUserId(), rec, isLocal, new CommentActionListener() {
            @Override
            public void onCommentPosted(final String text) {
                postComment(text);
            }

            @Override
            public void onLoadStart() {
                // The view returned here is discarded; only the like counter below is changed.
                findViewById(R.id.icLike);
                TextView txtLikes = (TextView) findViewById(R.id.num_likes);

                // The shown like count drops by one but never below zero, so "5" becomes "4" and
                // "0" stays "0". A vote of 0 is then sent on its own thread.
                if (Integer.parseInt(txtLikes.getText().toString()) > 0) {
                    txtLikes.setText(String.valueOf(Integer.parseInt(txtLikes.getText().toString()) - 1));
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        RedKaraokeWebService service = new RedKaraokeWebService();
                        if (rec != null) {
                            service.voteRecording(rec.getUserId(), rec.getRecordingId(), 0, site);
                        }
                    }
                }).start();
            }

            // onCancel adds a like; onRefresh shares the recording; onDelete follows the
            // recording's owner; onReport unfollows them.
            @Override
            public void onCancel() {
                addLike();
            }

            @Override
            public void onRefresh() {
                shareRecording();
            }

            @Override
            public void onDelete() {
                follow();
            }

            @Override
            public void onReport() {
                unfollow();
            }

        });
        commentsList.setAdapter(mAdapter);
        commentsList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The loadingMore flag ensures only one page request runs at a time. It is set on
                // the UI thread and cleared once the page is added or found empty.
                if (!loadingMore) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    // Loads when the last item is in view. With 21 items, the first visible at 15
                    // and 6 visible, 15 + 6 = 21 ≥ 21, so the next page is requested. An adapter
                    // with no items never triggers a load.
                    if (mAdapter.getItemCount() != 0 && (visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        loadingMore = true;
                        // The request runs on a new thread; its results go back to the UI thread
                        // through runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                RedKaraokeWebService service = new RedKaraokeWebService();
                                final List<VideoComment> comments;
                                // The offset is the number of comments loaded (the item count less
                                // the header row). For example, after 40 loaded comments the request
                                // is for 20 starting at 40.
                                comments = RedKaraokeWebService.getRecordingFeedbacks(rec.getRecordingId(), "20",
                                        "" + (mAdapter.getItemCount() - 1), site).getComments();
                                int currLength = mAdapter.getItemCount();
                                if (comments != null && comments.size() > 0) {
                                    // Comments are added and notifyDataSetChanged runs on the UI
                                    // thread. An empty page leaves the list as it was and simply
                                    // re-arms the listener.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAdapter.appendComments(comments);
                                            mAdapter.notifyDataSetChanged();
                                            loadingMore = false;
                                        }
                                    });
                                } else {
                                    loadingMore = false;
                                }
                            }
                        }).start();
                    }
                }
            }
        });
    }

    /**
     * A local recording shares its media file through a chooser. A remote one fetches its details
     * on a worker thread and shares the social title and URL as plain text.
     */
    private void shareRecording() {
        if (isLocal) {
            LocalRecordingManager lm = new LocalRecordingManager(this);
            SongItem localRecording = lm.getRecording(recordingId);
            Intent share = new Intent(Intent.ACTION_SEND);
            // The flag keeps the chosen share target out of this task when the task is later reset
            // from the launcher.
            share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            share.setType("video/*");

            // The path comes from a fresh LocalRecordingManager lookup rather than the
            // localRecording field.
            File media = new File(localRecording.getMediaPath());
            Uri uri = Uri.fromFile(media);

            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, getString(R.string.share)));
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        RedKaraokeWebService s = new RedKaraokeWebService();
                        // The call fills s.recordingDetail as a side effect; when that stays null
                        // nothing is shared, and any exception is ignored silently.
                        s.getRecordingInLanguage(recordingId, site);
                        RecordingInfo2 info = s.recordingDetail;
                        if (info != null) {
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("text/plain");
                            // The text is the social title and the URL separated by one space,
                            // with an empty subject.
                            i.putExtra(Intent.EXTRA_TEXT, info.socialTitle + " " + info.url);
                            i.putExtra(Intent.EXTRA_SUBJECT, "");
                            startActivity(Intent.createChooser(i, getString(R.string.share)));
                        }
                    } catch (Exception ex) {
                    }
                }
            }).start();

        }
    }

    /**
     * Does nothing for local recordings. Without a signed-in profile it shows the not-logged-in
     * overlay, and for an empty message it shows a toast. Otherwise it shows the loading dialog
     * and posts the comment on a worker thread, then reloads the first page into the adapter.
     */
    private void postComment(final String message) {
        if (!isLocal) {
            if (UserSession.getInstance().getUserProfile() == null) {
                // The overlay's OK button only hides it. Its login button closes the left drawer,
                // opens LoginActivity in a new task, and then hides it.
                notLoggedDialog = new Dialog(activity.getLayoutInflater().getContext());
                notLoggedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                notLoggedDialog.setContentView(R.layout.notlogged_overlay);
                notLoggedDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                ((TextView) notLoggedDialog.findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notLoggedDialog.hide();
                    }
                });
                ((TextView) notLoggedDialog.findViewById(R.id.btnLogin)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ((DrawerLayout) findViewById(R.id.left_drawer).getParent()).closeDrawer(Gravity.LEFT);
                        activity.startActivity(intent);
                        notLoggedDialog.hide();
                    }
                });
                if (!activity.isFinishing()) {
                    notLoggedDialog.show();
                }
            } else if (message.toString().isEmpty()) {
                // The empty check uses isEmpty, so a message of only spaces passes through and is
                // sent.
                Toast.makeText(getApplicationContext(), getString(R.string.commentempty), Toast.LENGTH_LONG).show();
            } else {
                final RedKaraokeWebService service = new RedKaraokeWebService();
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(activity, R.string.loading);
                }
                if (!activity.isFinishing() && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The message is first passed through ActivityUtils.escapeUnicode and then
                        // URL-encoded as UTF-8 before it is sent.
                        String text = ActivityUtils.escapeUnicode(message.toString());
                        try {
                            // Turns the string into default-charset bytes and decodes them as
                            // UTF-8; on Android the default charset is UTF-8, so the text comes
                            // back unchanged.
                            text = new String(text.getBytes(), "UTF-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            text = URLEncoder.encode(text, "UTF-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (rec != null) {
                            // A result of 1 is treated as success; any other value shows the error
                            // toast.
                            if (service.addRecordingComment(rec.getUserId(), rec.getRecordingId(), text, site) == 1) {
                                // After success, the first 20 comments are fetched again and
                                // replace the adapter's list, so the new comment appears and any
                                // pages loaded before are dropped.
                                final List<VideoComment> newComments = RedKaraokeWebService.getRecordingFeedbacks(
                                        rec.getRecordingId(), "20", "0", site).getComments();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter.replaceComments(newComments);
                                        TextView txtComments = (TextView) findViewById(R.id.num_comments);
                                        // The shown comment count goes up by one locally rather
                                        // than being reloaded from the server; "12" becomes "13".
                                        txtComments.setText(String.valueOf(Integer.parseInt(txtComments.getText().toString()) + 1));
                                        Toast.makeText(CommentsActivity.this, getString(R.string.message_sent),
                                                Toast.LENGTH_LONG).show();
                                        if (mAdapter != null) {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            } else {
                                try {
                                    Toast.makeText(CommentsActivity.this, getString(R.string.error), Toast.LENGTH_LONG).show();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The loading dialog is dismissed whatever the outcome, including when rec
                        // is null and nothing was sent.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * For a signed-in user, the shown like count goes up at once, for example "7" to "8", and a
     * vote with value 10 is sent on a worker thread. The shown count is not changed back if the
     * call fails. Without a profile, the same not-logged-in overlay as in postComment is shown.
     */
    public final void addLike() {
        if (UserSession.getInstance().getUserProfile() != null) {
            TextView txtLikes = (TextView) findViewById(R.id.num_likes);

            txtLikes.setText(String.valueOf(Integer.parseInt(txtLikes.getText().toString()) + 1));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RedKaraokeWebService s = new RedKaraokeWebService();
                    if (rec != null) {
                        s.voteRecording(rec.getUserId(), rec.getRecordingId(), 10, site);
                    }
                }
            }).start();
        } else {
            notLoggedDialog = new Dialog(activity.getLayoutInflater().getContext());
            notLoggedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            notLoggedDialog.setContentView(R.layout.notlogged_overlay);
            notLoggedDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            ((TextView) notLoggedDialog.findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notLoggedDialog.hide();
                }
            });
            ((TextView) notLoggedDialog.findViewById(R.id.btnLogin)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((DrawerLayout) findViewById(R.id.left_drawer).getParent()).closeDrawer(Gravity.LEFT);
                    activity.startActivity(intent);
                    notLoggedDialog.hide();
                }
            });
            if (!activity.isFinishing()) {
                notLoggedDialog.show();
            }
        }
    }

    /**
     * For a signed-in user, it bumps the cached Followings count, shows the loading dialog,
     * switches the follow icon glyph and registers the follow on a worker thread. It then rebinds
     * the follow button so the next tap calls unfollow. Without a profile it shows the
     * not-logged-in overlay.
     */
    public final void follow() {
        if (UserSession.getInstance().getUserProfile() != null) {
            // Clears the cached following list so it is loaded again with the new follow.
            ProfileCounts.getInstance().increment("Followings");
            ProfileCache.getInstance().setFollowing(null);
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(activity, R.string.loading);
            }
            if (!activity.isFinishing() && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            ((TextView) findViewById(R.id.icFollow)).setText("\uf109");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        RedKaraokeWebService s = new RedKaraokeWebService();
                        if (rec != null) {
                            // Links the signed-in user's profile ID to the recording owner's user
                            // ID.
                            s.addPerformer(UserSession.getInstance().getUserProfile().strUserProfileID, rec.getUserId());
                        }
                        // The owner's name is added to AppConfig.followedUsers, which unfollow
                        // removes it from.
                        AppConfig.followedUsers.add(rec.getUserName());
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                    }
                }
            }).start();
            // The button switches between follow and unfollow by replacing its touch listener on
            // each action.
            findViewById(R.id.btnFollow).setOnTouchListener(new TouchClickListener() {
                @Override
                public void onTouchClick(View v) {
                    unfollow();
                }
            });
        } else {
            notLoggedDialog = new Dialog(activity);
            notLoggedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            notLoggedDialog.setContentView(R.layout.notlogged_overlay);
            notLoggedDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            ((TextView) notLoggedDialog.findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notLoggedDialog.hide();
                }
            });
            ((TextView) notLoggedDialog.findViewById(R.id.btnLogin)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((DrawerLayout) findViewById(R.id.left_drawer).getParent()).closeDrawer(Gravity.LEFT);
                    activity.startActivity(intent);
                    notLoggedDialog.hide();
                }
            });
            if (!activity.isFinishing()) {
                notLoggedDialog.show();
            }
        }
    }

    /**
     * Reverses follow: it shows the loading dialog, clears the following cache, lowers the
     * Followings count and switches the icon glyph. It then removes the link on a worker thread
     * and rebinds the button to follow. It does not check for a signed-in profile.
     */
    public final void unfollow() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity, R.string.loading);
        }
        if (!activity.isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        ProfileCache.getInstance().setFollowing(null);
        ProfileCounts.getInstance().decrement("Followings");
        ((TextView) findViewById(R.id.icFollow)).setText("\uf10f");
        new Thread(new Runnable() {
            @Override
            public void run() {
                RedKaraokeWebService s = new RedKaraokeWebService();
                if (rec != null) {
                    s.removePerformer(UserSession.getInstance().getUserProfile().strUserProfileID, rec.getUserId());
                    // The name is removed from followedUsers only when rec is loaded, matching the
                    // removePerformer call.
                    AppConfig.followedUsers.remove(rec.getUserName());
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        }).start();
        findViewById(R.id.btnFollow).setOnTouchListener(new TouchClickListener() {
            @Override
            public void onTouchClick(View v) {
                follow();
            }
        });
    }

    /**
     * Saves the playing flag and current position. onCreate reads back only "seek", which becomes
     * the start offset for the next play tap.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("videoIsPlaying", videoPlaying);
        if (videoView != null) {
            int seek = videoView.getCurrentPosition();
            outState.putInt("seek", seek);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Chooses the source: the remote video URL, the intent's recid in group preview, or the local
     * media path. It registers an onPrepared listener that seeks and starts, then hides the play
     * icon and fades out the overlay for media types "3" and "4". Playback starts only when the
     * player reports prepared.
     */
    public final void playVideo(final int seek) {
        // Set before preparing so onPrepared can tell whether an onPause happened in between.
        videoPlaying = true;
        if (videoView != null) {
            try {
                if (!isLocal) {
                    videoView.setVideoURI(Uri.parse(rec.getVideoUrl()));
                } else if (isGroupPreview) {
                    videoView.setVideoURI(Uri.parse(recordingId));
                } else {
                    videoView.setVideoURI(Uri.parse(localRecording.getMediaPath()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // seek is in milliseconds, so a saved 12000 resumes 12 seconds in.
                    videoView.seekTo(seek);
                    // If onPause cleared videoPlaying before preparation finished, the video is
                    // positioned but not started and the thumbnail stays in place.
                    if (videoPlaying) {
                        // Removing the background lets the video frames show instead of the
                        // thumbnail set by showRecordingInfo.
                        videoView.setBackgroundResource(0);
                        playIcon = (TextView) findViewById(R.id.icPlay);
                        if (playIcon != null) {
                            playIcon.setVisibility(View.GONE);
                        }
                        videoView.start();
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
            try {
                if (playIcon != null) {
                    playIcon.setVisibility(View.GONE);
                }
                // isLocal is checked first, so rec is read only for remote recordings; failures
                // here are logged and do not stop playback setup.
                if (!isLocal && rec.getMediaType() != null
                        && (rec.getMediaType().toString().equals("3") || rec.getMediaType().toString().equals("4"))) {
                    LinearLayout linearLayout3 = (LinearLayout) findViewById(R.id.linearLayout3);
                    Animation disappear = AnimationUtils.loadAnimation(activity, R.anim.disappear);
                    disappear.setFillAfter(true);
                    linearLayout3.startAnimation(disappear);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops any pending auto-start, dismisses both dialogs so no window outlives the activity,
     * pauses the video and removes the restart callbacks of startVideoAfterDelay.
     */
    @Override
    public void onPause() {
        super.onPause();
        videoPlaying = false;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (notLoggedDialog != null) {
            notLoggedDialog.dismiss();
        }
        if (videoView != null && videoView.canPause()) {
            try {
                videoView.pause();
            } catch (Exception e) {
                Log.e("CommentsActivity", "pause" + e.getLocalizedMessage());
            }
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Releases the player and sets videoView to null, so later runnables that check it skip
     * playback. Interrupting playThread ends the processing poll.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        videoPlaying = false;
        if (videoView != null) {
            try {
                videoView.stopPlayback();
                videoView.suspend();
            } catch (Exception e) {
                Log.e("CommentsActivity", "suspend" + e.getLocalizedMessage());
            }
            videoView = null;
        }
        if (playThread != null) {
            playThread.interrupt();
            playThread = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.layoutComments).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layoutComments).setVisibility(View.VISIBLE);
        }
    }

    /**
     * In landscape with fullscreen set, back forces portrait and keeps the activity open.
     * Otherwise it finishes, and onPause and onDestroy release the player.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && fullscreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            finish();
        }
    }
}
