/*
 * Binds a list of SongItem records into scoring rows inflated from item_home_single_scoring, all
 * of one view type. onCreateViewHolder inflates a row and caches its child views in ViewHolder.
 * onBindViewHolder fills those views from the song at that position and attaches three handlers:
 * the user area opens ListProfileActivity, the button area opens CommentsActivity, and the share
 * button fetches recording details on a new thread before offering a text share chooser. When
 * ranks are shown, the first three positions get a colored badge with an ordinal suffix and a
 * wider scoring badge.
 */
package com.telmenia.redkaraoke.singrecord.player.scoring;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.profile.ListProfileActivity;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.TransitionHelper;
import com.telmenia.redkaraoke.singrecord.videoComments.CommentsActivity;
import com.telmenia.redkaraoke.singrecord.webservice.RecordingInfo2;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.List;

public final class ScoringAdapter extends RecyclerView.Adapter {

    Activity activity;
    /**
     * Kept by reference, so the count and every bind read the caller's list directly; changes to
     * it need a matching notify call on the adapter to appear.
     */
    private List<SongItem> recordings;
    /**
     * When false, no position badge is shown, and every row uses the 100 dp badge width with a 20
     * dp margin.
     */
    private boolean showRanks;

    public ScoringAdapter(Activity act, List<SongItem> rcrds, boolean showPosition) {
        activity = act;
        recordings = rcrds;
        showRanks = showPosition;
    }

