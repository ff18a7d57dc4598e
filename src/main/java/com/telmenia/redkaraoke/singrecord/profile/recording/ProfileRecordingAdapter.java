/*
 * Shows a list of SongItem recordings as cards in a RecyclerView, each inflated from
 * item_home_single and held in the inner ViewHolder. onBindViewHolder fills the card's text,
 * counts, icon glyphs and thumbnail, then attaches listeners that open comments, start a karaoke
 * session, download, publish, share or delete the recording. Local recordings (isRecorded true)
 * and remote ones take different branches almost everywhere. Web service calls, downloads and
 * remote deletes run on new threads, and the list change after a remote delete is posted back with
 * runOnUiThread. The adapter works on the caller's list itself: addRecordings appends to it and
 * the delete handlers remove from it, each followed by notifyDataSetChanged.
 */
package com.telmenia.redkaraoke.singrecord.profile.recording;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.edit.PublishRecordingActivity;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.networks.NetworkSharer;
import com.telmenia.redkaraoke.singrecord.player.ChooseSingRecord;
import com.telmenia.redkaraoke.singrecord.player.KaraokeInfo;
import com.telmenia.redkaraoke.singrecord.profile.ProfileCounts;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.UsernameHeader;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.DownloadManager;
import com.telmenia.redkaraoke.singrecord.util.FileUtils;
import com.telmenia.redkaraoke.singrecord.util.LocalRecordingManager;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.api.GroupMember;
import com.telmenia.redkaraoke.singrecord.videoComments.CommentsActivity;
import com.telmenia.redkaraoke.singrecord.videoComments.Recording;
import com.telmenia.redkaraoke.singrecord.webservice.RecordingInfo2;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;
import com.transitionseverywhere.ChangeBounds;
import com.transitionseverywhere.TransitionManager;
import com.transitionseverywhere.TransitionSet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every listener made in onBindViewHolder captures the bind-time position and SongItem, so a
 * handler acts on the item that was bound when it was created, not on whatever that slot holds
 * later.
 */
