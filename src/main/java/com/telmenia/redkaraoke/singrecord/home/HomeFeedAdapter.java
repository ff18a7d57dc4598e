/*
 * Binds a home feed of song recordings, promo rows and Facebook native ads into a RecyclerView.
 * The adapter is abstract: it overrides only the detach hook, so a subclass must create the right
 * inner holder for each row and call its bind with the item and position. Every inner holder is a
 * non-static inner class, so it reads the adapter's shared activity and items fields directly. A
 * holder's recycle hook runs when its row leaves the window, and song holders use it to call
 * cancel on their username header. Items live in one list that addItems appends to and that the
 * recording options dialog also receives.
 */
package com.telmenia.redkaraoke.singrecord.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.uiUtils.UsernameHeader;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.FacebookIds;
import com.telmenia.redkaraoke.singrecord.util.ActivityUtils;
import com.telmenia.redkaraoke.singrecord.util.TransitionHelper;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.util.api.GroupMember;
import com.telmenia.redkaraoke.singrecord.videoComments.CommentsActivity;
import com.telmenia.redkaraoke.singrecord.webservice.RecordingInfo2;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.List;

/**
 * Only onViewDetachedFromWindow is overridden, so onCreateViewHolder, onBindViewHolder and
 * getItemCount come from a concrete subclass.
 */
public abstract class HomeFeedAdapter extends RecyclerView.Adapter<HomeFeedAdapter.HomeViewHolder> {
    /**
     * Held by reference, not copied; addItems and RecordDialogs.showRecordingOptions both receive
     * this same list, so changes made through either are seen by the adapter.
     */
    protected ArrayList<SongItem> items;
    /**
     * Used by every holder for inflating, resources, strings, fonts and starting other activities.
     */
    protected Activity activity;

    @Override
    public void onViewDetachedFromWindow(HomeViewHolder donCanvaHomeItem) {
        super.onViewDetachedFromWindow(donCanvaHomeItem);
        donCanvaHomeItem.recycle();
    }

