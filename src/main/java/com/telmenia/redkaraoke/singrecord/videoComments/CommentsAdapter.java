/*
 * Binds a recording's comments to a RecyclerView whose first row is a header, with the recording's
 * details and a new-comment box, followed by one row per comment with its replies nested inside
 * it. The constructor and replaceComments put a blank VideoComment at index 0 so list indexes and
 * adapter positions match, and getItemViewType sends position 0 to SendViewHolder and every other
 * position to ItemViewHolder. Header buttons and reply actions are handled by small listener and
 * Runnable classes that hold this adapter and reach its activity, listener, comments and
 * progressDialog. Avatars load on short-lived threads that post their view updates through
 * activity.runOnUiThread.
 */
package com.telmenia.redkaraoke.singrecord.videoComments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.uiUtils.EmojiSpanUtils;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.UsernameHeader;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.StringUnescaper;
import com.telmenia.redkaraoke.singrecord.util.StringUtils;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.api.GroupMember;

import java.util.ArrayList;
import java.util.List;

public final class CommentsAdapter extends RecyclerView.Adapter {

    /**
     * Used for resources, inflation, starting profile screens and posting work to the UI thread;
     * the avatar loader threads read it too.
     */
    Activity activity;
    /**
     * Holds the header placeholder at index 0 and the real comments from index 1 on; reply posting
     * reads it by bound position, so entries must keep their positions while a reply is being
     * sent.
     */
    List<VideoComment> comments;
    String videoId;
    String userToken;
    final Recording videoInfo;
    private final boolean isGuest;
    /**
     * Created and shown by SendResponseClickListener and dismissed by PostResponseRunnable after
     * the reply request returns; it stays null until the first reply is sent.
     */
    LoadingDialog progressDialog;
    /**
     * Receives header actions (post, refresh, delete, report) and like toggles; each use of it in
     * these classes checks it for null first, so passing null just turns those actions off.
     */
    final CommentActionListener listener;
    /**
     * Recomputed on each header bind from the recording's user IDs; it sets the like icon's
     * starting color and whether its first tap unlikes or likes.
     */
    private boolean isOwnComment;

    public CommentsAdapter(Activity activity, List<VideoComment> comments, String videoId, String userToken,
                           Recording videoInfo, boolean isGuest, CommentActionListener listener) {
        this.activity = activity;
        // The caller's list is kept and changed in place rather than copied, so it must allow add;
        // later appends and replacements act on this same list.
        this.comments = comments;
        // position 0 is reserved for the header / send row
        this.comments.add(0, new VideoComment("", "", "", "", "", "", "", null));
        this.videoId = videoId;
        this.userToken = userToken;
        this.videoInfo = videoInfo;
        this.isGuest = isGuest;
        this.listener = listener;
    }

