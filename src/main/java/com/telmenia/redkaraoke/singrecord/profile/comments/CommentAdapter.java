/*
 * Shows a user's comments in a RecyclerView list, each row showing author, date, decoded comment
 * text and, for comments left on a recording, the song's details and counters. onCreateViewHolder
 * inflates a row and CommentViewHolder caches its views, then onBindViewHolder fills them, starts
 * background threads for the two images and wires the click handlers. Images come back on the UI
 * thread and are applied only if the row still shows the same comment, using the comment object
 * stored as the avatar's tag. Deleting goes through a yes/no dialog, a web service call on a
 * worker thread, and then an update of the list and the shared profile counters on the UI thread.
 */
package com.telmenia.redkaraoke.singrecord.profile.comments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.profile.ListProfileActivity;
import com.telmenia.redkaraoke.singrecord.profile.ProfileCounts;
import com.telmenia.redkaraoke.singrecord.uiUtils.EmojiSpanUtils;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.uiUtils.picassoTransform.RoundedCornersTransform;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.BitmapRounder;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.util.StringUnescaper;
import com.telmenia.redkaraoke.singrecord.util.StringUtils;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.videoComments.CommentsActivity;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public final class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
    /**
     * Host activity, used for inflating resources, starting screens, showing dialogs and posting
     * work back to the UI thread.
     */
    Activity activity;
    /**
     * The caller's own list, not a copy, so removals and the add and clear helpers also change the
     * list the caller holds.
     */
    List<Comment> comments;
    private CommentAdapter self;
    /**
     * Set each time a delete is confirmed, so it holds the loading dialog of the most recent
     * delete.
     */
    LoadingDialog progressDialog;
    /**
     * Owner of the profile being viewed; compared with the session user to decide whether delete
     * buttons are shown.
     */
    private String profileUser;

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing false for attachToRoot lets RecyclerView attach the row itself while the parent
        // still supplies the layout params.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_my_profile_comment, viewGroup, false);

        return new CommentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        final int pos = position;
        final CommentViewHolder viewHolder = holder;
        // Captured as final so the click handlers and image threads below refer to this comment
        // even after the holder is reused for another row.
        final Comment comment = comments.get(position);

        // Set texts
        viewHolder.userName.setText(comment.getUserName());
        viewHolder.date.setText(comment.getDate());
        viewHolder.songTitle.setText(comment.getSongTitle());
        viewHolder.songArtist.setText(comment.getSongArtist());
        StringUnescaper unescaper = new StringUnescaper();
        // HTML entities are decoded before Java-style escape sequences, and emoji spans are
        // applied to the fully decoded text.
        String commentText = StringUnescaper.unescapeJava(StringUtils.unescapeHtml(comment.getCommentText()));
        viewHolder.commentText.setText(EmojiSpanUtils.applyEmojiSpans(commentText, activity));
        // Counts are concatenated to a String because TextView.setText(int) would treat the number
        // as a string resource id.
        viewHolder.numComments.setText("" + comment.getNumComments());
        viewHolder.numLikes.setText("" + comment.getNumLikes());
        viewHolder.numRecs.setText("" + comment.getNumRecs());

        // Set Icons
        Typeface iconsTypeface = FontManager.getInstance().getTypeface(this.activity, 0);
        viewHolder.playIcon.setTypeface(iconsTypeface);
        viewHolder.playIcon.setText("\uF39B");
        viewHolder.commentIcon.setTypeface(iconsTypeface);
        viewHolder.commentIcon.setText("\uF327");
        viewHolder.commentsIcon.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
        viewHolder.commentsIcon.setText("\uF365");
        viewHolder.likesIcon.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
        viewHolder.likesIcon.setText("\uF514");
        viewHolder.playbacksIcon.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
        viewHolder.playbacksIcon.setText("\uF537");
        viewHolder.shareIcon.setTypeface(iconsTypeface);
        viewHolder.shareIcon.setText("\uF3E4");
        viewHolder.deleteIcon.setTypeface(FontManager.getInstance().getTypeface(this.activity, 0));
        viewHolder.deleteIcon.setText("\uF228");

        if("rk".equalsIgnoreCase("tcms")){
            viewHolder.userName.setTextColor(this.activity.getResources().getColor(R.color.black));
            viewHolder.deleteIcon.setTextColor(this.activity.getResources().getColor(R.color.mediumgrey));
            viewHolder.commentText.setTypeface(FontManager.getInstance().getTypeface(this.activity, 2));
            viewHolder.commentText.setTextSize(14);
        }

        // Empty title and artist mark a comment left on a profile rather than on a recording, so
        // the song details, counters and photo are hidden. Both branches set every visibility
        // because a recycled holder may still carry the other kind's state.
        if (viewHolder.songTitle.getText().length() == 0 && viewHolder.songArtist.getText().length() == 0) {
            viewHolder.statusText.setText(R.string.commentprofile);
            viewHolder.songTitle.setVisibility(View.GONE);
            viewHolder.songArtist.setVisibility(View.GONE);
            viewHolder.numComments.setVisibility(View.GONE);
            viewHolder.numLikes.setVisibility(View.GONE);
            viewHolder.numRecs.setVisibility(View.GONE);
            viewHolder.playIcon.setVisibility(View.GONE);
            viewHolder.commentsIcon.setVisibility(View.GONE);
            viewHolder.likesIcon.setVisibility(View.GONE);
            viewHolder.playbacksIcon.setVisibility(View.GONE);
            viewHolder.songPhoto.setVisibility(View.GONE);
            viewHolder.photoLayout.setVisibility(View.GONE);
        } else {
            // A recording comment makes all of these visible again, undoing a hide left by an
            // earlier profile comment bound to this holder.
            viewHolder.statusText.setText(R.string.commentrecording);
            viewHolder.songTitle.setVisibility(View.VISIBLE);
            viewHolder.songArtist.setVisibility(View.VISIBLE);
            viewHolder.numComments.setVisibility(View.VISIBLE);
            viewHolder.numLikes.setVisibility(View.VISIBLE);
            viewHolder.numRecs.setVisibility(View.VISIBLE);
            viewHolder.playIcon.setVisibility(View.VISIBLE);
            viewHolder.commentsIcon.setVisibility(View.VISIBLE);
            viewHolder.likesIcon.setVisibility(View.VISIBLE);
            viewHolder.playbacksIcon.setVisibility(View.VISIBLE);
            viewHolder.songPhoto.setVisibility(View.VISIBLE);
            viewHolder.photoLayout.setVisibility(View.VISIBLE);
        }

        // Load Image
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // The radius is in pixels, scaled from density-independent units and rounded up; at
        // density 1.5 this gives ceil(30.0) = 30, and at 2.0 it gives 40.
        int cornerRadius = (int) Math.ceil(20 * metrics.density);
        // The rounded placeholder replaces any avatar left from a recycled row until the download
        // finishes. The placeholder drawable must be bitmap-backed for the cast to succeed.
        viewHolder.profileImage.setImageBitmap(BitmapRounder.roundCorners(((BitmapDrawable) activity.getResources().getDrawable(R.drawable.placeholder)).getBitmap(), cornerRadius));
        // The tag ties the view to this comment; each background callback compares it by reference
        // before touching the holder.
        viewHolder.profileImage.setTag(comment);
        // Android forbids network access on the main thread, so the avatar is fetched and decoded
        // here and only the view update is posted back to the UI thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    URL url = new URL(comment.getProfileImageUrl());
                    final Bitmap bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the holder was rebound to another comment while downloading, this
                            // result belongs to a row no longer on screen and is dropped.
                            if (viewHolder.profileImage.getTag() != comment) {
                                return;
                            }
                            DisplayMetrics metrics = new DisplayMetrics();
                            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                            windowManager.getDefaultDisplay().getMetrics(metrics);
                            // A much larger radius than the placeholder's is used for the
                            // downloaded avatar, for example 1000 × 2.0 = 2000 px at density 2.0
                            // compared with 40 px.
                            int cornerRadius = (int) Math.ceil(1000 * metrics.density);
                            viewHolder.profileImage.setImageBitmap(BitmapRounder.roundCorners(bitmap, cornerRadius));
                        }
                    });

                } catch (MalformedURLException ex) {
                    // A bad URL or failed download leaves the rounded placeholder in place.
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }).start();

        // Load Second image with picasso
        viewHolder.songPhoto.setBackgroundDrawable(activity.getResources().getDrawable(R.color.white));
        new Thread(new Runnable() {
            public void run() {
                try {
                    URL url = new URL(comment.getSongPhotoUrl());

                    // The decoded bitmap is discarded; Picasso then loads the photo itself
                    Bitmap bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // A holder rebound to another comment meanwhile is left alone.
                            if (viewHolder.profileImage.getTag() != comment) {
                                return;
                            }
                            // Checked again on the UI thread from the current text: profile
                            // comments keep the plain white background and only recording comments
                            // load the photo.
                            if (viewHolder.songTitle.getText().length() == 0 && viewHolder.songArtist.getText().length() == 0) {
                                viewHolder.songPhoto.setBackgroundDrawable(activity.getResources().getDrawable(R.color.white));
                            } else {
                                // Picasso fetches the URL itself and applies the rounded-corner
                                // transform before setting the image.
                                Picasso.with(activity)
                                        .load(comment.getSongPhotoUrl())
                                        .transform(new RoundedCornersTransform(20, 0))
                                        .into(viewHolder.songPhoto);
                            }

                        }
                    });
                } catch (MalformedURLException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                }
            }
        }).start();

        // Avatar and user name both open the same profile screen, keyed by the "username" extra.
        viewHolder.profileImage.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(activity, ListProfileActivity.class);
                        i.putExtra("username", comment.getUserName());
                        activity.startActivity(i);
                    }
                });

        viewHolder.userName.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(activity, ListProfileActivity.class);
                        i.putExtra("username", comment.getUserName());
                        activity.startActivity(i);
                    }
                });

        viewHolder.commentLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only recording comments navigate; tapping a profile comment, with empty
                        // title and artist, does nothing.
                        if (viewHolder.songTitle.getText().length() != 0 || viewHolder.songArtist.getText().length() != 0) {
                            // Opens the recording's comment thread using its recording id and
                            // site, flagged as not local.
                            Intent intent = new Intent(activity, CommentsActivity.class);
                            intent.putExtra("recid", comment.getRecordingId());
                            intent.putExtra("isLocal", false);
                            intent.putExtra("site", comment.getSite());
                            activity.startActivity(intent);
                        }
                    }
                });

        // The delete button appears only when the viewed profile belongs to the logged-in user,
        // and is set in both branches because holders are reused.
        if (!UserSession.getInstance().isCurrentUserName(profileUser)) {
            viewHolder.deleteButton.setVisibility(View.GONE);
        } else {
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
        }
        viewHolder.deleteButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A custom title-less dialog built from the yes/no layout asks for
                        // confirmation before anything is sent.
                        final Dialog dialog = new Dialog(activity);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.alertyesno);

                        TextView txtTitle = (TextView) dialog.findViewById(R.id.alerttitle);
                        txtTitle.setText(activity.getString(R.string.singRecord));

                        TextView txtText = (TextView) dialog.findViewById(R.id.alerttext);
                        txtText.setText(activity.getString(R.string.areyousure));

                        LinearLayout layoutYES = (LinearLayout) dialog.findViewById(R.id.layoutYES);
                        dialog.findViewById(R.id.icnYES);
                        layoutYES.setOnTouchListener(new TouchClickListener(3) {
                            @Override
                            public void onTouchClick(View view) {
                                // The confirmation dialog closes before the loading dialog opens,
                                // so the two never show together.
                                dialog.dismiss();
                                progressDialog = new LoadingDialog(activity, R.string.loading);
                                // Showing a dialog on an activity that is finishing would fail
                                // because its window is going away, so the loading dialog is
                                // skipped then.
                                if (!activity.isFinishing()) {
                                    progressDialog.show();
                                }
                                new Thread(new Runnable() {
                                    public void run() {
                                        // The removal request carries the session user's id, name
                                        // and site URL together with the comment's id and site;
                                        // only a return value of exactly 1 counts as success.
                                        if (new RedKaraokeWebService().removeComment(UserSession.getInstance().getUserId(), UserSession.getInstance().getUserName(), comment.getCommentId(), comment.getSite(), UserSession.getInstance().getSiteUrl()) == 1) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Removes the entry at the position this row had
                                                    // when it was bound, then updates the shared page
                                                    // index and profile comment count before redrawing.
                                                    comments.remove(pos);
                                                    AppConfig.pageIndex++;
                                                    ProfileCounts.getInstance().decrement("Comments");
                                                    // A full data-set refresh rebinds every visible row,
                                                    // so each handler captures its row's new position.
                                                    notifyDataSetChanged();
                                                }
                                            });
                                        } else {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Any result other than 1 leaves the list as it was
                                                    // and shows a dismissable error alert.
                                                    RecordDialogs.showAlertOkDismissable(activity, R.string.comments, R.string.checkerrors);
                                                }
                                            });

                                        }
                                        // Reached after either outcome has been posted to the UI
                                        // thread, so the loading dialog is closed whether or not
                                        // the delete succeeded.
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                }).start();
                            }
                        });


                        LinearLayout layoutNO = (LinearLayout) dialog.findViewById(R.id.layoutNO);
                        dialog.findViewById(R.id.icnNO);
                        // Choosing no only closes the dialog; nothing is sent and the list stays
                        // as it was.
                        layoutNO.setOnTouchListener(new TouchClickListener(3) {
                            @Override
                            public void onTouchClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                });
    }

    @Override
    public int getItemCount() {
        // A null list is reported as empty instead of throwing.
        return (null != comments ? comments.size() : 0);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id.
        return position;
    }

    /**
     * Empties the caller's list and redraws; the list must be non-null, since getItemCount's null
     * check does not cover this method.
     */
    public void clearComments() {
        this.comments.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the existing list instead of replacing it, so pages of comments build up until
     * clearComments is called.
     */
    public void addComments(List<Comment> comments) {
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding does not repeat
     * findViewById on every scroll.
     */
    public final class CommentViewHolder extends RecyclerView.ViewHolder {
        public ImageView profileImage;
        public TextView userName;
        public TextView date;
        public ImageView songPhoto;
        public TextView songTitle;
        public TextView songArtist;
        public TextView commentText;
        public TextView numComments;
        public TextView numLikes;
        public TextView numRecs;
        public LinearLayout commentLayout;
        public RelativeLayout photoLayout;


        public TextView deleteIcon;
        public TextView shareIcon;
        public TextView playbacksIcon;
        public TextView likesIcon;
        public TextView commentsIcon;
        public TextView commentIcon;
        public TextView playIcon;
        public TextView statusText;
        public LinearLayout deleteButton;

        public CommentViewHolder(View v) {
            super(v);
            profileImage = (ImageView) v.findViewById(R.id.imageProfile);
            userName = (TextView) v.findViewById(R.id.userName);
            date = (TextView) v.findViewById(R.id.date);
            songPhoto = (ImageView) v.findViewById(R.id.songPhoto);
            songTitle = (TextView) v.findViewById(R.id.songTitle);
            songArtist = (TextView) v.findViewById(R.id.songArtist);
            commentText = (TextView) v.findViewById(R.id.comment);
            numComments = (TextView) v.findViewById(R.id.num_comments);
            numLikes = (TextView) v.findViewById(R.id.num_likes);
            numRecs = (TextView) v.findViewById(R.id.num_recs);
            commentLayout = (LinearLayout) v.findViewById(R.id.usercommentlayout);
            photoLayout = (RelativeLayout) v.findViewById(R.id.layoutphoto);

            deleteIcon = (TextView) v.findViewById(R.id.icDelete);
            shareIcon = (TextView) v.findViewById(R.id.icnShare);
            playbacksIcon = (TextView) v.findViewById(R.id.icPlaybacks);
            likesIcon = (TextView) v.findViewById(R.id.icLikes);
            commentsIcon = (TextView) v.findViewById(R.id.icComments);
            commentIcon = (TextView) v.findViewById(R.id.icComment1);
            playIcon = (TextView) v.findViewById(R.id.icPlay1);
            statusText = (TextView) v.findViewById(R.id.textusercomment);
            // The delete button is a container layout; its visibility and click handler are set
            // per row in onBindViewHolder.
            deleteButton = (LinearLayout) v.findViewById(R.id.btnDelete);
        }
    }

    /**
     * Keeps a reference to the given list instead of copying it, so the caller must not replace it
     * behind the adapter without notifying it.
     */
    public CommentAdapter(Activity activity, List<Comment> comments, String profileUser){
        this.activity = activity;
        this.comments = comments;
        this.self = this;
        this.profileUser = profileUser;
    }
}