    public HomeFeedAdapter(Activity activity, ArrayList<SongItem> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Appends in order and keeps duplicates; no notify call is made here, so the caller must tell
     * the adapter about the inserted range before RecyclerView shows the new rows.
     */
    public final void addItems(ArrayList<SongItem> items) {
        this.items.addAll(items);
    }

    /**
     * Row showing a Facebook native ad; the NativeAd object is stored on the SongItem, so binding
     * the same item again reuses that ad instead of requesting another.
     */
    public final class FacebookAdViewHolder extends HomeViewHolder {

        public LinearLayout adContainer;
        public ImageView adIcon;
        public MediaView adMedia;
        public TextView adSocialContext;
        public TextView adBody;
        public TextView adCallToAction;
        public TextView adButton;
        public TextView adTitle;
        public RelativeLayout adIconContainer;
        public LinearLayout adInflatedView;
        public View rootView;


        public FacebookAdViewHolder(View view) {
            super(view);

            // Kept so the ad callbacks can collapse the whole row when no ad is available.
            this.rootView = view;

            // The ad layout is inflated here, once per holder, rather than at each bind.
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            adContainer = (LinearLayout) view.findViewById(R.id.native_ad_container);
            // Inflated with attachToRoot false and then added by hand, so the returned view is the
            // ad layout itself and its children can be looked up from it.
            adInflatedView = (LinearLayout) inflater.inflate(R.layout.item_home_facepubli, adContainer, false);
            adContainer.addView(adInflatedView);

            adIcon = (ImageView) adInflatedView.findViewById(R.id.native_ad_icon);
            adTitle = (TextView) adInflatedView.findViewById(R.id.native_ad_title);
            adBody = (TextView) adInflatedView.findViewById(R.id.native_ad_body);
            adMedia = (MediaView) adInflatedView.findViewById(R.id.native_ad_media);
            adSocialContext = (TextView) adInflatedView.findViewById(R.id.native_ad_social_context);
            adCallToAction = (TextView) adInflatedView.findViewById(R.id.native_ad_call_to_action);
            adButton = (TextView) adInflatedView.findViewById(R.id.nativeAdButton);
            adIconContainer = (RelativeLayout) adInflatedView.findViewById(R.id.lyAdIcon);


        }

        @Override
        public final void bind(final SongItem item, int pos) {
            // First bind for this item creates the ad, attaches the listener and starts loading;
            // any later bind of the same item goes to the else branch.
            if (item.nativeAd == null) {

                item.nativeAd = new NativeAd(activity, FacebookIds.getFacebookAppId());

                item.nativeAd.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Collapses the row only if no ad has loaded; in portrait the row is
                        // hidden and its height set to 0 so it takes no space, in landscape the
                        // row is left as is, and in both cases the error text is logged to
                        // Crashlytics.
                        if (!item.nativeAd.isAdLoaded()) {
                            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                rootView.setVisibility(View.GONE);
                                rootView.getLayoutParams().height = 0;
                            }
                        }
                        Crashlytics.logException(new Throwable(adError.getErrorMessage()));
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Returns early unless the callback's ad is the very object now stored on
                        // the item.
                        if (ad != item.nativeAd) {
                            return;
                        }
                        adSocialContext.setText(item.nativeAd.getAdSocialContext());
                        adCallToAction.setVisibility(View.VISIBLE);
                        adCallToAction.setText(item.nativeAd.getAdCallToAction());
                        adTitle.setText(item.nativeAd.getAdTitle());
                        adBody.setText(item.nativeAd.getAdBody());

                        // Add the AdChoices icon
                        AdChoicesView adChoicesView = new AdChoicesView(activity, item.nativeAd, true);
                        // Each successful load adds one more AdChoicesView to the icon container.
                        adIconContainer.addView(adChoicesView);

                        NativeAd.Image adIcon = item.nativeAd.getAdIcon();
                        // The local variable adIcon shadows the field, so
                        // FacebookAdViewHolder.this.adIcon is needed to reach the ImageView.
                        NativeAd.downloadAndDisplayImage(adIcon, FacebookAdViewHolder.this.adIcon);

                        NativeAd.Image adCoverImage = item.nativeAd.getAdCoverImage();

                        // The media view gets the whole ad object rather than the cover image read
                        // just above.
                        adMedia.setNativeAd(item.nativeAd);

                        // Register the call to action with the ad
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(adCallToAction);
                        // The whole inflated ad view is registered, but only the call-to-action
                        // view is in the clickable list.
                        item.nativeAd.registerViewForInteraction(adInflatedView, clickableViews);

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }



                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });

                // Call loadAd to load the ad
                item.nativeAd.loadAd();
            } else {
                // Rebind with an ad already created: if it has not loaded yet, portrait collapses
                // the whole row while landscape hides only the inner ad container; when it has
                // loaded, this branch leaves the views as they are.
                if (!item.nativeAd.isAdLoaded()) {
                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        rootView.setVisibility(View.GONE);
                        rootView.getLayoutParams().height = 0;
                    } else if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        adContainer.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Promo row whose tap opens the microphone page and whose title has the word "mic" coloured.
     */
    public final class PromoTitleViewHolder extends HomeViewHolder {

        private final TextView promoTitle;

        public View container;

        public PromoTitleViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container_rec_image);
            promoTitle = (TextView) view.findViewById(R.id.promoTitle1);
        }

        @Override
        public final void bind(final SongItem item, int pos) {

            // The click listener is replaced on every bind, so a reused holder always acts for the
            // current row.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.openMicrophonePage(activity);
                }
            });


            // Its length of three is what the span end pos2 + 3 relies on; changing the word means
            // changing that offset too.
            String word = "mic";

            // Built from the title's current text, so the colour span is added on top of whatever
            // text the view holds at bind time.
            SpannableString wordtoSpan = new SpannableString(promoTitle.getText());
            int pos2 = -1;
            pos2 = promoTitle.getText().toString().indexOf(word);

            // Only a match at index 1 or later is coloured; for a title such as "Sing on the mic",
            // indexOf gives 12 and characters 12 to 15 take the mic colour, while no match (-1) or
            // a match at index 0 leaves the text unchanged.
            if (pos2 > 0) {
                wordtoSpan.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.mic)), pos2, pos2 + 3, 0);
                promoTitle.setText(wordtoSpan);
            }
        }
    }

    /**
     * Promo row whose only behaviour is opening the market listing on tap.
     */
    public final class PromoImageViewHolder extends HomeViewHolder {

        public View container;

        public PromoImageViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container_rec_image);
        }

        @Override
        public final void bind(final SongItem item, int pos) {

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.openMarketListing(activity);
                }
            });


        }
    }

    /**
     * Promo row running a two-step question flow with a left and a right button, ending in a
     * layout shown when the flow is done.
     */
    public final class PromoButtonsViewHolder extends HomeViewHolder {

        public View leftButton;
        public TextView leftButtonText;
        public TextView rightButtonText;
        public TextView promoTitle;
        public View rightButton;
        public LinearLayout buttonLayout;
        public LinearLayout endLayout;
        public TextView promoHeart;

        public PromoButtonsViewHolder(View view) {
            super(view);
            leftButton = view.findViewById(R.id.promobottonleft);
            leftButtonText = (TextView) view.findViewById(R.id.promobottonlefttext);
            rightButtonText = (TextView) view.findViewById(R.id.promobottonrighttext);
            promoTitle = (TextView) view.findViewById(R.id.promoTitle);
            rightButton = view.findViewById(R.id.promobottonright);
            buttonLayout = (LinearLayout) view.findViewById(R.id.linearButton);
            endLayout = (LinearLayout) view.findViewById(R.id.linearEnd);
            promoHeart = (TextView) view.findViewById(R.id.promoheart);
        }

        @Override
        public final void bind(final SongItem item, int pos) {
            // The glyph comes from the typeface at index 0 of FontManager, set in code on each
            // bind.
            promoHeart.setTypeface(FontManager.getInstance().getTypeface(activity, 0));
            promoHeart.setText("\uf2ca");

            // The promo is a short question flow: the button texts tell which step is shown
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Left button: on the first step it moves to the second-title step; on the
                    // step-two buttons it ends the flow by hiding the buttons and showing the end
                    // layout.
                    if (leftButtonText.getText().equals(activity.getString(R.string.promobuttonleft1))) {
                        promoTitle.setText(R.string.promotitle2);
                        leftButtonText.setText(R.string.promobuttonleft2);
                        rightButtonText.setText(R.string.promobuttonright2);
                    } else if (leftButtonText.getText().equals(activity.getString(R.string.promobuttonleft2))) {
                        buttonLayout.setVisibility(View.GONE);
                        endLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Right button: on the first step it moves to the third-title step; on the
                    // step-two buttons the current title decides, so title two sends the feedback
                    // email and title three opens the app's own page, and both then end the flow.
                    // For example, right on step one then right again opens the app page, while
                    // left on step one then right sends the email.
                    if (rightButtonText.getText().equals(activity.getString(R.string.promobuttonright1))) {
                        promoTitle.setText(R.string.promotitle3);
                        leftButtonText.setText(R.string.promobuttonleft2);
                        rightButtonText.setText(R.string.promobuttonright2);
                    } else if (rightButtonText.getText().equals(activity.getString(R.string.promobuttonright2))) {
                        // The title text, not the button text, tells the two second steps apart,
                        // since both share the same step-two button labels.
                        if (promoTitle.getText().equals(activity.getString(R.string.promotitle2))) {
                            ActivityUtils.sendFeedbackEmail(activity);
                            buttonLayout.setVisibility(View.GONE);
                            endLayout.setVisibility(View.VISIBLE);
                        } else if (promoTitle.getText().equals(activity.getString(R.string.promotitle3))) {
                            ActivityUtils.openOwnAppPage(activity);
                            buttonLayout.setVisibility(View.GONE);
                            endLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * List-style song row showing a recording's texts, counters, image, share and owner options.
     */
    public final class SongViewHolder extends HomeViewHolder {

        public ImageView recImage;

        public TextView songTitle;
        public TextView songArtist;
        public TextView numComments;
        public TextView numLikes;
        public TextView numPlaybacks;
        public TextView commentsIcon;
        public TextView likesIcon;
        public TextView playbacksIcon;

        public TextView shareIcon;
        /**
         * Taken from the item view and used to load the placeholder drawables.
         */
        public Context context;
        public LinearLayout buttonLayout;
        public TextView shareButton;
        public TextView optionsButton;
        public LinearLayout shareRecButton;
        public TextView scoringText;
        public LinearLayout scoringBadge;
        public UsernameHeader userHeader;

        public SongViewHolder(View view) {
            super(view);
            context = view.getContext();

            recImage = (ImageView) view.findViewById(R.id.rec_image);
            songTitle = (TextView) view.findViewById(R.id.songTitle);
            songArtist = (TextView) view.findViewById(R.id.songArtist);
            numComments = (TextView) view.findViewById(R.id.num_comments);
            numLikes = (TextView) view.findViewById(R.id.num_likes);
            numPlaybacks = (TextView) view.findViewById(R.id.num_playbacks);
            commentsIcon = (TextView) view.findViewById(R.id.icComments);
            likesIcon = (TextView) view.findViewById(R.id.icLikes);
            playbacksIcon = (TextView) view.findViewById(R.id.icPlaybacks);
            shareIcon = (TextView) view.findViewById(R.id.icnShare);
            buttonLayout = (LinearLayout) view.findViewById(R.id.linearButton);
            shareButton = (TextView) view.findViewById(R.id.share);
            optionsButton = (TextView) view.findViewById(R.id.textOptions);
            shareRecButton = (LinearLayout) view.findViewById(R.id.btnShareRec);

            scoringBadge = (LinearLayout) view.findViewById(R.id.scoring_badge);
            scoringText = (TextView) view.findViewById(R.id.tvScoring);
            userHeader = (UsernameHeader) view.findViewById(R.id.userHeader);

        }

        /**
         * Called from onViewDetachedFromWindow, so the header's cancel runs each time this row
         * scrolls off.
         */
        @Override
        public void recycle() {
            userHeader.cancel();
        }

        @Override
        public final void bind(final SongItem item, int pos) {

            // SongItem getters are used as they stand: getArtist fills the title line, and the
            // second line is the styleof string, a space, then getAlbum.
            songTitle.setText(item.getArtist());
            songArtist.setText(activity.getString(R.string.styleof) + " " + item.getAlbum());
            // Concatenating with "" turns each counter into its text, so a value of 12 shows as
            // "12".
            numComments.setText("" + item.getLineCount());
            numLikes.setText("" + item.getPitch());
            numPlaybacks.setText("" + item.getTempo());

            // The icon typeface is loaded four times per bind, once for each icon view.
            Typeface iconfont = IconFontLoader.loadIconTypeface(activity.getAssets());
            commentsIcon.setTypeface(iconfont);
            commentsIcon.setText("\uf365");

            Typeface iconfont2 = IconFontLoader.loadIconTypeface(activity.getAssets());
            likesIcon.setTypeface(iconfont2);
            likesIcon.setText("\uf514");

            Typeface iconfont3 = IconFontLoader.loadIconTypeface(activity.getAssets());
            playbacksIcon.setTypeface(iconfont3);
            playbacksIcon.setText("\uf537");

            Typeface iconfont4 = IconFontLoader.loadIconTypeface(activity.getAssets());
            shareIcon.setTypeface(iconfont4);
            shareIcon.setText("\uf496");

            // The lyrics path is the image source; when it contains "thumbAudio" a bundled
            // placeholder is picked from the random seed, otherwise the path is parsed as a URI
            // and set on the ImageView.
            if (item.getLyricsPath().toString().contains("thumbAudio")) {
                // Seeds 0 to 3 map to mic1 to mic4 and any other value, negative or 4 and above,
                // gives mic5; for example seed 2 shows mic3.
                int iRandomImage = item.getRandomSeed();
                if (iRandomImage == 0) {
                    recImage.setImageDrawable(context.getResources().getDrawable(R.drawable.mic1));
                } else if (iRandomImage == 1) {
                    recImage.setImageDrawable(context.getResources().getDrawable(R.drawable.mic2));
                } else if (iRandomImage == 2) {
                    recImage.setImageDrawable(context.getResources().getDrawable(R.drawable.mic3));
                } else if (iRandomImage == 3) {
                    recImage.setImageDrawable(context.getResources().getDrawable(R.drawable.mic4));
                } else {
                    recImage.setImageDrawable(context.getResources().getDrawable(R.drawable.mic5));
                }
                // CENTER_CROP is set only in the placeholder branch; the URI branch leaves
                // whatever scale type the reused view already had.
                recImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                Uri uri = Uri.parse(item.getLyricsPath());
                recImage.setImageURI(uri);
            }

            // Opens the comments screen with the recording id, the recorded flag under "isLocal",
            // and the seed under "iRandomImage".
            buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CommentsActivity.class);
                    intent.putExtra("recid", item.getSongId());
                    intent.putExtra("isLocal", item.isRecorded());
                    intent.putExtra("iRandomImage", item.getRandomSeed());
                    activity.startActivity(intent);
                }
            });

            // Sharing runs on a new thread per touch-click; getRecording is called first and
            // recordingDetail is read from the same service object only after that call returns.
            shareRecButton.setOnTouchListener(new TouchClickListener() {
                @Override
                public void onTouchClick(View view) {
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {

                            RedKaraokeWebService ws = new RedKaraokeWebService();
                            ws.getRecording(item.getSongId());
                            RecordingInfo2 songdetail = ws.recordingDetail;

                            Intent i = new Intent(android.content.Intent.ACTION_SEND);
                            i.setType("text/plain");

                            // replace inserts the title and user literally, so '$' or '\' in them
                            // is kept as written.
                            String subject = activity.getString(R.string.shareemsubject).replace("#title#", songdetail.title).replace("#user#", songdetail.user);
                            String message = activity.getString(R.string.shareemmessage).replace("#title#", songdetail.title).replace("#artist#", songdetail.artist).replace("#url#", songdetail.url).replace("#user#", songdetail.user);

                            // The shared text is the title, a space and the URL; the subject extra
                            // is an empty string, and the chooser is titled with the share string.
                            i.putExtra(Intent.EXTRA_TEXT, songdetail.title + " " + songdetail.url);
                            i.putExtra(Intent.EXTRA_SUBJECT, "");
                            activity.startActivity(Intent.createChooser(i, activity.getString(R.string.share)));
                        }
                    })).start();
                }
            });

            // Owner name: the video path if it is non-null and non-empty, else the genre under the
            // same test, else "".
            String username = "";
            if (item.getVideoPath() != null && !item.getVideoPath().equals("")) {
                username = item.getVideoPath();
            } else {
                if (item.getGenre() != null && !item.getGenre().equals("")) {
                    username = item.getGenre();
                }
            }

            Typeface iconfont5 = FontManager.getInstance().getTypeface(activity, 0);
            optionsButton.setTypeface(iconfont5);
            optionsButton.setText("\uf23a");

            // The options button appears only when the session reports this name as the current
            // user; otherwise it is hidden and keeps no new listener.
            if (!UserSession.getInstance().isCurrentUserName(username)) {
                optionsButton.setVisibility(View.GONE);
            } else {
                optionsButton.setVisibility(View.VISIBLE);
                optionsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog receives the shared items list, this item, the tapped view,
                        // the recorded flag and this adapter.
                        RecordDialogs.showRecordingOptions(activity, item.getSongId(), items, item, v, item.isRecorded(), HomeFeedAdapter.this);
                    }
                });
            }

            // The badge is shown only when the category is non-null, not "0", and App.isTcms() is
            // true; a category of "5" shows as "#5", and every other case hides the badge.
            if (item.getCategory() != null && !item.getCategory().equals("0") && App.isTcms()) {
                scoringBadge.setVisibility(View.VISIBLE);
                scoringText.setText("#" + item.getCategory());
            } else {
                scoringBadge.setVisibility(View.GONE);
            }

            // A locked item supplies its own parts list; otherwise the list is built from the
            // item's fields, with one or two members.
            ArrayList<GroupMember> parts = new ArrayList<>();

            if (item.isLocked()) {
                parts = item.getParts();
            } else {
                // The first member uses genre, lyrics and a flag that is true only when the group
                // name equals "VIP" exactly, case included.
                parts.add(new GroupMember(item.getGenre(), item.getLyrics(), item.getGroupName().equals("VIP")));
                // The second member is added only when style is non-null and non-empty, with its
                // flag taken from the profile in the same way.
                if (item.getStyle() != null && !item.getStyle().equals("")) {
                    parts.add(new GroupMember(item.getStyle(), item.getSubtitle(), item.getProfile().equals("VIP")));
                }
            }
            // The locked flag goes with the list so the header can tell the two cases apart.
            userHeader.setUsers(parts, item.isLocked());
        }
    }

    /**
     * Card-style song row; unlike the list row it always loads its image from a URI, registers the
     * header with its position, opens comments with a shared-element check, and catches errors
     * while sharing.
     */
    public final class SongCardViewHolder extends HomeViewHolder {

        public ImageView recImage;
        public View container;
        public TextView songTitle;
        public TextView songArtist;
        public TextView numComments;
        public TextView numLikes;
        public TextView numPlaybacks;
        public TextView commentsIcon;
        public TextView likesIcon;
        public TextView playbacksIcon;
        public TextView shareIcon;
        public LinearLayout buttonLayout;
        public TextView shareButton;
        public TextView optionsButton;
        public LinearLayout shareRecButton;
        public TextView scoringText;
        public LinearLayout scoringBadge;
        public UsernameHeader userHeader;

        public SongCardViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.container_rec_image);
            recImage = (ImageView) view.findViewById(R.id.rec_image);
            songTitle = (TextView) view.findViewById(R.id.songTitle);
            songArtist = (TextView) view.findViewById(R.id.songArtist);
            numComments = (TextView) view.findViewById(R.id.num_comments);
            numLikes = (TextView) view.findViewById(R.id.num_likes);
            numPlaybacks = (TextView) view.findViewById(R.id.num_playbacks);
            commentsIcon = (TextView) view.findViewById(R.id.icComments);
            likesIcon = (TextView) view.findViewById(R.id.icLikes);
            playbacksIcon = (TextView) view.findViewById(R.id.icPlaybacks);
            shareIcon = (TextView) view.findViewById(R.id.icnShare);
            buttonLayout = (LinearLayout) view.findViewById(R.id.linearButton);
            shareButton = (TextView) view.findViewById(R.id.share);
            optionsButton = (TextView) view.findViewById(R.id.textOptions);
            shareRecButton = (LinearLayout) view.findViewById(R.id.btnShareRec);

            scoringBadge = (LinearLayout) view.findViewById(R.id.scoring_badge);
            scoringText = (TextView) view.findViewById(R.id.tvScoring);
            userHeader = (UsernameHeader) view.findViewById(R.id.userHeader);
        }

        @Override
        public void recycle() {
            userHeader.cancel();
        }

        @Override
        public final void bind(final SongItem item, int pos) {

            // There is no "thumbAudio" placeholder branch here, so every path is parsed as a URI.
            Uri uri = Uri.parse(item.getLyricsPath());
            recImage.setImageURI(uri);

            ArrayList<GroupMember> parts = new ArrayList<>();

            if (item.isLocked()) {
                parts = item.getParts();
            } else {
                parts.add(new GroupMember(item.getGenre(), item.getLyrics(), item.getGroupName().equals("VIP")));
                if (item.getStyle() != null && !item.getStyle().equals("")) {
                    parts.add(new GroupMember(item.getStyle(), item.getSubtitle(), item.getProfile().equals("VIP")));
                }
            }
            userHeader.setUsers(parts, item.isLocked());
            // The adapter position passed to bind is handed on here; this holder is the only one
            // that uses it.
            userHeader.registerScrollView(pos);
            songTitle.setText(item.getArtist());
            songArtist.setText(activity.getString(R.string.styleof) + " " + item.getAlbum());
            numComments.setText("" + item.getLineCount());
            numLikes.setText("" + item.getPitch());
            numPlaybacks.setText("" + item.getTempo());

            if (item.getCategory() != null && !item.getCategory().equals("0") && App.isTcms()) {
                scoringBadge.setVisibility(View.VISIBLE);
                scoringText.setText("#" + item.getCategory());
            } else {
                scoringBadge.setVisibility(View.GONE);
            }

            Typeface iconfont = IconFontLoader.loadIconTypeface(activity.getAssets());
            commentsIcon.setTypeface(iconfont);
            commentsIcon.setText("\uf365");

            Typeface iconfont2 = IconFontLoader.loadIconTypeface(activity.getAssets());
            likesIcon.setTypeface(iconfont2);
            likesIcon.setText("\uf514");

            Typeface iconfont3 = IconFontLoader.loadIconTypeface(activity.getAssets());
            playbacksIcon.setTypeface(iconfont3);
            playbacksIcon.setText("\uf537");

            Typeface iconfont4 = IconFontLoader.loadIconTypeface(activity.getAssets());
            shareIcon.setTypeface(iconfont4);
            shareIcon.setText("\uf496");


            buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CommentsActivity.class);
                    intent.putExtra("recid", item.getSongId());
                    intent.putExtra("isLocal", item.isRecorded());
                    // Always true for card rows, unlike the list row, which sends the seed
                    // instead.
                    intent.putExtra("isGroupClosed", true);

                    // Options are built only on API 21 and above, and only when the container
                    // exists and has a transition name.
                    ActivityOptionsCompat options = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (container != null && container.getTransitionName() != null) {
                            options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, container, container.getTransitionName());
                        }
                    }
                    // TransitionHelper.applyTransition is called only when options were built;
                    // since that already needs API 21, the JELLY_BEAN check is then always met.
                    if (options != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            TransitionHelper.applyTransition(activity);
                        }
                    }

                    activity.startActivity(intent);
                }
            });

            shareRecButton.setOnTouchListener(new TouchClickListener() {
                @Override
                public void onTouchClick(View view) {
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception from the fetch or the share is caught and dropped, so
                            // the thread ends and nothing is shown to the user.
                            try {

                                RedKaraokeWebService ws = new RedKaraokeWebService();
                                ws.getRecording(item.getSongId());
                                RecordingInfo2 songdetail = ws.recordingDetail;

                                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                                i.setType("text/plain");

                                String subject = activity.getString(R.string.shareemsubject).replace("#title#", songdetail.title).replace("#user#", songdetail.user);
                                String message = activity.getString(R.string.shareemmessage).replace("#title#", songdetail.title).replace("#artist#", songdetail.artist).replace("#url#", songdetail.url).replace("#user#", songdetail.user);

                                i.putExtra(Intent.EXTRA_TEXT, songdetail.title + " " + songdetail.url);
                                i.putExtra(Intent.EXTRA_SUBJECT, "");
                                activity.startActivity(Intent.createChooser(i, activity.getString(R.string.share)));
                            }
                            catch (Exception ex){

                            }
                        }
                    })).start();

                }
            });

            // Same owner rule as the list row: video path, then genre, then the empty string.
            String username = "";
            if (item.getVideoPath() != null && !item.getVideoPath().equals("")) {
                username = item.getVideoPath();
            } else {
                if (item.getGenre() != null && !item.getGenre().equals("")) {
                    username = item.getGenre();
                }
            }

            Typeface iconfont5 = FontManager.getInstance().getTypeface(activity, 0);
            optionsButton.setTypeface(iconfont5);
            optionsButton.setText("\uf23a");

            // Visibility is set on every bind, so a reused holder never keeps the previous row's
            // button state.
            if (!UserSession.getInstance().isCurrentUserName(username)) {
                optionsButton.setVisibility(View.GONE);
            } else {
                optionsButton.setVisibility(View.VISIBLE);
                optionsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RecordDialogs.showRecordingOptions(activity, item.getSongId(), items, item, v, item.isRecorded(), HomeFeedAdapter.this);
                    }
                });
            }
        }
    }

    /**
     * Common base: the adapter's detach hook calls recycle, and the subclass's own binding code is
     * expected to call bind.
     */
    public abstract class HomeViewHolder extends RecyclerView.ViewHolder {

        public HomeViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Empty by default; a holder that keeps pending work past detach overrides it.
         */
        public void recycle() {
        }

        /**
         * Receives the row's item and adapter position; among the holders here only the card
         * holder reads the position.
         */
        public abstract void bind(SongItem item, int position);
    }
}