    /**
     * Common base type so onBindViewHolder can cast once before it picks the concrete holder by
     * position.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public CommentViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Views of one comment row, including the hidden reply box (responseLayout, responseInput,
     * sendIcon, deleteIcon) that ReplyClickListener shows.
     */
    public final class ItemViewHolder extends CommentViewHolder {
        TextView userNameText;
        TextView dateText;
        TextView commentText;
        TextView repliedText;
        LinearLayout responsesLayout;
        TextView replyIcon;
        View replyButton;
        SimpleDraweeView userPhoto;
        LinearLayout responseLayout;
        TextView sendIcon;
        EditText responseInput;
        TextView deleteIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            userNameText = (TextView) itemView.findViewById(R.id.userName);
            dateText = (TextView) itemView.findViewById(R.id.date);
            commentText = (TextView) itemView.findViewById(R.id.comment);
            repliedText = (TextView) itemView.findViewById(R.id.replied);
            responsesLayout = (LinearLayout) itemView.findViewById(R.id.layoutPadre);
            replyIcon = (TextView) itemView.findViewById(R.id.icReply);
            replyButton = itemView.findViewById(R.id.btnReply);
            userPhoto = (SimpleDraweeView) itemView.findViewById(R.id.userPhoto);
            responseLayout = (LinearLayout) itemView.findViewById(R.id.leave_response);
            sendIcon = (TextView) itemView.findViewById(R.id.icSend);
            responseInput = (EditText) itemView.findViewById(R.id.newComment);
            deleteIcon = (TextView) itemView.findViewById(R.id.icDelete);
        }
    }

    /**
     * Views of the header row at position 0; each lookup runs once per inflated header, and the
     * header listeners and Runnables reuse the fields.
     */
    public final class SendViewHolder extends CommentViewHolder {
        EditText commentInput;
        TextView deleteIcon;
        TextView sendIcon;
        private TextView descriptionText;
        TextView followIcon;
        TextView leftIcon;
        UsernameHeader userHeader;
        TextView shareIcon;
        private LinearLayout shareButton;
        TextView likeIcon;
        View followButton;
        private TextView dateText;

        public SendViewHolder(View itemView) {
            super(itemView);
            commentInput = (EditText) itemView.findViewById(R.id.newComment);
            deleteIcon = (TextView) itemView.findViewById(R.id.icDelete);
            sendIcon = (TextView) itemView.findViewById(R.id.icSend);
            descriptionText = (TextView) itemView.findViewById(R.id.description);
            followIcon = (TextView) itemView.findViewById(R.id.icFollow);
            leftIcon = (TextView) itemView.findViewById(R.id.icLeft);
            userHeader = (UsernameHeader) itemView.findViewById(R.id.userHeader);
            shareIcon = (TextView) itemView.findViewById(R.id.icShare);
            shareButton = (LinearLayout) itemView.findViewById(R.id.btnShare);
            likeIcon = (TextView) itemView.findViewById(R.id.icLike2);
            followButton = itemView.findViewById(R.id.btnFollow);
            dateText = (TextView) itemView.findViewById(R.id.date);
        }
    }

    /**
     * viewType comes from getItemViewType, so 0 inflates the header layout and any other value
     * inflates a comment layout; attachToRoot is false because RecyclerView attaches the view
     * itself.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CommentViewHolder holder;

        if (viewType == 0) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item_send, parent, false);
            holder = new SendViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, parent, false);
            holder = new ItemViewHolder(itemView);
        }

        return holder;
    }

    /**
     * getItemViewType returns 0 only for position 0, so position 0 always arrives with a
     * SendViewHolder and other positions with an ItemViewHolder, and the casts below hold.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holderView, final int position) {
        final CommentViewHolder holder = (CommentViewHolder) holderView;
        // Fetched before the branch; at position 0 this is the blank placeholder and is not read.
        final VideoComment video = comments.get(position);

        if (position == 0) {
            SendViewHolder sendHolder = (SendViewHolder) holder;

            sendHolder.dateText.setText(videoInfo.getDate());
            sendHolder.shareIcon.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
            sendHolder.shareIcon.setText("\uf496");
            // Each bind attaches fresh listener objects, replacing any that an earlier bind set on
            // the same recycled views.
            sendHolder.shareButton.setOnTouchListener(new CommentRefreshTouchListener(this));

            // The typeface returned for index 0 draws the like, follow, send and delete glyphs;
            // the one for index 2 styles the typed text in the comment box.
            Typeface fontAwesome = FontManager.getInstance().getTypeface(activity, 0);
            sendHolder.likeIcon.setTypeface(fontAwesome);
            sendHolder.likeIcon.setText("\uf429");
            sendHolder.followIcon.setTypeface(fontAwesome);
            sendHolder.followIcon.setText("\uf10f");
            sendHolder.commentInput.setTypeface(FontManager.getInstance().getTypeface(activity, 2));
            sendHolder.sendIcon.setTypeface(fontAwesome);
            sendHolder.sendIcon.setText("\uf1ca");
            sendHolder.sendIcon.setOnClickListener(new SendCommentClickListener(this, sendHolder));
            sendHolder.deleteIcon.setTypeface(fontAwesome);
            sendHolder.deleteIcon.setText("\uf1e1");
            sendHolder.deleteIcon.setOnClickListener(new ClearCommentClickListener(this, sendHolder));
            // Guests lose the follow, like and comment controls, and the header lists only the
            // signed-in session user.
            if (this.isGuest) {
                sendHolder.followButton.setVisibility(View.GONE);
                sendHolder.likeIcon.setVisibility(View.GONE);
                sendHolder.deleteIcon.setVisibility(View.GONE);
                sendHolder.sendIcon.setVisibility(View.GONE);
                sendHolder.commentInput.setVisibility(View.GONE);

                ArrayList<GroupMember> users = new ArrayList();
                users.add(new GroupMember(UserSession.getInstance().getUserName(), UserSession.getInstance().getPictureUrl(), UserSession.getInstance().isVip()));
                this.activity.runOnUiThread(new ShowUsersRunnable(this, sendHolder, users));
            } else {
                ArrayList<GroupMember> users = new ArrayList<>();

                // Group recordings show their member list; otherwise the owner is shown, plus the
                // partner for a duet, each with the flag set to true.
                if (this.videoInfo.isGroup()) {
                    users = this.videoInfo.getGroupMembers();
                } else {
                    users.add(new GroupMember(this.videoInfo.getUserName(), this.videoInfo.getAvatarUrl(), true));

                    if (this.videoInfo.isDuet()) {
                        users.add(new GroupMember(this.videoInfo.getPartnerUsername(), this.videoInfo.getPartnerAvatarUrl(), true));
                    }
                }

                // runOnUiThread runs the Runnable at once when called on the UI thread, where
                // binding happens, so the header users are filled during this bind.
                this.activity.runOnUiThread(new ShowGroupUsersRunnable(this, sendHolder, users));
                sendHolder.descriptionText.setText(StringUtils.unescapeHtml(videoInfo.getDescription()));
                // A null or empty description hides the text view.
                if (videoInfo.getDescription() == null || videoInfo.getDescription().equals("")) {
                    sendHolder.descriptionText.setVisibility(View.GONE);
                }

                String videoInfoUserIds = this.videoInfo == null ? "" : this.videoInfo.getUserIds();
                // Example: user IDs "12,34" and profile ID "34" give true, because this is a plain
                // contains check on the string.
                this.isOwnComment = videoInfoUserIds != null && UserSession.getInstance().getUserProfile() != null && videoInfoUserIds.contains(UserSession.getInstance().getUserProfile().strUserProfileID);

                if (this.isOwnComment) {
                    sendHolder.likeIcon.setTextColor(activity.getResources().getColor(R.color.buttonOn));
                    sendHolder.likeIcon.setOnClickListener(new UnlikeClickListener(this, sendHolder));
                } else {
                    sendHolder.likeIcon.setTextColor(activity.getResources().getColor(R.color.buttonOff));
                    sendHolder.likeIcon.setOnClickListener(new LikeClickListener(this, sendHolder));
                }

                // The summary is set only for solo recordings; for duets and groups this bind
                // leaves it untouched.
                if (!videoInfo.isDuet() && !videoInfo.isGroup()) {
                    String summary = "";

                    if (this.isGuest) {
                        if (videoInfo != null)
                            summary = videoInfo.getSummary(this.activity);
                    } else {
                        if (videoInfo != null)
                            summary = videoInfo.getSummary(this.activity);
                        else {
                            if ((UserSession.getInstance().getUserProfile() != null && UserSession.getInstance().getUserProfile().strUserProfileGenre != ""))
                                summary = UserSession.getInstance().getUserProfile().strUserProfileGenre + ", ";
                            if ((UserSession.getInstance().getUserProfile() != null) && (UserSession.getInstance().getUserProfile().strUserProfileCity != ""))
                                summary += UserSession.getInstance().getUserProfile().strUserProfileCity + ", ";
                            if (UserSession.getInstance().getUserProfile() != null)
                                summary += UserSession.getInstance().getUserProfile().strUserProfileCountry;
                        }
                    }

                    UsernameHeader usernameHeader = sendHolder.userHeader;
                    usernameHeader.setSummary(summary);
                }
            }

            try {
                // Three cases for the follow button: if the viewer is the recording's owner it is
                // hidden; if the owner is not in AppConfig.favoriteIds a touch calls
                // listener.onDelete; otherwise the icon changes and a touch calls
                // listener.onReport. Exceptions here are printed and ignored.
                if (UserSession.getInstance().isCurrentUserName(this.videoInfo.getUserName())) {
                    this.activity.runOnUiThread(new HideFollowButtonRunnable(this, sendHolder));
                } else if (!AppConfig.favoriteIds.contains(this.videoInfo.getUserName())) {
                    this.activity.runOnUiThread(new DeleteTouchRunnable(this, sendHolder));
                } else {
                    this.activity.runOnUiThread(new ReportIconRunnable(this, sendHolder));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ItemViewHolder newHolder = (ItemViewHolder) holder;
            newHolder.userNameText.setText(video.getText());
            newHolder.userNameText.setOnClickListener(new CommentAuthorClickListener(this, video));
            newHolder.dateText.setText(video.getPictureUrl());

            StringUnescaper unescaper = new StringUnescaper();
            // The comment body is HTML-unescaped, then Java-unescaped, then given emoji spans, in
            // that order; reply rows below use the same chain.
            newHolder.commentText.setText(EmojiSpanUtils.applyEmojiSpans(unescaper.unescapeJava(StringUtils.unescapeHtml(video.getVideoUrl())), activity));

            try {
                // Hides the replied label when the comment has no replies; any exception from this
                // lookup is ignored.
                if (this.comments == null || this.comments.get(position) == null || ((VideoComment) this.comments.get(position)).getReplies() == null || ((VideoComment) this.comments.get(position)).getReplies().size() == 0) {
                    newHolder.repliedText.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }

            // Holders are recycled, so reply views built for a previously bound comment must be
            // removed first, or replies from several comments would pile up in one row.
            newHolder.responsesLayout.removeAllViews();

            if (this.comments != null && this.comments.get(position) != null && ((VideoComment) this.comments.get(position)).getReplies() != null) {
                // Each non-null reply inflates its own response view with name, date, text and two
                // profile click targets.
                for (int i = 0; i < this.comments.get(position).getReplies().size(); i++) {
                    if (this.comments.get(position).getReplies().get(i) != null) {
                        this.activity.getSystemService("layout_inflater");

                        // Inflated with no parent because it is added to responsesLayout by hand
                        // below.
                        @SuppressLint("InflateParams") View addView = LayoutInflater.from(this.activity).inflate(R.layout.comment_item_response, null, false);
                        VideoComment replyItem = this.comments.get(position).getReplies().get(i);

                        SimpleDraweeView replyImage = (SimpleDraweeView) addView.findViewById(R.id.userPhoto);

                        TextView responseTextView = (TextView) addView.findViewById(R.id.comment);
                        responseTextView.setText(EmojiSpanUtils.applyEmojiSpans(unescaper.unescapeJava(StringUtils.unescapeHtml(replyItem.getVideoUrl())), activity));
                        ((TextView) addView.findViewById(R.id.userName)).setText(replyItem.getText());
                        ((TextView) addView.findViewById(R.id.date)).setText(replyItem.getPictureUrl());
                        ((TextView) addView.findViewById(R.id.userName)).setOnClickListener(new ReplyAuthorClickListener(this, replyItem));
                        replyImage.setOnClickListener(new ReplyAvatarClickListener(this, replyItem));

                        // One thread per reply; ReplyAvatarLoader posts the image update back to
                        // the UI thread.
                        new Thread(new ReplyAvatarLoader(this, replyItem, replyImage)).start();

                        newHolder.responsesLayout.addView(addView);
                    }
                }
            }
            Typeface fontAwesome = FontManager.getInstance().getTypeface(this.activity, 0);
            newHolder.replyIcon.setTypeface(fontAwesome);
            newHolder.replyIcon.setText("\uf3c3");
            // The listener captures this holder, position and comment, so the reply box it opens
            // posts against comments.get(position).
            newHolder.replyButton.setOnClickListener(new ReplyClickListener(this, newHolder, fontAwesome, position, video));
            newHolder.userPhoto.setOnClickListener(new CommentAvatarClickListener(this, video));

            // The loader checks the list size again before it posts its update.
            new Thread(new CommentAvatarLoader(this, position, video, newHolder)).start();
        }
    }

    /**
     * Appends after the existing comments, so the header placeholder stays at index 0;
     * RecyclerView is not notified here, so new rows show only after the caller's next notify
     * call.
     */
    public final void appendComments(List<VideoComment> appendingVideoComments) {
        this.comments.addAll(appendingVideoComments);
    }

    /**
     * Sets the on color, points the next tap at markUnliked, then calls listener.onCancel(); with
     * markUnliked it forms a toggle in which each tap swaps the color, the next action and the
     * callback.
     */
    public final void markLiked(final TextView likeView) {
        likeView.setTextColor(this.activity.getResources().getColor(R.color.buttonOn));
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentsAdapter.this.markUnliked(likeView);
            }
        });

        if (this.listener != null) {
            this.listener.onCancel();
        }
    }

    /**
     * Mirror of markLiked: sets the off color, points the next tap at markLiked, and calls
     * listener.onLoadStart().
     */
    public final void markUnliked(final TextView likeView) {
        likeView.setTextColor(this.activity.getResources().getColor(R.color.buttonOff));
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentsAdapter.this.markLiked(likeView);
            }
        });

        if (this.listener != null) {
            this.listener.onLoadStart();
        }
    }

    /**
     * Only position 0 is the header; with the list [placeholder, a, b], positions 1 and 2 get type
     * 1.
     */
    @Override
    public final int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    /**
     * The item id is the position itself.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Counts the placeholder, so a list of three comments gives four items.
     */
    @Override
    public final int getItemCount() {
        return this.comments != null ? this.comments.size() : 0;
    }

    /**
     * Clears the shared list and rebuilds it with a new placeholder at index 0 followed by the
     * given comments; as with appendComments, no notify call is made here.
     */
    public final void replaceComments(List<VideoComment> comments) {
        this.comments.clear();
        this.comments.add(0, new VideoComment("", "", "", "", "", "", "", null));
        this.comments.addAll(comments);
    }
}
