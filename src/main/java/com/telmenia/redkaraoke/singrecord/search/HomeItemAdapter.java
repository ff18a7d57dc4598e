/*
 * Builds the rows of the home list from a list of SongItem entries, using five row layouts picked
 * by each item's index field: 0 a recording row, 1 a promo card with two buttons, 2 and 3 tappable
 * banners, and 4 a Facebook native ad. getView inflates a layout and caches its child views in a
 * ViewHolder stored as the view's tag, or takes the holder back from a recycled view, and then
 * binds data and click handlers for that type. Ad rows are always inflated afresh. Each item's
 * NativeAd is created once and stored on the SongItem, and its load callback calls
 * notifyDataSetChanged so the list redraws the row. Share lookups run on a worker thread; every
 * other step runs inside getView.
 */
package com.telmenia.redkaraoke.singrecord.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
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
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.UsernameHeader;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.ActivityUtils;
import com.telmenia.redkaraoke.singrecord.util.FacebookIds;
import com.telmenia.redkaraoke.singrecord.util.TransitionHelper;
import com.telmenia.redkaraoke.singrecord.util.api.GroupMember;
import com.telmenia.redkaraoke.singrecord.videoComments.CommentsActivity;
import com.telmenia.redkaraoke.singrecord.webservice.RecordingInfo2;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its own reference to the same list given to the super constructor, so count, item and view
 * type all read one list. The activity is kept for system services, resources, strings and
 * starting other screens.
 */
public final class HomeItemAdapter extends ArrayAdapter {

    private Activity activity;
    private List<SongItem> items;

    /**
     * The base context goes to ArrayAdapter with layout id 0; getView never calls the superclass,
     * so rows are never inflated from that id.
     */
    public HomeItemAdapter(Activity activity, List<SongItem> items) {
        super(activity.getBaseContext(), 0, items);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return. Android requires view types to be in
        // the range 0 to count minus 1, here 0 through 4.
        return 5;
    }

