/*
 * Binds SongItem records into rows of the item_home_single layout for a list of recordings,
 * treating items whose isRecorded() is true as files on the device and the rest as recordings held
 * by the web service. getView inflates or reuses a row and fills its titles and counters. It picks
 * a thumbnail from a cached bitmap, a video frame, an image URI or one of five mic drawables
 * chosen by the item's random seed. It then wires the row's controls: comments, an owner-only
 * delete confirmation, a collapsible options panel, and duet, download, publish and share actions.
 * Network calls run on new threads and post UI work back with activity.runOnUiThread. After a
 * successful delete the items list is changed in place and notifyDataSetChanged redraws the list.
 */
package com.telmenia.redkaraoke.singrecord.profile.recording;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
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
import com.telmenia.redkaraoke.singrecord.player.GlobalPlayerActivity;
import com.telmenia.redkaraoke.singrecord.player.GlobalPlayerActivityIceCream;
import com.telmenia.redkaraoke.singrecord.player.KaraokeInfo;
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
import com.telmenia.redkaraoke.singrecord.profile.ProfileCounts;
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
 * Raw ArrayAdapter whose count, item and id lookups are all answered from the items field. That
 * field is the same list handed to the superclass constructor.
 */
public final class RecordingListAdapter extends ArrayAdapter {
    /**
     * Hosting activity, used for inflation, assets, strings and resources, for starting other
     * screens and for posting work back to the UI thread.
     */
    private Activity activity;
    /**
     * Backing rows. Deletes remove entries from this list by the position captured when the row
     * was bound.
     */
    private List<SongItem> items;
    /**
     * Set to this in the constructor, so the anonymous listeners and runnables below can call
     * notifyDataSetChanged on the adapter.
     */
    ArrayAdapter<SongItem> adapter;

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    public RecordingListAdapter(Activity activity, List<SongItem> items) {
        super(activity, 0, items);
        this.activity = activity;
        this.items = items;
        adapter = this;
    }