public final class ProfileRecordingAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list, stored by reference and never copied, so additions and removals here are
     * seen by the caller and the reverse; getItemCount treats null as empty, but onBindViewHolder
     * and addRecordings use it directly.
     */
    List<SongItem> recordings;
    Activity activity;
    /**
     * Only passed on to CommentsActivity as the "site" extra; every web service call in this
     * adapter reads the site URL from UserSession instead.
     */
    String site;
    private int lastPosition = 0;

    public ProfileRecordingAdapter(Activity activity, List<SongItem> recordings, String site) {
        super();
        this.activity = activity;
        this.recordings = recordings;
        this.site = site;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so the RecyclerView never asks to bind and the null list
        // is never indexed.
        return recordings != null ? recordings.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the item view itself; every view
        // type gets the same layout and holder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_single, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // After the default handling, the card's UsernameHeader is told to cancel through
        // cancel(), the counterpart of the setUsers and registerScrollView calls made at the end
        // of each bind.
        super.onViewDetachedFromWindow(holder);
        ((ViewHolder) holder).usernameHeader.cancel();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only ever returns this inner ViewHolder class.
        final ViewHolder holder = (ViewHolder) viewHolder;

        // Icon glyphs are text rendered in the typeface from IconFontLoader; the typeface has to
        // be set before the glyph text or the code point would draw in the default font.
        holder.addVoicesText.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
        holder.addVoicesText.setText("\uf554");

        holder.downloadText.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
        holder.downloadText.setText("\uf1da");

        // The standalone share button is hidden on every card; sharing is reached through
        // shareText and the shareOption row instead.
        holder.shareButton.setVisibility(View.GONE);

        // Captured as final by the listeners below, so each of them acts on the item bound here.
        final SongItem songItem = recordings.get(position);
        // The title view is filled from getArtist, and the subtitle is the styleof string, a
        // space, then getAlbum.
        holder.songTitle.setText(songItem.getArtist());
        holder.songArtist.setText(activity.getString(R.string.styleof) + " " + songItem.getAlbum());

        // The comment, like and playback counters come from getLineCount, getPitch and getTempo;
        // concatenating with an empty string turns each value into its text form.
        holder.numComments.setText(songItem.getLineCount() + "");
        holder.numLikes.setText(songItem.getPitch() + "");
        holder.numPlaybacks.setText(songItem.getTempo() + "");

        // Loaded from the material font asset on every bind; it is applied to shareIcon further
        // down, after the icon font set on it just below.
        Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/material.ttf");

        holder.commentsIcon.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
        holder.commentsIcon.setText("\uf365");

        holder.likesIcon.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
        holder.likesIcon.setText("\uf514");

        holder.playbacksIcon.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
        holder.playbacksIcon.setText("\uf537");

        // This typeface and glyph are replaced later in the same bind, where shareIcon gets
        // myTypeface and another glyph, so the later pair is what the card shows.
        holder.shareIcon.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
        holder.shareIcon.setText("\uf496");

        holder.shareText.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
        holder.shareText.setText("\uf497");

        // Uses a raw touch listener rather than a click listener; onTouch runs for each
        // MotionEvent delivered to the view, and returning false leaves the event unconsumed.
        holder.shareText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // For a local item the stored copy is looked up again by song id through
                // LocalRecordingManager and its media file is offered as a video stream;
                // LocalRecordingManager must find that id, since songItem2 is used without a null
                // check.
                if (songItem.isRecorded()) {
                    LocalRecordingManager localRecordingManager = new LocalRecordingManager(activity);
                    SongItem songItem2 = localRecordingManager.getRecording(songItem.getSongId());
                    final Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    // setPackage limits the send intent to the YouTube app's package, so the
                    // chooser offers only that target.
                    intent.setPackage("com.google.android.youtube");
                    intent.setType("video/*");
                    intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(songItem2.getMediaPath())));
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
                } else if (activity instanceof HomeActivity) {
                    // onTouch already runs on the UI thread, so this posted show runs right away,
                    // before the background thread below starts.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((HomeActivity) activity).loadingDialog.show();
                        }
                    });

                    // The web service lookup and the hand-off to NetworkSharer run on a new
                    // thread, off the UI thread.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            RedKaraokeWebService ws = new RedKaraokeWebService();
                            String idsong = songItem.getSongId();
                            // This local shadows the adapter's site field and comes from
                            // UserSession.
                            String site = UserSession.getInstance().getSiteUrl();
                            ws.getRecordingInLanguage(idsong, site);
                            // recordingDetail is read right after getRecordingInLanguage returns, so that call must
                            // finish filling it before this line runs.
                            RecordingInfo2 recordingInfo = ws.recordingDetail;
                            // startLogin receives the activity, the item and whatever details the
                            // lookup left in recordingDetail, and is called from this background
                            // thread.
                            NetworkSharer.getInstance().startLogin(activity, songItem, recordingInfo);
                        }
                    });
                    t.start();
                }
                // Returning false lets the touch event continue to the view's own handling.
                return false;
            }
        });

        // The score badge needs all three: a non-null category, a category other than "0", and
        // App.isTcms(); a category of "85" shows "85 pts", and null or "0" hides the badge.
        if (songItem.getCategory() != null && !songItem.getCategory().equals("0") && App.isTcms()) {
            holder.scoringBadge.setVisibility(View.VISIBLE);
            holder.scoringText.setText(songItem.getCategory() + " pts");
        } else {
            holder.scoringBadge.setVisibility(View.GONE);
        }

        if (songItem.isRecorded()) {
            // Any exception during thumbnail work, such as a null media type or a video file
            // setDataSource cannot open, lands in the empty catch below and leaves recImage as it
            // already was.
            try {
                // Media types "3" and "4" take the video branch with frame extraction; every other
                // type takes this audio branch.
                if (!songItem.getMediaType().toString().equals("3") && !songItem.getMediaType().toString().equals("4")) { //No es video
                    // A mic placeholder is set when there is no lyrics path, when the path
                    // contains "thumbAudio", or when recImage has no background; in any other case
                    // recImage is not touched in this bind.
                    if (songItem.getLyricsPath() == null || songItem.getLyricsPath().toString().contains("thumbAudio") || holder.recImage.getBackground() == null) {
                        // Seeds 0 to 3 pick mic1 to mic4 and any other value, negatives included,
                        // falls to mic5; a seed of 2, for example, gives mic3.
                        int iRandomSeed = songItem.getRandomSeed();
                        if (iRandomSeed == 0) {
                            holder.recImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.mic1));
                        } else if (iRandomSeed == 1) {
                            holder.recImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.mic2));
                        } else if (iRandomSeed == 2) {
                            holder.recImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.mic3));
                        } else if (iRandomSeed == 3) {
                            holder.recImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.mic4));
                        } else {
                            holder.recImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.mic5));
                        }
                        holder.recImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                } else { // es Video
                    // The bitmap is cached on the SongItem, so the video file is read only on the
                    // first bind of that item and later binds reuse it.
                    if (songItem.bitmap == null) {
                        // Starts as the mic1 drawable, which stays as the thumbnail when
                        // getFrameAtTime returns null.
                        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.mic1);
                        String mPath = songItem.getMediaPath();
                        File videoFile = new File(mPath);
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(videoFile.getAbsolutePath());
                        List<Bitmap> bitmaps = new ArrayList<>();
                        // getFrameAtTime takes microseconds, so 1000000 asks for the sync frame
                        // closest to the one-second mark; the list only ever holds this one frame.
                        bitmaps.add(mediaMetadataRetriever.getFrameAtTime(1000000, mediaMetadataRetriever.OPTION_CLOSEST_SYNC));
                        if (bitmaps.get(0) != null) {
                            bitmap = bitmaps.get(0);
                        }
                        holder.recImage.setImageBitmap(bitmap);
                        holder.recImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // The fallback mic1 bitmap is cached too, so a video whose frame came back
                        // null is not retried on later binds.
                        songItem.bitmap = bitmap;
                    } else {
                        holder.recImage.setImageBitmap(songItem.bitmap);
                        holder.recImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
            } catch (Exception e) {
            }
        } else {
            // For remote items the lyrics path is used as the image URI unless it is null or
            // contains "thumbAudio", in which case the same seed-to-mic mapping as above applies.
            if (songItem.getLyricsPath() != null && !songItem.getLyricsPath().toString().contains("thumbAudio")) {
                Uri imageUri = Uri.parse(songItem.getLyricsPath());
                holder.recImage.setImageURI(imageUri);
            } else {
                int iRandomSeed = songItem.getRandomSeed();
                if (iRandomSeed == 0) {
                    holder.recImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.mic1));
                } else if (iRandomSeed == 1) {
                    holder.recImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.mic2));
                } else if (iRandomSeed == 2) {
                    holder.recImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.mic3));
                } else if (iRandomSeed == 3) {
                    holder.recImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.mic4));
                } else {
                    holder.recImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.mic5));
                }
                holder.recImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            if ("rk".equalsIgnoreCase("tcms") && !songItem.getExtra().equalsIgnoreCase("tcms")) {
                holder.appSourceBadge.setVisibility(View.VISIBLE);
            } else {
                holder.appSourceBadge.setVisibility(View.GONE);
            }
            // The TCMS badge shows when the item's extra equals "tcms" in any letter case;
            // getExtra is called without a null check, so a remote item needs an extra value.
            if (!"rk".equalsIgnoreCase("tcms") && songItem.getExtra().equalsIgnoreCase("tcms")) {
                holder.tcmsSourceBadge.setVisibility(View.VISIBLE);
            } else {
                holder.tcmsSourceBadge.setVisibility(View.GONE);
            }
        }

        // Overrides the icon font and glyph given to shareIcon near the top of this method.
        holder.shareIcon.setTypeface(myTypeface);
        holder.shareIcon.setText("\uf3e4");

        // A plain click listener, unlike the touch listeners on the option rows; the random seed
        // goes along as iRandomImage next to the id, local flag and site.
        holder.buttonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentcomments = new Intent(activity, CommentsActivity.class);
                intentcomments.putExtra("recid", songItem.getSongId());
                intentcomments.putExtra("isLocal", songItem.isRecorded());
                intentcomments.putExtra("site", site);
                intentcomments.putExtra("iRandomImage", songItem.getRandomSeed());
                activity.startActivity(intentcomments);
            }
        });

        // Adding voices is offered only for remote items, and the handler below checks isRecorded
        // again before acting.
        if (songItem.isRecorded()) holder.addVoicesOption.setVisibility(View.GONE);
        else holder.addVoicesOption.setVisibility(View.VISIBLE);
        holder.addVoicesOption.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (songItem != null) {
                    if (!songItem.isRecorded()) {
                        // The returned item is discarded; the intent is built from the captured
                        // songItem.
                        recordings.get(position);
                        // 3 is passed as the mode argument of createKaraokeIntent under the name
                        // SING_RECORD.
                        int SING_RECORD = 3;
                        Intent intent = ChooseSingRecord.createKaraokeIntent(activity, songItem, SING_RECORD);
                        activity.startActivity(intent);
                    }
                }
                return false;
            }
        });

        // Download is offered only for remote items, the reverse of publish below.
        if (songItem.isRecorded()) holder.downloadOption.setVisibility(View.GONE);
        else holder.downloadOption.setVisibility(View.VISIBLE);
        // The toast shows at once on the UI thread; the lookup and download then run on a new
        // thread.
        holder.downloadOption.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Toast.makeText(activity, activity.getString(R.string.downloading), Toast.LENGTH_SHORT).show();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the list with the bind-time position, on the background thread.
                        SongItem song = recordings.get(position);
                        RedKaraokeWebService service = new RedKaraokeWebService();
                        // getPlayRecording fetches the playable recording by song id and site URL;
                        // its getRecording result supplies the video URL below.
                        Recording mRecording = service.getPlayRecording(song.getSongId(), UserSession.getInstance().getSiteUrl()).getRecording();

                        // The shared DownloadManager gets this activity attached before
                        // startDownload is called.
                        DownloadManager.getInstance().attachActivity(activity);

                        // When no recording comes back, no download starts; the activity stays
                        // attached to the DownloadManager either way.
                        if (mRecording != null) {
                            if (song != null) {
                                // The download is keyed by the song id and fetches the recording's
                                // video URL.
                                DownloadManager.getInstance().startDownload(mRecording.getVideoUrl(), song.getSongId());
                            }
                        }
                    }
                });

                t.start();

                return false;
            }
        });

        holder.publishIcon.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
        holder.publishIcon.setText("\uf6a6");
        // Publishing is a local-only action: the visibility below shows this row only when
        // isRecorded is true.
        holder.publishOption.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                SongItem song = recordings.get(position);
                // Clears the shared static cover bitmap in AppConfig before the publish screen
                // opens.
                AppConfig.coverBitmap = null;
                // The karaoke info for this item is built with mode 4 and saved on the App
                // instance before the activity starts.
                App.getInstance().saveKaraokeInfo(KaraokeInfo.createKaraokeObject(songItem, 4));
                Intent intent = new Intent(activity, PublishRecordingActivity.class);
                int PUBLISH_NOT_LOCKED_RECORDING = 4;
                intent.putExtra("iTypeUploading", PUBLISH_NOT_LOCKED_RECORDING);
                intent.putExtra("fileUploading", song.getMediaPath());
                // Media types "3" and "4" mark a video recording; a type of "1" gives false, and a
                // null type throws here because equals is called on it.
                intent.putExtra("isVideoRecording", song.getMediaType().equals("3") || song.getMediaType().equals("4"));
                // The karaoke id sent to the publish screen comes from getHeader, while the
                // recording's own id comes from getSongId.
                intent.putExtra("karaokeIdUploading", song.getHeader());
                intent.putExtra("IdUploading", songItem.getSongId());
                activity.startActivity(intent);
                return false;
            }
        });
        if (songItem.isRecorded()) holder.publishOption.setVisibility(View.VISIBLE);
        else holder.publishOption.setVisibility(View.GONE);

        // The same item as songItem, read again from the list and captured under another name for
        // the handler below.
        final SongItem listItem = recordings.get(position);
        holder.youtubeIcon.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
        holder.youtubeIcon.setText("\uf6a6");
        // Unlike shareText, this handler runs both branches, including the local startActivity, on
        // a new thread.
        holder.publishYoutubeOption.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (listItem.isRecorded()) {
                            LocalRecordingManager localRecordingManager = new LocalRecordingManager(activity);
                            SongItem songItem2 = localRecordingManager.getRecording(listItem.getSongId());
                            final Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            intent.setPackage("com.google.android.youtube");
                            intent.setType("video/*");
                            intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(songItem2.getMediaPath())));
                            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
                        } else if (activity instanceof HomeActivity) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((HomeActivity) activity).loadingDialog.show();
                                }
                            });

                            RedKaraokeWebService ws = new RedKaraokeWebService();
                            String idsong = listItem.getSongId();
                            String site = UserSession.getInstance().getSiteUrl();
                            // As with shareText, recordingDetail is read as soon as
                            // getRecordingInLanguage returns.
                            ws.getRecordingInLanguage(idsong, site);
                            RecordingInfo2 recordingInfo = ws.recordingDetail;
                            NetworkSharer.getInstance().startLogin(activity, listItem, recordingInfo);
                        }
                    }
                });

                t.start();
                return false;
            }
        });
        // Writing the literal first keeps the check from throwing when getMediaType is null; the
        // row shows only for types "3" and "4".
        if (listItem != null && ("3".equals(listItem.getMediaType()) || "4".equals(listItem.getMediaType())))
            holder.publishYoutubeOption.setVisibility(View.VISIBLE);
        else holder.publishYoutubeOption.setVisibility(View.GONE);


        holder.shareOptionIcon.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
        holder.shareOptionIcon.setText("\uf497");
        // This row shares the file itself for local items, checking the lookup result first, and
        // shares a text link for remote items.
        holder.shareOption.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (songItem.isRecorded()) {
                    LocalRecordingManager localRecordingManager = new LocalRecordingManager(activity);
                    SongItem songItem2 = localRecordingManager.getRecording(songItem.getSongId());
                    // When LocalRecordingManager has no entry for the id, the touch does nothing.
                    if (songItem2 != null) {
                        final Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                        File theFile = new File(songItem2.getMediaPath());
                        File audioFile = theFile;
                        // Type "1" is shared as audio through a copy; every other type is shared
                        // as video straight from its media path.
                        if ("1".equals(songItem2.getMediaType())) {
                            intent.setType("audio/*");
                            // The copy always goes to the same fixed file under external storage,
                            // so each audio share overwrites the previous one.
                            audioFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/rktmpaudiosharing.mp3");
                            try {
                                // If the copy fails the stack trace is printed and the share still
                                // goes ahead with the fixed path.
                                FileUtils.copyFile(theFile, audioFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            intent.setType("video/*");
                        }
                        // For audio this points at the copy; for video, audioFile is still the
                        // original media file.
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(audioFile));
                        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
                        if ("1".equals(songItem2.getMediaType())) {
                            // deleteOnExit removes the copy only when the VM ends normally, so the
                            // file stays on disk while the receiving app reads it.
                            audioFile.deleteOnExit();
                        }
                    }
                } else {

                    // The remote branch looks up the recording details and builds a plain text
                    // share, all on a new thread.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {

                            RedKaraokeWebService ws = new RedKaraokeWebService();
                            String idsong = songItem.getSongId();
                            String site = UserSession.getInstance().getSiteUrl();
                            ws.getRecordingInLanguage(idsong, site);
                            RecordingInfo2 recordingInfo = ws.recordingDetail;

                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.setType("text/plain");

                            // When the lookup left recordingDetail null, nothing is shared and the
                            // touch has no visible effect.
                            if (activity != null && recordingInfo != null) {
                                String content =
                                        activity.getString(
                                                R.string.shareemsubject)
                                                .replace("#title#",recordingInfo.title)
                                                .replace("#user#",recordingInfo.user);
                                String textcontent =
                                        activity.getString(
                                                R.string.shareemmessage)
                                                .replace("#title#",recordingInfo.title)
                                                .replace("#artist#", recordingInfo.artist)
                                                .replace("#url#",recordingInfo.url)
                                                .replace("#user#",recordingInfo.user);

                                // The shared text is the title, a space, then the URL: a title
                                // "Song" with URL "u" sends "Song u".
                                i.putExtra(Intent.EXTRA_TEXT, recordingInfo.title + " " + recordingInfo.url);
                                i.putExtra(Intent.EXTRA_SUBJECT, "");
                                activity.startActivity(Intent.createChooser(i,activity.getString(R.string.share)));

                            }
                        }
                    });
                    t.start();
                }
                return false;
            }
        });

        // The owner name is read from getVideoPath, falling back to getGenre when that is null;
        // the delete menu appears only for the session's current user.
        final String username = songItem.getVideoPath() != null ? songItem.getVideoPath() : songItem.getGenre(); //songVideoPath
        boolean isCurrentUser = UserSession.getInstance().isCurrentUserName(username);
        if (!isCurrentUser) {
            holder.optionsText.setVisibility(View.GONE);
        } else {
            holder.optionsText.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
            holder.optionsText.setText("\uf1c0");
            // Opens a yes/no dialog; YES deletes the recording, locally or through the web
            // service, and NO only closes the dialog.
            holder.optionsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.alertyesno);

                    TextView alerttitle = (TextView) dialog.findViewById(R.id.alerttitle);
                    alerttitle.setText(activity.getString(R.string.singRecord));
                    TextView alerttext = (TextView) dialog.findViewById(R.id.alerttext);
                    alerttext.setText(activity.getString(R.string.areyousure));

                    Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/material.ttf");

                    LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.layoutYES);
                    dialog.findViewById(R.id.icnYES);
                    // The dialog is dismissed before the delete runs, so the result dialogs below
                    // appear on their own.
                    layout.setOnTouchListener(new TouchClickListener(3) {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (songItem.isRecorded()) {
                                // The song id is parsed to an int for the local delete, so a
                                // non-numeric id throws NumberFormatException here.
                                if (LocalRecordingManager.deleteRecording(activity, Integer.parseInt(songItem.getSongId()))) {
                                    ProfileCounts.getInstance().decrement("LocalRecordings");
                                    RecordDialogs.showAlertOkDismissable(activity, R.string.recordings, R.string.localfiledeleted);
                                    // The item is removed by the bind-time position and the whole
                                    // list refreshed rather than one row.
                                    recordings.remove(position);
                                    notifyDataSetChanged();
                                } else {
                                    RecordDialogs.showAlertOkDismissable(activity, R.string.recordings, R.string.localfilefaileddeleted);
                                }
                            } else {
                                // Remote delete: the loading dialog shows only while the activity
                                // is not finishing, and the web call runs on a new thread.
                                final LoadingDialog loadingDialog = new LoadingDialog(activity, R.string.loading);
                                if (!activity.isFinishing()) {
                                    loadingDialog.show();
                                }
                                Thread t = new Thread(new Runnable() {
                                    public void run() {
                                        RedKaraokeWebService service = new RedKaraokeWebService();
                                        // Only a return value of exactly 1 counts as success; any
                                        // other value shows the failure dialog and leaves the list
                                        // untouched.
                                        if (service.deleteRecording(songItem.getSongId(), UserSession.getInstance().getSiteUrl(), UserSession.getInstance().getUserId()) == 1) {
                                            // The list change and notifyDataSetChanged are posted
                                            // to the UI thread because RecyclerView adapter
                                            // updates must happen on the main thread.
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    RecordDialogs.showAlertOkDismissable(activity, R.string.recordings, R.string.remotefiledeleted);
                                                    recordings.remove(position);
                                                    ProfileCounts.getInstance().decrement("Recodings");
                                                    notifyDataSetChanged();
                                                }
                                            });
                                        } else {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    RecordDialogs.showAlertOkDismissable(activity, R.string.recordings, R.string.remotefilefaileddeleted);
                                                }
                                            });
                                        }
                                        // The loading dialog is dismissed after either outcome.
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                        }
                                    }
                                });

                                t.start();
                            }
                        }
                    });
                    LinearLayout layout2 = (LinearLayout) dialog.findViewById(R.id.layoutNO);
                    // NO only closes the dialog and changes nothing.
                    layout2.setOnTouchListener(new TouchClickListener(3) {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        }

        // The glyph set here doubles as the expand/collapse state of the songOptions row; the
        // toggle below reads it back to decide which way to go.
        holder.optionsSongIcon.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
        holder.optionsSongIcon.setText("\uf143");
        holder.songOptions.setVisibility(View.VISIBLE);
        final String username2 = songItem.getVideoPath() != null ? songItem.getVideoPath() : songItem.getGenre(); //songVideoPath

        // The glyph was just set to the collapsed value, so this branch is always taken and every
        // bind starts with the options row at height 0.
        if (holder.optionsSongIcon.getText().toString().equals("\uf143")) {
            ViewGroup.LayoutParams params = holder.songOptions.getLayoutParams();
            params.height = 0;
            holder.songOptions.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = holder.songOptions.getLayoutParams();
            // 30 dp converted to pixels for the current display; on a screen with density 2.0 this
            // is 60 px.
            params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, activity.getResources().getDisplayMetrics());
            holder.songOptions.setLayoutParams(params);
        }

        // Same ownership test as the delete menu: only the current user gets the button that opens
        // the options row.
        boolean isCurrentUserOptions = UserSession.getInstance().isCurrentUserName(username2);
        if (!isCurrentUserOptions) {
            holder.songButtonOptions.setVisibility(View.GONE);
        } else {
            holder.songButtonOptions.setVisibility(View.VISIBLE);
            holder.songButtonOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starting the delayed ChangeBounds transition before the height change makes
                    // the container animate the resize instead of jumping.
                    TransitionManager.beginDelayedTransition(holder.recImageContainer, new TransitionSet()
                            .addTransition(new ChangeBounds()));
                    ViewGroup.LayoutParams params = holder.songOptions.getLayoutParams();
                    // A collapsed glyph means the row is closed, so it opens to 30 dp; any other
                    // glyph closes it to 0.
                    params.height = ((holder.optionsSongIcon.getText().toString().equals("\uf143")) ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, activity.getResources().getDisplayMetrics()) : 0);
                    holder.songOptions.setLayoutParams(params);
                    // The glyph is swapped after the height change so the next click reads the new
                    // state.
                    if (holder.optionsSongIcon.getText().toString().equals("\uf143")) {
                        holder.optionsSongIcon.setText("\uf140");
                    } else {
                        holder.optionsSongIcon.setText("\uf143");
                    }
                }
            });
        }

        // Locked items take their member list from getParts; others build it from the item's own
        // fields.
        ArrayList<GroupMember> members = new ArrayList<>();
        if (songItem.isLocked()) {
            members = songItem.getParts();
        } else {
            // The first member comes from genre and lyrics and is flagged VIP when the group name
            // equals "VIP"; getGroupName must not be null here.
            members.add(new GroupMember(songItem.getGenre(), songItem.getLyrics(), songItem.getGroupName().equals("VIP")));
            if (songItem.getStyle() != null && songItem.getStyle() != "") {
                // A second member is added when getStyle is set, flagged from getProfile in the
                // same way.
                members.add(new GroupMember(songItem.getStyle(), songItem.getSubtitle(), songItem.getProfile().equals("VIP")));
            }
        }
        // The header gets its users and the locked flag first, then registerScrollView with this
        // card's position; cancel in onViewDetachedFromWindow is their counterpart.
        holder.usernameHeader.setUsers(members, songItem.isLocked());
        holder.usernameHeader.registerScrollView(position);
    }

    /**
     * Appends to the shared list and refreshes every row; a null argument throws from addAll.
     */
    public void addRecordings(List<SongItem> friendsRecord) {
        recordings.addAll(friendsRecord);
        notifyDataSetChanged();
    }

    /**
     * Holds the card's child views, looked up once when the view is inflated so each bind only
     * sets values on them.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView recImage;
        public TextView songTitle;
        public TextView songArtist;
        public ImageView appSourceBadge;
        public ImageView tcmsSourceBadge;
        public TextView numLikes;
        public RelativeLayout photoGroup;
        public LinearLayout userNameGroup;
        public UsernameHeader usernameHeader;
        public RelativeLayout recImageContainer;
        public TextView optionsText;
        public LinearLayout songOptions;
        public LinearLayout songButtonOptions;
        public TextView optionsSongIcon;
        public LinearLayout shareOption;
        public TextView shareIcon;
        public LinearLayout shareButton;
        public TextView shareText;
        public TextView shareOptionIcon;
        public LinearLayout publishYoutubeOption;
        public TextView youtubeIcon;
        public LinearLayout publishOption;
        public TextView publishIcon;
        public LinearLayout downloadOption;
        public TextView downloadText;
        public LinearLayout addVoicesOption;
        public TextView addVoicesText;
        public TextView commentsIcon;
        public TextView likesIcon;
        public TextView playbacksIcon;
        public TextView numComments;
        public TextView numPlaybacks;
        public LinearLayout buttonContainer;
        public TextView scoringText;
        public LinearLayout scoringBadge;

        /**
         * Each id must exist in item_home_single with the cast type; findViewById returns null for
         * a missing id, and the first bind that uses that field then throws.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            songTitle = (TextView) itemView.findViewById(R.id.songTitle);
            songArtist = (TextView) itemView.findViewById(R.id.songArtist);
            numComments = (TextView) itemView.findViewById(R.id.num_comments);
            numLikes = (TextView) itemView.findViewById(R.id.num_likes);
            numPlaybacks = (TextView) itemView.findViewById(R.id.num_playbacks);
            appSourceBadge = (ImageView) itemView.findViewById(R.id.appsourcebadge);
            tcmsSourceBadge = (ImageView) itemView.findViewById(R.id.tcmssourcebadge);
            shareButton = (LinearLayout) itemView.findViewById(R.id.btnShareRec);
            recImageContainer = (RelativeLayout) itemView.findViewById(R.id.container_rec_image);

            commentsIcon = (TextView) itemView.findViewById(R.id.icComments);
            likesIcon = (TextView) itemView.findViewById(R.id.icLikes);
            playbacksIcon = (TextView) itemView.findViewById(R.id.icPlaybacks);
            shareText = (TextView) itemView.findViewById(R.id.tvShare2);
            shareIcon = (TextView) itemView.findViewById(R.id.icnShare);
            addVoicesText = (TextView) itemView.findViewById(R.id.tvIcAddVoices);
            addVoicesOption = (LinearLayout) itemView.findViewById(R.id.lyOptionAddVoices);
            downloadText = (TextView) itemView.findViewById(R.id.tvIcDownload);
            downloadOption = (LinearLayout) itemView.findViewById(R.id.lyOptionDownload);
            publishIcon = (TextView) itemView.findViewById(R.id.tvIcPublish);
            publishOption = (LinearLayout) itemView.findViewById(R.id.lyOptionPublish);
            youtubeIcon = (TextView) itemView.findViewById(R.id.tvIcYoutube);
            publishYoutubeOption = (LinearLayout) itemView.findViewById(R.id.lyOptionPublishYoutube);
            shareOptionIcon = (TextView) itemView.findViewById(R.id.tvIcShare);
            shareOption = (LinearLayout) itemView.findViewById(R.id.lyOptionShare);
            optionsText = (TextView) itemView.findViewById(R.id.textOptions);
            songOptions = (LinearLayout) itemView.findViewById(R.id.lyOptionsSong);
            songButtonOptions = (LinearLayout) itemView.findViewById(R.id.lyButtonOptionsSong);
            optionsSongIcon = (TextView) itemView.findViewById(R.id.tvOptionsSong);
            recImage = (ImageView) itemView.findViewById(R.id.rec_image);

            scoringText = (TextView) itemView.findViewById(R.id.tvScoring);
            scoringBadge = (LinearLayout) itemView.findViewById(R.id.scoring_badge);
            buttonContainer = (LinearLayout) itemView.findViewById(R.id.linearButton);


            photoGroup = (RelativeLayout) itemView.findViewById(R.id.lyPhotoGroup);
            userNameGroup = (LinearLayout) itemView.findViewById(R.id.lyUserNameGroup);
            usernameHeader = (UsernameHeader) itemView.findViewById(R.id.userHeader);
        }
    }

}