    @Override
    public int getItemViewType(int pos) {
        // The type is read directly from the item's index field with no range check, so every
        // SongItem must carry an index from 0 to 4.
        SongItem item = items.get(pos);
        return item.index;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id follows the slot and not the item when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder is made on each call; when a recycled view is reused it is replaced by the
        // holder kept in that view's tag.
        ViewHolder holder = new ViewHolder();
        FontManager.getInstance().getTypeface(getContext(), 0);


        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(displaymetrics);
        int heightMeasure = (int) Math.ceil(1000 * displaymetrics.density);

        View view = convertView;

        // All binding runs inside this try, so an exception is printed and the view built up to
        // that point is still returned.
        try {
            final SongItem item = items.get(position);

            int type = getItemViewType(position);

            // Inflates when there is nothing to recycle. Ad rows (type 4) are always inflated
            // again, even when a recycled view is passed. For the other types, ListView only
            // passes a convertView that was built for the same view type.
            if (view == null || type == 4) {
                final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (type == 0) {
                    view = inflater.inflate(R.layout.item_home_single, parent, false);

                    holder.recImageContainer = view.findViewById(R.id.container_rec_image);
                    holder.recImage = (ImageView) view.findViewById(R.id.rec_image);
                    holder.songTitle = (TextView) view.findViewById(R.id.songTitle);
                    holder.songArtist = (TextView) view.findViewById(R.id.songArtist);
                    holder.numComments = (TextView) view.findViewById(R.id.num_comments);
                    holder.numLikes = (TextView) view.findViewById(R.id.num_likes);
                    holder.numPlaybacks = (TextView) view.findViewById(R.id.num_playbacks);
                    holder.icComments = (TextView) view.findViewById(R.id.icComments);
                    holder.icLikes = (TextView) view.findViewById(R.id.icLikes);
                    holder.icPlaybacks = (TextView) view.findViewById(R.id.icPlaybacks);
                    holder.icShare = (TextView) view.findViewById(R.id.icnShare);
                    holder.commentsButton = (LinearLayout) view.findViewById(R.id.linearButton);
                    holder.shareText = (TextView) view.findViewById(R.id.share);
                    holder.textOptions = (TextView) view.findViewById(R.id.textOptions);
                    // The options label is hidden as soon as the row is inflated; the glyph set on
                    // it later does not make it visible again.
                    holder.textOptions.setVisibility(View.GONE);
                    holder.btnShareRec = (LinearLayout) view.findViewById(R.id.btnShareRec);
                    holder.tvScoring = (TextView) view.findViewById(R.id.tvScoring);
                    holder.scoringBadge = (LinearLayout) view.findViewById(R.id.scoring_badge);
                    holder.userHeader = (UsernameHeader) view.findViewById(R.id.userHeader);
                }
                else if (type == 1) { // Promo
                    view = inflater.inflate(R.layout.item_home_promo, parent, false);

                    holder.promoButtonLeft = view.findViewById(R.id.promobottonleft);
                    holder.promoButtonLeftText = (TextView) view.findViewById(R.id.promobottonlefttext);
                    holder.promoButtonRightText = (TextView) view.findViewById(R.id.promobottonrighttext);
                    holder.promoTitle = (TextView) view.findViewById(R.id.promoTitle);
                    holder.promoButtonRight = view.findViewById(R.id.promobottonright);
                    holder.promoButtons = (LinearLayout) view.findViewById(R.id.linearButton);
                    holder.promoEnd = (LinearLayout) view.findViewById(R.id.linearEnd);
                    holder.promoHeart = (TextView) view.findViewById(R.id.promoheart);
                }
                else if (type == 2) { // KP
                    view = inflater.inflate(R.layout.item_home_kp, parent, false);

                    holder.recImageContainer = view.findViewById(R.id.container_rec_image);
                }
                else if (type == 3) { // Micro
                    view = inflater.inflate(R.layout.item_home_micro, parent, false);

                    holder.recImageContainer = view.findViewById(R.id.container_rec_image);
                }
                else if (type == 4) { // Facebook Publi
                    // The ad row has two parts: an outer head layout holding a container, and the
                    // ad body inflated separately without attaching and then added to that
                    // container by hand.
                    view = inflater.inflate(R.layout.item_home_facepubli_head, parent, false);

                    holder.nativeAdContainer = (LinearLayout) view.findViewById(R.id.native_ad_container);
                    holder.nativeAdView = (LinearLayout) inflater.inflate(R.layout.item_home_facepubli, holder.nativeAdContainer, false);
                    holder.nativeAdContainer.addView(holder.nativeAdView);

                    holder.nativeAdIcon = (ImageView) holder.nativeAdView.findViewById(R.id.native_ad_icon);
                    holder.nativeAdTitle = (TextView) holder.nativeAdView.findViewById(R.id.native_ad_title);
                    holder.nativeAdBody = (TextView) holder.nativeAdView.findViewById(R.id.native_ad_body);
                    holder.nativeAdMedia = (MediaView) holder.nativeAdView.findViewById(R.id.native_ad_media);
                    holder.nativeAdSocialContext = (TextView) holder.nativeAdView.findViewById(R.id.native_ad_social_context);
                    holder.nativeAdCallToAction = (TextView) holder.nativeAdView.findViewById(R.id.native_ad_call_to_action);
                    holder.nativeAdButton = (TextView) holder.nativeAdView.findViewById(R.id.nativeAdButton);
                    holder.adIconLayout = (RelativeLayout) holder.nativeAdView.findViewById(R.id.lyAdIcon);

                    // The ad is requested only the first time a row for this item is built;
                    // afterwards the NativeAd stored on the SongItem is reused instead of making a
                    // new request.
                    if (item.nativeAd == null) {
                        item.nativeAd = new NativeAd(this.activity, FacebookIds.getFacebookAppId());

                        final View fview = view;
                        final ViewHolder adHolder = holder;

                        item.nativeAd.setAdListener(new AdListener() {
                            @Override
                            public void onError(Ad ad, AdError adError) {

                                // If loading fails in portrait, the whole row is hidden and its
                                // height set to zero so it takes no space. In landscape the row
                                // stays visible. In both cases the error message is sent to
                                // Crashlytics as a logged exception.
                                if (!item.nativeAd.isAdLoaded() && (HomeItemAdapter.this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                                    fview.setVisibility(View.GONE);
                                    fview.getLayoutParams().height = 0;
                                }

                                Crashlytics.logException(new Throwable(adError.getErrorMessage()));
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Fills the views only when the callback is for this item's own
                                // ad. It uses the holder captured when the request was made.
                                if (ad == item.nativeAd) {
                                    // Set the Text.
                                    adHolder.nativeAdSocialContext.setText(item.nativeAd.getAdSocialContext());
                                    adHolder.nativeAdCallToAction.setVisibility(View.VISIBLE);
                                    adHolder.nativeAdCallToAction.setText(item.nativeAd.getAdCallToAction());
                                    adHolder.nativeAdTitle.setText(item.nativeAd.getAdTitle());
                                    adHolder.nativeAdBody.setText(item.nativeAd.getAdBody());

                                    // Create a AdChoicesView
                                    AdChoicesView adChoicesView = new AdChoicesView(HomeItemAdapter.this.activity, item.nativeAd, true);
                                    // A new AdChoicesView is added to the icon layout each time
                                    // this runs.
                                    adHolder.adIconLayout.addView(adChoicesView);

                                    // Download and display the ad icon.
                                    NativeAd.Image adIcon = item.nativeAd.getAdIcon();
                                    NativeAd.downloadAndDisplayImage(adIcon, adHolder.nativeAdIcon);

                                    NativeAd.Image adCoverImage = item.nativeAd.getAdCoverImage();

                                    adHolder.nativeAdMedia.setNativeAd(item.nativeAd);

                                    // Register the ad view with the call-to-action as clickable view
                                    List<View> clickableViews = new ArrayList<>();
                                    clickableViews.add(adHolder.nativeAdCallToAction);
                                    // Only the call-to-action view is listed as clickable for the
                                    // ad.
                                    item.nativeAd.registerViewForInteraction(adHolder.nativeAdView, clickableViews);
                                    // Makes the list call getView again. Because ad rows always
                                    // re-inflate and the item now has a NativeAd, the new row goes
                                    // through the else branch and then the type 4 bind below,
                                    // which sees isAdLoaded true.
                                    HomeItemAdapter.this.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                            }
                        });
                        item.nativeAd.loadAd();
                    } else {
                        // For an ad that was requested earlier but has not loaded yet, portrait
                        // collapses the whole row to zero height, while landscape hides only the
                        // ad container and keeps the head layout.
                        if (!item.nativeAd.isAdLoaded()) {
                            if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                view.setVisibility(View.GONE);
                                view.getLayoutParams().height = 0;
                            } else if (this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                holder.nativeAdContainer.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                // Stores the holder so a later recycled view can skip the findViewById lookups.
                view.setTag(holder);
            }
            else {
                // Assumes the recycled view was built by this adapter for the same view type, so
                // its tag is a ViewHolder with that type's fields filled.
                holder = (ViewHolder) view.getTag();
            }

            if (type == 0) {

                // Image paths containing "thumbAudio" get a bundled placeholder picked by the
                // item's seed. Seeds 0 to 3 pick mic1 to mic4, and any other value falls to mic5;
                // for example, seed 7 shows mic5.
                if (item.getLyricsPath().toString().contains("thumbAudio")) {


                    int seed = item.getRandomSeed();

                    if (seed == 0) {
                        holder.recImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.mic1));
                    } else if (seed == 1) {
                        holder.recImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.mic2));
                    } else if (seed == 2) {
                        holder.recImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.mic3));
                    } else if (seed == 3) {
                        holder.recImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.mic4));
                    } else {
                        holder.recImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.mic5));
                    }

                    holder.recImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                else {
                    // Any other path is parsed as a URI and loaded straight into the image view.
                    Uri lSrx = Uri.parse(item.getLyricsPath());
                    holder.recImage.setImageURI(lSrx);
                }
                // This local list hides the adapter's items field inside this branch. Locked items
                // show their own parts. Otherwise one or two GroupMember entries are built: the
                // second is added only when the style is non-null and non-empty. The flag is true
                // when the group name or profile equals "VIP".
                ArrayList<GroupMember> items = new ArrayList<>();
                if (item.isLocked()) {
                    items = item.getParts();
                } else {
                    items.add(new GroupMember(item.getGenre(), item.getLyrics(), item.getGroupName().equals("VIP")));
                    if (item.getStyle() != null && !item.getStyle().isEmpty()) {
                        items.add(new GroupMember(item.getStyle(), item.getSubtitle(), item.getProfile().equals("VIP")));
                    }
                }
                // Passes the position to the header along with the users, so its scroll view is
                // registered for this row's position.
                holder.userHeader.setUsers(items, item.isLocked());
                holder.userHeader.registerScrollView(position);

                // The title view shows getArtist, and the artist view shows the "styleof" string,
                // a space, then getAlbum.
                holder.songTitle.setText(item.getArtist());
                holder.songArtist.setText(activity.getString(R.string.styleof) + " " + item.getAlbum());

                // The three counters are turned into text by appending an empty string.
                holder.numComments.setText(item.getLineCount() + "");
                holder.numLikes.setText(item.getPitch() + "");
                holder.numPlaybacks.setText(item.getTempo() + "");

                // The icon typeface is loaded from assets for each icon view on every bind, and
                // each view is then given a single glyph from that font.
                holder.icComments.setTypeface(IconFontLoader.loadIconTypeface(this.activity.getAssets()));
                holder.icComments.setText("\uf365");

                holder.icLikes.setTypeface(IconFontLoader.loadIconTypeface(this.activity.getAssets()));
                holder.icLikes.setText("\uf514");

                holder.icPlaybacks.setTypeface(IconFontLoader.loadIconTypeface(this.activity.getAssets()));
                holder.icPlaybacks.setText("\uFA02");

                holder.icShare.setTypeface(IconFontLoader.loadIconTypeface(this.activity.getAssets()));
                holder.icShare.setText("\uF496");

                // The anonymous listener needs a final copy, because holder is reassigned earlier
                // in this method.
                final ViewHolder capturedHolder = holder;
                holder.commentsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent commentsIntent = new Intent(HomeItemAdapter.this.activity, CommentsActivity.class);
                        // The comments screen gets the recording id, whether it is a local
                        // recording, and a closed-group flag that is always true.
                        commentsIntent.putExtra("recid", item.getSongId());
                        commentsIntent.putExtra("isLocal", item.isRecorded());
                        commentsIntent.putExtra("isGroupClosed", true);

                        ActivityOptionsCompat options = null;
                        // Scene-transition options are built only on API 21 or higher, and only
                        // when the image container exists and has a transition name. When they are
                        // built, TransitionHelper.applyTransition runs before the comments
                        // activity starts.
                        if ((Build.VERSION.SDK_INT >= 21) && (capturedHolder.recImageContainer != null) && capturedHolder.recImageContainer.getTransitionName() != null)
                            options = ActivityOptionsCompat.makeSceneTransitionAnimation(HomeItemAdapter.this.activity, capturedHolder.recImageContainer, capturedHolder.recImageContainer.getTransitionName());
                        if (options != null && Build.VERSION.SDK_INT >= 16) {
                            TransitionHelper.applyTransition(HomeItemAdapter.this.activity);
                        }
                        HomeItemAdapter.this.activity.startActivity(commentsIntent);
                    }
                });

                holder.btnShareRec.setOnTouchListener(new TouchClickListener() {
                     @Override
                     public void onClick(View fview) {

                         // The recording lookup runs on a new thread. getRecording must finish
                         // before recordingDetail is read on the next lines.
                         new Thread(new Runnable() {
                             @Override
                             public void run() {
                                 try {
                                     RedKaraokeWebService service = new RedKaraokeWebService();
                                     service.getRecording(item.getSongId());

                                     RecordingInfo2 info = service.recordingDetail;
                                     Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                     shareIntent.setType("text/plain");

                                     // The subject and message templates have their #title#,
                                     // #user#, #artist# and #url# placeholders replaced with
                                     // fields of the fetched recording.
                                     String app_name = activity.getString(R.string.shareemsubject);
                                     app_name = app_name.replace("#title#", info.title);
                                     app_name = app_name.replace("#user#", info.user);

                                     String appstext = activity.getString(R.string.shareemmessage);
                                     appstext = appstext.replace("#title#", info.title);
                                     appstext = appstext.replace("#artist#", info.artist);
                                     appstext = appstext.replace("#url#", info.url);
                                     appstext = appstext.replace("#user#", info.user);

                                     // The shared text is the title, a space, then the URL; for
                                     // example, title "Song" and URL "u" give "Song u". The
                                     // subject is empty.
                                     shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, info.title + " " + info.url);
                                     shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                                     // Wraps the send intent in a chooser titled with the share
                                     // string, so the user picks the target app.
                                     activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share)));
                                 } catch (Exception ex) {

                                 }
                             }
                         }).start();

                     }
                 });

                holder.textOptions.setTypeface(FontManager.getInstance().getTypeface(getContext(), 0));
                holder.textOptions.setText("\uF23A");
            }
            else if (type == 1) {
                // The promo heart icon uses typeface 0 from FontManager and a fixed glyph.
                holder.promoHeart.setTypeface(FontManager.getInstance().getTypeface(getContext(), 0));
                holder.promoHeart.setText("\uF2CA");

                final ViewHolder promoHolder = holder;
                // The promo flow is kept only in the labels of this row's views, not in the
                // SongItem. In step 1, the left button moves the card to title 2 with the step-2
                // labels. Once the left label shows the step-2 text, pressing it hides the buttons
                // and shows the end layout.
                holder.promoButtonLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (promoHolder.promoButtonLeftText.getText().equals(HomeItemAdapter.this.activity.getString(R.string.promobuttonleft1))) {
                            promoHolder.promoTitle.setText(R.string.promotitle2);
                            promoHolder.promoButtonLeftText.setText(R.string.promobuttonleft2);
                            promoHolder.promoButtonRightText.setText(R.string.promobuttonright2);
                        } else if (promoHolder.promoButtonLeftText.getText().equals(HomeItemAdapter.this.activity.getString(R.string.promobuttonleft2))) {
                            promoHolder.promoButtons.setVisibility(LinearLayout.GONE);
                            promoHolder.promoEnd.setVisibility(LinearLayout.VISIBLE);
                        }
                    }
                });

                // In step 1, the right button moves the card to title 3, also with the step-2
                // labels. In step 2, the current title picks the action: title 2 sends a feedback
                // email and title 3 opens the app's own page. Either way the buttons are then
                // hidden and the end layout shown.
                holder.promoButtonRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (promoHolder.promoButtonRightText.getText().equals(HomeItemAdapter.this.activity.getString(R.string.promobuttonright1))) {
                            promoHolder.promoTitle.setText(R.string.promotitle3);
                            promoHolder.promoButtonLeftText.setText(R.string.promobuttonleft2);
                            promoHolder.promoButtonRightText.setText(R.string.promobuttonright2);
                        } else if (promoHolder.promoButtonRightText.getText().equals(HomeItemAdapter.this.activity.getString(R.string.promobuttonright2))) {

                            if (promoHolder.promoTitle.getText().equals(HomeItemAdapter.this.activity.getString(R.string.promotitle2))) {
                                ActivityUtils.sendFeedbackEmail(HomeItemAdapter.this.activity);
                                promoHolder.promoButtons.setVisibility(LinearLayout.GONE);
                                promoHolder.promoEnd.setVisibility(LinearLayout.VISIBLE);
                            }
                            else if (promoHolder.promoTitle.getText().equals(HomeItemAdapter.this.activity.getString(R.string.promotitle3))) {
                                ActivityUtils.openOwnAppPage(HomeItemAdapter.this.activity);
                                promoHolder.promoButtons.setVisibility(LinearLayout.GONE);
                                promoHolder.promoEnd.setVisibility(LinearLayout.VISIBLE);
                            }
                        }
                    }
                });
            }
            else if (type == 2) {

                // In the type 2 banner, tapping the image container opens the market listing.
                holder.recImageContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityUtils.openMarketListing(HomeItemAdapter.this.activity);
                    }
                });
            }
            else if (type == 3) {

                // In the type 3 banner, tapping the image container opens the microphone page.
                holder.recImageContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityUtils.openMicrophonePage(HomeItemAdapter.this.activity);
                    }
                });

                // The title is looked up on every bind, because the holder does not cache it for
                // this type.
                TextView tvTitle = (TextView) view.findViewById(R.id.promoTitle1);

                SpannableString str = new SpannableString(tvTitle.getText());

                // Highlight the word "mic" in the title
                int offset = tvTitle.getText().toString().indexOf("mic");
                // A match at offset 0 is skipped, because the check needs a value above zero. For
                // example, in "Get a mic" the offset is 6, so characters 6 to 9 get the mic color.
                if (offset > 0) {

                    str.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.mic)), offset, offset + 3, 0);
                    tvTitle.setText(str);
                }
            }
            else if (type == 4) {
                // Binds the ad the same way as the load callback, but only once the ad has loaded.
                // Not-loaded ads were already hidden or collapsed when the row was inflated.
                if (item.nativeAd.isAdLoaded()) {
                    holder.nativeAdSocialContext.setText(item.nativeAd.getAdSocialContext());
                    holder.nativeAdCallToAction.setVisibility(View.VISIBLE);
                    holder.nativeAdCallToAction.setText(item.nativeAd.getAdCallToAction());
                    holder.nativeAdTitle.setText(item.nativeAd.getAdTitle());
                    holder.nativeAdBody.setText(item.nativeAd.getAdBody());
                    holder.nativeAdMedia.setNativeAd(item.nativeAd);

                    // Create a AdChoicesView
                    AdChoicesView adChoicesView = new AdChoicesView(HomeItemAdapter.this.activity, item.nativeAd, true);
                    // Each bind adds another AdChoicesView to the icon layout of the freshly
                    // inflated row.
                    holder.adIconLayout.addView(adChoicesView);

                    // Download and display the ad icon.
                    NativeAd.Image adIcon = item.nativeAd.getAdIcon();
                    NativeAd.downloadAndDisplayImage(adIcon, holder.nativeAdIcon);

                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(holder.nativeAdCallToAction);
                    // As in the load callback, only the call-to-action view is registered as
                    // clickable for the ad view.
                    item.nativeAd.registerViewForInteraction(holder.nativeAdView, clickableViews);
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Returns the inflated or recycled view. If an exception occurred, the view may be only
        // partly bound.
        return view;
    }
    /**
     * View holder for the rows of the home list.
     * */
    static final class ViewHolder {
        /**
         * Each row type fills only its own fields, so fields belonging to other types stay null in
         * that row's holder.
         */
        public ImageView recImage;
        public TextView songTitle;
        public TextView songArtist;
        public TextView numComments;
        public TextView numLikes;
        public TextView numPlaybacks;
        public TextView icComments;
        public TextView icLikes;
        public TextView icPlaybacks;
        public TextView icShare;
        public LinearLayout commentsButton;
        public TextView shareText;
        public TextView textOptions;
        public View promoButtonLeft;
        public TextView promoButtonLeftText;
        public TextView promoButtonRightText;
        public TextView promoTitle;
        public View promoButtonRight;
        public LinearLayout promoButtons;
        public LinearLayout promoEnd;
        public TextView promoHeart;
        public View recImageContainer;
        public LinearLayout btnShareRec;
        public LinearLayout nativeAdContainer;
        public LinearLayout nativeAdView;
        public ImageView nativeAdIcon;
        public TextView nativeAdTitle;
        public TextView nativeAdBody;
        public MediaView nativeAdMedia;
        public TextView nativeAdSocialContext;
        public TextView nativeAdCallToAction;
        public TextView nativeAdButton;
        public TextView tvScoring;
        public LinearLayout scoringBadge;
        public RelativeLayout adIconLayout;
        public UsernameHeader userHeader;
    }


}