    @Override
    public final int getItemViewType(int position) {
        // There is one row layout, so the type is always 0; the get call still throws
        // IndexOutOfBoundsException for a position outside the list.
        recordings.get(position);
        return 0;
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the item id, so an id follows a row's place in the list, not the
        // song in it.
        return position;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        // Inflated with attachToRoot false, so RecyclerView attaches the row itself while the
        // parent's layout params still apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_single_scoring, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public final int getItemCount() {
        return recordings.size();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        final ViewHolder VH = (ViewHolder) holder;

        final SongItem song = recordings.get(position);

        if (recordings.get(position).getVideoPath() != null && !recordings.get(position).getVideoPath().equals("")) {
            recordings.get(position);
        } else if (recordings.get(position).getGenre() != null && !recordings.get(position).getGenre().equals("")) {
            recordings.get(position);
        }

        // Thumbnail image
        Uri imageUri = Uri.parse(song.getLyricsPath());
        // getLyricsPath holds the thumbnail URI. A URI naming thumbAudio.jpg is replaced by the
        // bundled mic1 drawable; any other URI is loaded by Picasso into recImage.
        if (imageUri.toString().contains("thumbAudio.jpg")) {
            Picasso
                    .with(activity).load(R.drawable.mic1).into(VH.recImage);
        } else {
            Picasso
                    .with(activity).load(imageUri).into(VH.recImage);
        }

        Log.d("ImageRec", song.getLyricsPath());

        // User photo
        Uri userPhotoUri = Uri.parse(song.getLyrics());
        // getLyrics is read as the user photo URI and set straight on the ImageView, without
        // Picasso.
        VH.userPhoto.setImageURI(userPhotoUri);

        // Username (on click goes to the users profile)
        VH.userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent goProfile = new Intent(activity, ListProfileActivity.class);
                // getGenre is both the shown username and the profile extra, read from the
                // captured song when the click happens.
                goProfile.putExtra("username", song.getGenre());
                activity.startActivity(goProfile);
            }
        });
        VH.username.setText(song.getGenre());
        // Number of likes, playbacks and comments
        VH.numComments.setText(song.getLineCount() + "");
        // The three counters come from getLineCount, getPitch and getTempo, shown as comments,
        // likes and playbacks and turned into text by appending an empty string.
        VH.numLikes.setText(song.getPitch() + "");
        VH.numPlaybacks.setText(song.getTempo() + "");
        // Badge
        if (song.getCategory() != null && !song.getCategory().equals("0")) {
            VH.scoringBadge.setVisibility(View.VISIBLE);
            // Any category other than null or "0" is shown with a leading hash; for example, "3"
            // shows as "#3".
            VH.scoringText.setText("#" + song.getCategory());

        } else {
            // INVISIBLE rather than GONE keeps the badge's space. It must be set here because a
            // recycled row may still show an earlier song's badge.
            VH.scoringBadge.setVisibility(View.INVISIBLE);
        }

        // Each icon view gets typeface 0 from FontManager and a fixed glyph code, set again on
        // every bind.
        VH.commentsIcon.setTypeface(FontManager.getInstance().getTypeface(activity, 0));
        VH.commentsIcon.setText("\uf327");
        VH.likesIcon.setTypeface(FontManager.getInstance().getTypeface(activity, 0));
        VH.likesIcon.setText("\uf429");
        VH.playbacksIcon.setTypeface(FontManager.getInstance().getTypeface(activity, 0));
        VH.playbacksIcon.setText("\uf398");
        VH.shareIcon.setTypeface(FontManager.getInstance().getTypeface(activity, 0));
        VH.shareIcon.setText("\uf3e4");

        // Go to comment's
        VH.buttonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent action = new Intent(activity, CommentsActivity.class);
                // The comments screen receives the song id as recid and the song's recorded flag
                // as isLocal.
                action.putExtra("recid", song.getSongId());
                action.putExtra("isLocal", song.isRecorded());

                final ActivityOptionsCompat options;
                // Shared-element transitions need API 21. Without a container or a transition
                // name, options stays null.
                if (Build.VERSION.SDK_INT >= 21) {
                    if (VH.container != null && VH.container.getTransitionName() != null) {
                        options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, VH.container, VH.container.getTransitionName());

                    } else {
                        options = null;
                    }
                } else {
                    options = null;
                }

                // options can be non-null only on API 21 and above, so the API 16 check always
                // passes when it is reached. options decides only whether TransitionHelper runs;
                // it is not passed to startActivity.
                if (options != null) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        TransitionHelper.applyTransition(activity);
                    }
                }

                activity.startActivity(action);
            }
        });

        VH.shareButton.setOnTouchListener(new TouchClickListener() {
            @Override
            public void onTouchClick(View v) {
                // The recording details are fetched on a new thread, so the touch handler returns
                // at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception while fetching or building the intent, including a null
                        // recordingDetail or a null field passed to replace, is caught and
                        // dropped, so the share chooser simply does not appear.
                        try {
                            RedKaraokeWebService service = new RedKaraokeWebService();

                            // getRecording fills service.recordingDetail, which the next line
                            // reads.
                            service.getRecording(song.getSongId());
                            RecordingInfo2 recInf = service.recordingDetail;

                            Intent i = new Intent(android.content.Intent.ACTION_SEND);
                            i.setType("text/plain");
                            String subject = activity.getString(R.string.shareemsubject);
                            // The #title#, #user#, #artist# and #url# placeholders in the string
                            // resources are swapped for the fetched recording's values.
                            subject = subject.replace("#title#", recInf.title);
                            subject = subject.replace("#user#", recInf.user);

                            String body = activity.getString(R.string.shareemmessage);
                            body = body.replace("#title#", recInf.title);
                            body = body.replace("#artist#", recInf.artist);
                            body = body.replace("#url#", recInf.url);
                            body = body.replace("#user#", recInf.user);

                            i.putExtra(android.content.Intent.EXTRA_TEXT, recInf.title + " " + recInf.url);
                            i.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                            activity.startActivity(Intent.createChooser(i, activity.getString(R.string.share)));
                        } catch (Exception ex) {
                        }
                    }
                }).start();
            }
        });

        // getGroupName must not be null. Both branches set the background and typeface because a
        // recycled row may still carry a VIP row's gold styling.
        if (song.getGroupName().equalsIgnoreCase("VIP")) {
            VH.userLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_gold_rounded));
            VH.username.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_gold_rounded));
            VH.username.setTypeface(FontManager.getInstance().getTypeface(activity, 3));
            VH.username.setTypeface(null, Typeface.BOLD);
        } else {
            VH.userLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_white_rounded));
            // Resource id 0 removes the username background that the VIP branch sets.
            VH.username.setBackgroundResource(0);
            VH.username.setTypeface(FontManager.getInstance().getTypeface(activity, 3));
        }

        // Scoring position badge
        VH.bookmarkText.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
        VH.bookmarkText.setText("\uf0c0");
        // Positions are zero-based, so the shown rank is position + 1; for example, row 0 shows 1.
        VH.positionScore.setText((position + 1) + "");

        // These are the default badge width and text margin in dp, kept for every row outside the
        // top three or when ranks are hidden.
        int size = 100;
        int margin = 20;

        if (showRanks) {

            // Only the first three rows get a suffix, a color and the wider 150 dp badge with no
            // margin; for example, position 1 shows 2 with "nd".
            if (position == 0) {
                VH.badgePosition.setVisibility(View.VISIBLE);
                VH.positionLetter.setText("st");
                VH.bookmarkText.setTextColor(activity.getResources().getColor(R.color.badgeFirst));
                size = 150;
                margin = 0;
            } else if (position == 1) {
                VH.badgePosition.setVisibility(View.VISIBLE);
                VH.positionLetter.setText("nd");
                VH.bookmarkText.setTextColor(activity.getResources().getColor(R.color.badgeSecond));
                size = 150;
                margin = 0;
            } else if (position == 2) {
                VH.badgePosition.setVisibility(View.VISIBLE);
                VH.positionLetter.setText("rd");
                VH.bookmarkText.setTextColor(activity.getResources().getColor(R.color.badgeThird));
                size = 150;
                margin = 0;
            } else {
                VH.badgePosition.setVisibility(View.GONE);
            }
        } else {
            VH.badgePosition.setVisibility(View.GONE);
        }
        // dp are turned into pixels by the display density: at a density of 2.0, 150 dp gives 300
        // px and 100 dp gives 200 px. Only the width of the existing params is changed.
        VH.scoringBadge.getLayoutParams().width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, activity.getResources().getDisplayMetrics()));

        // The cast needs scoringText's parent to be a FrameLayout, otherwise it throws
        // ClassCastException; setLayoutParams then applies the new left margin.
        FrameLayout.LayoutParams lpPNDText = (FrameLayout.LayoutParams) VH.scoringText.getLayoutParams();
        lpPNDText.setMargins((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, activity.getResources().getDisplayMetrics())), 0, 0, 0);
        VH.scoringText.setLayoutParams(lpPNDText);
    }

    /**
     * Looks up each child view once per inflated row, so binding a recycled row reuses these
     * references instead of searching the view tree again.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {

        public View container;
        public ImageView recImage;
        public ImageView userPhoto;
        public LinearLayout userLayout;
        public TextView username;
        public TextView numComments;
        public TextView numLikes;
        public TextView numPlaybacks;
        public TextView commentsIcon;
        public TextView likesIcon;
        public TextView playbacksIcon;
        public TextView shareIcon;
        public TextView shareText;
        public TextView optionsText;
        public LinearLayout buttonLayout;
        public LinearLayout shareButton;
        public TextView scoringText;
        public LinearLayout scoringBadge;
        private TextView bookmarkText;
        private TextView positionScore;
        private TextView positionLetter;
        private RelativeLayout badgePosition;

        ViewHolder(View itemView) {
            super(itemView);
            // When the layout gives this container a transition name, the comments click uses it
            // as the shared element.
            container = (View) itemView.findViewById(R.id.container_rec_image);
            recImage = (ImageView) itemView.findViewById(R.id.rec_image);
            userPhoto = (ImageView) itemView.findViewById(R.id.userPhoto);
            userLayout = (LinearLayout) itemView.findViewById(R.id.linearUser1);
            username = (TextView) itemView.findViewById(R.id.username);
            numComments = (TextView) itemView.findViewById(R.id.num_comments);
            numLikes = (TextView) itemView.findViewById(R.id.num_likes);
            numPlaybacks = (TextView) itemView.findViewById(R.id.num_playbacks);
            commentsIcon = (TextView) itemView.findViewById(R.id.icComments);
            likesIcon = (TextView) itemView.findViewById(R.id.icLikes);
            playbacksIcon = (TextView) itemView.findViewById(R.id.icPlaybacks);
            shareIcon = (TextView) itemView.findViewById(R.id.icnShare);
            buttonLayout = (LinearLayout) itemView.findViewById(R.id.linearButton);
            shareText = (TextView) itemView.findViewById(R.id.share);
            optionsText = (TextView) itemView.findViewById(R.id.textOptions);
            shareButton = (LinearLayout) itemView.findViewById(R.id.btnShareRec);
            scoringText = (TextView) itemView.findViewById(R.id.tvScoring);
            scoringBadge = (LinearLayout) itemView.findViewById(R.id.scoring_badge);
            badgePosition = (RelativeLayout) itemView.findViewById(R.id.lyBadgePosition);
            bookmarkText = (TextView) itemView.findViewById(R.id.tvBookmark);
            positionScore = (TextView) itemView.findViewById(R.id.tvPositionScore);
            positionLetter = (TextView) itemView.findViewById(R.id.tvPositionLetter);
        }
    }
}