    @Override
    public final int getCount() {
        // A null list counts as empty, so the list view then asks for no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public final long getItemId(int position) {
        // The row position doubles as the id, so ids shift when an earlier item is removed.
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        // With no recycled view, a new row is inflated. attachToRoot is false because the list
        // view attaches the row itself.
        if (convertView == null) {
            // Create a new view into the list.
            LayoutInflater inflater;

            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(R.layout.item_home_single, parent, false);
        }else{
            // A recycled row still shows the previous item's thumbnail, so its background is reset
            // to white before the new image is chosen below.
            ImageView imageView = (ImageView) rowView.findViewById(R.id.rec_image);
            imageView.setBackgroundColor(Color.WHITE);

        }

        // Positions past the end of items skip all binding, and the view is returned as it is.
        if (position < items.size()) {

            // Set data into the view.
            TextView txtSchedule = (TextView) rowView.findViewById(R.id.songTitle);
            TextView txtDate = (TextView) rowView.findViewById(R.id.songArtist);
            rowView.findViewById(R.id.userPhoto);
            TextView numComments = (TextView) rowView.findViewById(R.id.num_comments);
            TextView numLikes = (TextView) rowView.findViewById(R.id.num_likes);
            TextView numPlays = (TextView) rowView.findViewById(R.id.num_playbacks);
            final ImageView appSourceBadge = (ImageView) rowView.findViewById(R.id.appsourcebadge);
            final ImageView tcmsSourceBadge = (ImageView) rowView.findViewById(R.id.tcmssourcebadge);
            final LinearLayout shareIcon = (LinearLayout) rowView.findViewById(R.id.btnShareRec);
            final RelativeLayout shareContainer = (RelativeLayout) rowView.findViewById(R.id.container_rec_image);
            // The share icon container is hidden for every row regardless of the item.
            shareIcon.setVisibility(View.GONE);

            final SongItem song = this.items.get(position);
            // Title comes from getArtist. The subtitle is the localized "styleof" prefix, a space
            // and getAlbum.
            txtSchedule.setText(song.getArtist());
            txtDate.setText(this.activity.getString(R.string.styleof)+" "+song.getAlbum());
            // The three counters are the item's lineCount, pitch and tempo, written as decimal
            // text; for example, a lineCount of 12 shows "12".
            numComments.setText(""+song.getLineCount());
            numLikes.setText(""+song.getPitch());
            numPlays.setText("" + song.getTempo());


            // Loaded from assets on every bind and used below only for the icnShare glyph.
            final Typeface avenirBook = Typeface.createFromAsset(activity.getAssets(), "fonts/material.ttf");


            final TextView numCommentsIcon = (TextView) rowView.findViewById(R.id.icComments);
            // The counter and action icons are glyph codes from the icon font that IconFontLoader
            // supplies, so each TextView needs that typeface before its text is set.
            numCommentsIcon.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
            numCommentsIcon.setText("\uf365");
            final TextView numLikesIcon = (TextView) rowView.findViewById(R.id.icLikes);
            numLikesIcon.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
            numLikesIcon.setText("\uf514");
            final TextView numPlaysIcon = (TextView) rowView.findViewById(R.id.icPlaybacks);
            numPlaysIcon.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
            numPlaysIcon.setText("\uf537");

            TextView iconShareRecording = (TextView) rowView.findViewById(R.id.tvShare2);
            iconShareRecording.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
            iconShareRecording.setText("\uf497");

            // Returning false from this listener leaves the view's own touch handling in place.
            iconShareRecording.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Local recordings are looked up again by song id through
                    // LocalRecordingManager, and the media file of that looked-up item is shared.
                    if(song.isRecorded()){

                        LocalRecordingManager manager = new LocalRecordingManager(activity);

                        SongItem songItem = manager.getRecording(song.getSongId());

                        Intent intent = new Intent(Intent.ACTION_SEND);

                        // FLAG_ACTIVITY_NEW_DOCUMENT lets the launched activity open as its own
                        // entry in the recents list.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                        // setPackage restricts the ACTION_SEND intent to that one package. The
                        // chooser is built around this restricted intent.
                        intent.setPackage("com.google.android.youtube");

                        intent.setType("video/*");
                        intent.putExtra(Intent.EXTRA_STREAM,
                                Uri.fromFile(new File(songItem.getMediaPath())));
                        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
                    }else{

                        // Remote sharing only runs when the host is HomeActivity, because it shows
                        // that activity's loadingDialog while the details are fetched.
                        if(activity instanceof HomeActivity) {

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ((HomeActivity)activity).loadingDialog.show();
                                }
                            });
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    RedKaraokeWebService ws = new RedKaraokeWebService();
                                    // Runs on a worker thread so the network fetch does not block
                                    // the UI; recordingDetail is read only after this call.
                                    ws.getRecordingInLanguage(song.getSongId(), UserSession.getInstance().getUserProfile().strUserProfileSite);
                                    // Copied into a final local so the UI-thread runnable below
                                    // can capture it.
                                    final RecordingInfo2 recordingInfo2 = ws.recordingDetail;

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // NetworkSharer receives the original song together
                                            // with the fetched details, on the UI thread.
                                            NetworkSharer.getInstance().startLogin(activity,song,recordingInfo2);
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                    return false;
                }
            });


            final TextView shareIconLike = (TextView) rowView.findViewById(R.id.icnShare);
            shareIconLike.setTypeface(avenirBook);
            shareIconLike.setText("\uf3e4");

            final TextView txtScoring = (TextView) rowView.findViewById(R.id.tvScoring);
            final LinearLayout frameScoring = (LinearLayout) rowView.findViewById(R.id.scoring_badge);

            // The score badge needs a non-null category other than "0" and a TCMS build. For
            // example, a category of "850" shows "850 pts", while "0" or null hides the badge.
            if(song.getCategory()!=null && !song.getCategory().equals("0") && App.isTcms()){
                frameScoring.setVisibility(View.VISIBLE);
                txtScoring.setText(song.getCategory()+" pts");
            }else{
                frameScoring.setVisibility(View.GONE);

            }
            //Thumbnail of the recording
            ImageView thumb = (ImageView) rowView.findViewById(R.id.rec_image);



            // Thumbnail selection: local items may derive an image from their media, while remote
            // items use their image path or a placeholder.
            if(song.isRecorded()){
                // Any exception in the local branch, including a failed setDataSource or a null
                // media type, falls to the catch below and leaves the thumbnail as it was.
                try {

                    // Media types "3" and "4" are treated as video, the same test used for
                    // isVideoRecording when publishing.
                    if(song.getMediaType().toString().equals("3") || song.getMediaType().toString().equals("4")){
                        // A frame already extracted for this item is reused, so scrolling back to
                        // the row does not reopen the file.
                        if(song.bitmap!=null) {
                            thumb.setImageBitmap(song.bitmap);
                            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);

                        }else{

                            // mic1 is the fallback when no frame can be taken from the video.
                            Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.drawable.mic1);

                            String videoPath = song.getMediaPath();
                            File video = new File(videoPath);

                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(video.getAbsolutePath());
                            ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

                            // The time is in microseconds, so 1000000 asks for the sync frame
                            // closest to the one-second mark.
                            Bitmap frame = retriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            bitmaps.add(frame);

                            // getFrameAtTime can return null; the mic1 fallback then stays in bm.
                            if (bitmaps.get(0) != null) {
                                bm = (bitmaps.get(0));
                            }

                            thumb.setImageBitmap(bm);
                            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // The chosen bitmap is cached on the SongItem, so the fallback image
                            // is cached too when no frame was found.
                            song.bitmap=bm;

                        }
                    }else if (song.getLyricsPath()==null || song.getLyricsPath().toString().contains("thumbAudio") || thumb.getBackground()==null ){


                        // Seed 0 to 3 selects mic1 to mic4. Every other value, negative or larger,
                        // selects mic5. For example, seed 7 gives mic5.
                        int iRandomImage = song.getRandomSeed();
                        if (iRandomImage == 0) {
                            thumb.setImageDrawable(getContext().getResources().getDrawable(R.drawable.mic1));
                        } else if (iRandomImage == 1) {
                            thumb.setImageDrawable(getContext().getResources().getDrawable(R.drawable.mic2));
                        } else if (iRandomImage == 2) {
                            thumb.setImageDrawable(getContext().getResources().getDrawable(R.drawable.mic3));
                        } else if (iRandomImage==3){
                            thumb.setImageDrawable(getContext().getResources().getDrawable(R.drawable.mic4));
                        } else{
                            thumb.setImageDrawable(getContext().getResources().getDrawable(R.drawable.mic5));
                        }
                        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    }
                } catch (Exception e) {
                    // keep the current image
                }

            } else {

                // A remote item's lyrics path is used as the image URI unless it is null or
                // contains "thumbAudio". In those two cases the seed-based placeholder is used,
                // with the same mapping as the local branch.
                if (song.getLyricsPath()!=null && !song.getLyricsPath().toString().contains("thumbAudio")){
                    thumb.setImageURI(Uri.parse(song.getLyricsPath()));
                }else{
                    int iRandomImage = song.getRandomSeed();
                    if (iRandomImage == 0) {
                        thumb.setImageDrawable(getContext().getResources().getDrawable(R.drawable.mic1));
                    } else if (iRandomImage == 1) {
                        thumb.setImageDrawable(getContext().getResources().getDrawable(R.drawable.mic2));
                    } else if (iRandomImage == 2) {
                        thumb.setImageDrawable(getContext().getResources().getDrawable(R.drawable.mic3));
                    } else if (iRandomImage==3){
                        thumb.setImageDrawable(getContext().getResources().getDrawable(R.drawable.mic4));
                    } else{
                        thumb.setImageDrawable(getContext().getResources().getDrawable(R.drawable.mic5));
                    }
                    thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                //Set de App

                if("rk".equalsIgnoreCase("tcms") && !song.getExtra().equalsIgnoreCase("tcms")){
                    // The app-source and TCMS-source badges are set only in the remote branch. A
                    // local row keeps whatever visibility its recycled view had.
                    appSourceBadge.setVisibility(View.VISIBLE);
                }else{
                    appSourceBadge.setVisibility(View.GONE);
                }

                //Set de TCMS
                if(!"rk".equalsIgnoreCase("tcms") && song.getExtra().equalsIgnoreCase("tcms")){
                    tcmsSourceBadge.setVisibility(View.VISIBLE);
                }else{
                    tcmsSourceBadge.setVisibility(View.GONE);
                }
            }

            LinearLayout button = (LinearLayout) rowView.findViewById(R.id.linearButton);

            // Opens CommentsActivity for this item. It passes the id, whether the item is local,
            // and its placeholder seed.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(activity, CommentsActivity.class);
                    intent.putExtra("recid", song.getSongId());
                    intent.putExtra("isLocal", song.isRecorded());
                    intent.putExtra("iRandomImage", song.getRandomSeed());
                    activity.startActivity(intent);

                }
            });

            //Options song panel button
            final TextView optionsSong = (TextView) rowView.findViewById(R.id.textOptions);

            // The owner name is read from getVideoPath, falling back to getGenre when that is
            // null. Only the current session user gets the delete control.
            String owernUser = "";
            if(song.getVideoPath()!=null ){
                owernUser = song.getVideoPath();
            }else{
                owernUser = song.getGenre();
            }
            if(!UserSession.getInstance().isCurrentUserName(owernUser)) {
                optionsSong.setVisibility(View.GONE);

            } else {
                optionsSong.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
                optionsSong.setText("\uf1c0");
                optionsSong.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // A fresh confirmation dialog is built on each tap from the alertyesno
                        // layout, with a localized title and question.
                        final Dialog dialog = new Dialog(view.getContext());

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.alertyesno);

                        TextView title = (TextView) dialog.findViewById(R.id.alerttitle);
                        title.setText(view.getContext().getString(R.string.singRecord));

                        TextView text = (TextView) dialog.findViewById(R.id.alerttext);
                        text.setText(view.getContext().getString(R.string.areyousure));

                        Typeface.createFromAsset(view.getContext().getAssets(), "fonts/material.ttf");

                        LinearLayout LikeYES = (LinearLayout) dialog.findViewById(R.id.layoutYES);
                        dialog.findViewById(R.id.icnYES);


                        LikeYES.setOnTouchListener(new TouchClickListener(3) {
                            @Override
                            public void onTouchClick(View v) {

                                // The dialog is dismissed before deleting, for both the remote and
                                // the local path.
                                dialog.dismiss();
                                // Remote deletion goes through the web service on a worker thread.
                                // Local deletion below runs directly on the UI thread.
                                if(!song.isRecorded()){

                                    final LoadingDialog loading = new LoadingDialog(activity,R.string.loading);

                                    // The loading dialog is shown only while the activity is not
                                    // finishing, since showing a dialog over a finishing
                                    // activity's window can fail.
                                    if(!activity.isFinishing())
                                        loading.show();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {


                                            // A return value of 1 counts as success. Any other
                                            // value shows the remote-failure alert and leaves the
                                            // list untouched.
                                            int res = new RedKaraokeWebService().deleteRecording(song.getSongId(), UserSession.getInstance().getSiteUrl(), UserSession.getInstance().getUserProfile().strUserProfileID);
                                            if (res == 1) {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        RecordDialogs.showRemoteFileDeleted(getContext());
                                                        // Removal and notify happen together on the UI
                                                        // thread, so the list view never sees a count that
                                                        // disagrees with items. For example, deleting
                                                        // position 2 of 5 leaves 4 rows, and the former rows
                                                        // 3 and 4 move up.
                                                        items.remove(position);
                                                        // Decrements the profile counter stored under the
                                                        // key exactly as written here.
                                                        ProfileCounts.getInstance().decrement("Recodings"); //Decrement counter
                                                        adapter.notifyDataSetChanged();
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

                                            if (loading != null) {
                                                loading.dismiss();
                                            }

                                        }
                                    }).start();
                                }else{
                                    // The song id is parsed as an int, so a non-numeric id throws
                                    // NumberFormatException here. On success the "LocalRecordings"
                                    // counter is decremented and the row is removed.
                                    if(LocalRecordingManager.deleteRecording(activity, Integer.parseInt(song.getSongId()))){

                                        ProfileCounts.getInstance().decrement("LocalRecordings");
                                        RecordDialogs.showAlertOkDismissable(activity,R.string.recordings, R.string.localfiledeleted);
                                        items.remove(position);
                                        adapter.notifyDataSetChanged();
                                    }else{
                                        RecordDialogs.showAlertOkDismissable(activity,R.string.recordings, R.string.localfilefaileddeleted);

                                    }
                                }

                            }
                        });


                        // The No button only closes the dialog, so nothing is deleted.
                        LinearLayout layoutNo = (LinearLayout) dialog.findViewById(R.id.layoutNO);
                        layoutNo.setOnTouchListener(new TouchClickListener(3) {
                            @Override
                            public void onTouchClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();

                    }
                });
            }

            // lyOptionsSong is the panel that opens and closes. lyButtonOptionsSong is its toggle,
            // and the glyph shown in tvOptionsSong records whether the panel is open.
            final LinearLayout openOptionsYes = (LinearLayout) rowView.findViewById(R.id.lyOptionsSong);
            final LinearLayout openOptions = (LinearLayout) rowView.findViewById(R.id.lyButtonOptionsSong);
            final TextView openOptionsText = (TextView)  rowView.findViewById(R.id.tvOptionsSong);
            openOptionsText.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
            openOptionsText.setText("\uf143");
            openOptionsYes.setVisibility(View.VISIBLE);

            if(openOptionsText.getText().toString().equals("\uf143")){
                ViewGroup.LayoutParams paramms = openOptionsYes.getLayoutParams();
                paramms.height = 0 ;
                openOptionsYes.setLayoutParams(paramms);
            }else{
                ViewGroup.LayoutParams paramms = openOptionsYes.getLayoutParams();
                // The open height is 30dp converted to pixels. For example, at a density of 2.0
                // this is 60 px.
                paramms.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, activity.getResources().getDisplayMetrics());
                openOptionsYes.setLayoutParams(paramms);
            }



            String owernUser2 = "";
            if(song.getVideoPath()!=null ){
                owernUser2 = song.getVideoPath();
            }else{
                owernUser2 = song.getGenre();
            }
            // The panel toggle uses the same owner test as the delete control, so it is hidden for
            // other users' recordings.
            if(!UserSession.getInstance().isCurrentUserName(owernUser2)) {
               openOptions.setVisibility(View.GONE);

            } else {

                openOptions.setVisibility(View.VISIBLE);

            // Each tap switches the panel between 0 and 30dp and swaps the glyph. The next tap
            // reads that glyph to decide which way to go.
            openOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // beginDelayedTransition must run before the layout params change, so
                    // ChangeBounds can animate the resize inside shareContainer.
                    TransitionManager.beginDelayedTransition(shareContainer, new TransitionSet().addTransition(new ChangeBounds()));


                    ViewGroup.LayoutParams paramms = openOptionsYes.getLayoutParams();
                    paramms.height = openOptionsText.getText().toString().equals("\uf143") ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, activity.getResources().getDisplayMetrics()) : 0;
                    openOptionsYes.setLayoutParams(paramms);

                    if (openOptionsText.getText().toString().equals("\uf143")) {
                        openOptionsText.setText("\uf140");

                    } else {
                        openOptionsText.setText("\uf143");

                    }

                }
            });
            }

            LinearLayout lyWhatsapp = (LinearLayout) rowView.findViewById(R.id.lyOptionAddVoices);
            TextView icWhatsApp  = (TextView) rowView.findViewById(R.id.tvIcAddVoices);
            icWhatsApp.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
            icWhatsApp.setText("\uf554");

            // The duet option is shown only for remote recordings, and its listener also checks
            // isRecorded.
            if(song.isRecorded()){
                lyWhatsapp.setVisibility(View.GONE);
            }else{
                lyWhatsapp.setVisibility(View.VISIBLE);
            }

            lyWhatsapp.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (song != null && !song.isRecorded()) {
                        SongItem item = items.get(position);

                        Intent intent;
                        // Low-memory devices are sent to the alternative player activity. Both
                        // player activities receive the same extras.
                        if(App.isLowMemoryDevice(activity)){
                            intent = new Intent(activity, GlobalPlayerActivityIceCream.class);
                        }else{
                            intent = new Intent(activity, GlobalPlayerActivity.class);
                        }


                        // KaraokeInfo for this song, with type 4, is stored in App before the
                        // player starts.
                        App.getInstance().saveKaraokeInfo(KaraokeInfo.createKaraokeObject(song, 4));

                        // The extras are read from items at the bound position. That entry is the
                        // song captured at bind time as long as the list has not changed since.
                        intent.putExtra("KaraokeID", item.getHeader());
                        intent.putExtra("KaraokeTitle", item.getArtist());
                        intent.putExtra("KaraokeArtist", activity.getString(R.string.styleof)+" "+item.getAlbum());
                        intent.putExtra("KaraokeYoutube", item.isFinished());
                        intent.putExtra("fileDueto", item.getMediaPath());
                        intent.putExtra("idDueto", item.getSongId());
                        intent.putExtra("duetType", item.getMediaType());
                        intent.putExtra("avatar", item.getLyricsPath());
                        intent.putExtra("user", item.getVideoPath());
                        // The player is opened with iTypeUploading 3. The publish screen below
                        // uses 4.
                        intent.putExtra("iTypeUploading", 3);
                        activity.startActivity(intent);
                    }


                    return false;
                }
            });

            LinearLayout lyDownload = (LinearLayout) rowView.findViewById(R.id.lyOptionDownload);
            TextView icDownload = (TextView) rowView.findViewById(R.id.tvIcDownload);
            icDownload.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
            icDownload.setText("\uf1da");
            // Download is offered only for remote recordings.
            if(song.isRecorded()){
                lyDownload.setVisibility(View.GONE);
            }else{
                lyDownload.setVisibility(View.VISIBLE);
            }
            lyDownload.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // The toast appears at once. The web lookup and download start then run on a
                    // worker thread.
                    Toast.makeText(activity, activity.getString(R.string.downloading),Toast.LENGTH_SHORT).show();
                    new Thread( new Runnable() {
                        @Override
                        public void run() {
                            SongItem songItem = items.get(position);
                            Recording recordingInfo = RedKaraokeWebService.getPlayRecording(songItem.getSongId(), UserSession.getInstance().getUserProfile().strUserProfileSite).getRecording();
                            // The activity is attached to DownloadManager before startDownload is
                            // called.
                            DownloadManager.getInstance().attachActivity(activity);
                            // The download of the recording's video URL, keyed by song id, starts
                            // only when the lookup returned a recording.
                            if(recordingInfo!=null && songItem!=null){
                                DownloadManager.getInstance().startDownload(recordingInfo.getVideoUrl(),songItem.getSongId());
                            }


                        }
                    }).start();
                    return false;
                }
            });

            LinearLayout lyPublishSong = (LinearLayout) rowView.findViewById(R.id.lyOptionPublish);
            TextView icPublishSong = (TextView) rowView.findViewById(R.id.tvIcPublish);
            icPublishSong.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
            icPublishSong.setText("\uf6a6");

            lyPublishSong.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    SongItem item = items.get(position);

                    // The shared cover bitmap is cleared before the publish screen opens.
                    AppConfig.coverBitmap = null;

                    App.getInstance().saveKaraokeInfo(KaraokeInfo.createKaraokeObject(song, 4));
                    Intent intent = new Intent(activity, PublishRecordingActivity.class);
                    intent.putExtra("iTypeUploading",4);

                    intent.putExtra("fileUploading",item.getMediaPath());
                    // isVideoRecording is true for media type "3" or "4". getMediaType must be
                    // non-null here or equals throws.
                    intent.putExtra("isVideoRecording",(item.getMediaType().equals("3") || item.getMediaType().equals("4")));

                    intent.putExtra("karaokeIdUploading", item.getHeader());
                    intent.putExtra("IdUploading", song.getSongId());

                    activity.startActivity(intent);
                    return false;
                }
            });

            // Publishing is offered only for local recordings.
            if(song.isRecorded()){
                lyPublishSong.setVisibility(View.VISIBLE);
            }else{
                lyPublishSong.setVisibility(View.GONE);
            }

           // This is the same element as song. It is captured again for the second sharing
           // listener.
           final SongItem currentItem = this.items.get(position);
            LinearLayout lyPublishYoutube = (LinearLayout) rowView.findViewById(R.id.lyOptionPublishYoutube);
            TextView icPublishYoutube = (TextView) rowView.findViewById(R.id.tvIcYoutube);
            icPublishYoutube.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
            icPublishYoutube.setText("\uf6a6");

            // This listener runs the whole sharing flow on a new thread, and that includes the
            // local branch that calls startActivity.
            lyPublishYoutube.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {


                        new Thread( new Runnable() {
                            @Override
                            public void run() {

                                if(currentItem.isRecorded()){

                                    LocalRecordingManager manager = new LocalRecordingManager(activity);

                                    SongItem songItem = manager.getRecording(currentItem.getSongId());

                                    Intent intent = new Intent(Intent.ACTION_SEND);

                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                                    intent.setPackage("com.google.android.youtube");

                                    intent.setType("video/*");
                                    intent.putExtra(Intent.EXTRA_STREAM,
                                            Uri.fromFile(new File(songItem.getMediaPath())));
                                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
                                }else{

                                    if(activity instanceof HomeActivity) {

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((HomeActivity)activity).loadingDialog.show();
                                            }
                                        });
                                        RecordingInfo2 recordingInfo2 = null;
                                        RedKaraokeWebService ws = new RedKaraokeWebService();
                                        // The fetch runs inline because this code is already off
                                        // the UI thread.
                                        ws.getRecordingInLanguage(currentItem.getSongId(), UserSession.getInstance().getUserProfile().strUserProfileSite);
                                        recordingInfo2 = ws.recordingDetail;

                                        NetworkSharer.getInstance().startLogin(activity,currentItem,recordingInfo2);
                                    }

                                }


                            }
                        }).start();



                    return false;
                }
            });

            // The "3".equals form handles a null media type, so the option is hidden rather than
            // throwing.
            if(currentItem!=null && ( "3".equals(currentItem.getMediaType()) || "4".equals(currentItem.getMediaType())) ){
                lyPublishYoutube.setVisibility(View.VISIBLE);
            }else{
                lyPublishYoutube.setVisibility(View.GONE);
            }


            LinearLayout lyShareRecording = (LinearLayout) rowView.findViewById(R.id.lyOptionShare);
            TextView icShareRec = (TextView) rowView.findViewById(R.id.tvIcShare);
            icShareRec.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
            icShareRec.setText("\uf497");

            // Local items share the media file itself. Remote items share a text message built
            // from details fetched from the web service.
            lyShareRecording.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if(song.isRecorded()){

                        File fileAudio = null;
                        LocalRecordingManager manager = new LocalRecordingManager(activity);

                        SongItem songItem = manager.getRecording(song.getSongId());

                        // If the local lookup returns null, the tap does nothing.
                        if(songItem != null){
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                            File file = new File(songItem.getMediaPath());

                            if ("1".equals(songItem.getMediaType())) {
                                intent.setType("audio/*");

                                fileAudio = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+"/rkmedia/rktmpaudiosharing.mp3");

                                try {
                                    // If the copy fails, the trace is printed and the intent still
                                    // points at the temporary path.
                                    FileUtils.copyFile(file,fileAudio);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                file = fileAudio;

                            } else {
                                intent.setType("video/*");
                            }

                            intent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.fromFile(file));
                            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
                            if ("1".equals(songItem.getMediaType())) {
                                // startActivity returns before the receiving app reads the file,
                                // so the copy is not removed here. deleteOnExit only schedules its
                                // removal for when the VM exits.
                                fileAudio.deleteOnExit();
                            }
                        }
                    }else{

                        // Remote sharing fetches the recording details on a worker thread and
                        // sends them as plain text.
                        new Thread( new Runnable() {
                            @Override
                            public void run() {
                                final RecordingInfo2 songItem;

                                RedKaraokeWebService ws = new RedKaraokeWebService();

                                ws.getRecordingInLanguage(song.getSongId(), UserSession.getInstance().getSiteUrl());
                                songItem = ws.recordingDetail;

                                Intent sendIntent = new Intent(Intent.ACTION_SEND);

                                sendIntent.setType("text/plain");
                                String sAux = "";

                                // Nothing is shared when the fetch produced no details.
                                if(activity != null && songItem != null){

                                    sAux = activity.getString(R.string.shareemsubject);
                                    sAux = sAux.replace("#title#", songItem.title);
                                    sAux = sAux.replace("#user#", songItem.user);

                                    sAux = activity.getString(R.string.shareemmessage);
                                    sAux = sAux.replace("#title#", songItem.title);
                                    sAux = sAux.replace("#artist#", songItem.artist);
                                    sAux = sAux.replace("#url#", songItem.url);
                                    sAux = sAux.replace("#user#", songItem.user);

                                    // The shared text is the title, a space and the URL. For
                                    // example, title "Hello" and URL u give "Hello u". The subject
                                    // is sent empty.
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, songItem.title + " " + songItem.url);
                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");

                                    activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.share)));
                                }
                            }
                        }).start();
                    }
                    return false;
                }
            });


            // The header always shows the signed-in user's name and picture. The VIP flag comes
            // from this song's group name being exactly "VIP".
            final UsernameHeader userheader = (UsernameHeader) rowView.findViewById(R.id.userHeader);
            ArrayList<GroupMember> currentUser = new ArrayList<>();
            currentUser.add(new GroupMember(UserSession.getInstance().getUserName(),UserSession.getInstance().getPictureUrl(),song.getGroupName().equals("VIP")));
            userheader.setUsers(currentUser, false);
            userheader.registerScrollView(position);
        }
       // A row is returned whether or not the position was in range.
       return rowView;

    }
}
