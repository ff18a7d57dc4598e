/*
 * Binds a list of SongItem records to a ListView as five row kinds, chosen by each item's index
 * field: open duet rows, a two-step promo card, two image promos that open a market listing and a
 * microphone page, and a native ad row. getView inflates a layout for each kind, caches its child
 * views in a DuetViewHolder stored as the view's tag, and then fills them; recycled rows reuse
 * that tag, while ad rows are inflated on every call. The owner of an open duet can delete it
 * through a yes/no dialog and a background web call, and tapping a duet starts a karaoke screen
 * through openRecording, after first checking group membership when the duet is locked. Network
 * and bitmap work runs on new threads and returns to the UI thread through runOnUiThread before it
 * touches views or the list.
 */
package com.telmenia.redkaraoke.singrecord.recordingStudio.openDuets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.dialogs.PrefabDialog;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.player.ChooseSingRecord;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.FacebookIds;
import com.telmenia.redkaraoke.singrecord.util.ActivityUtils;
import com.telmenia.redkaraoke.singrecord.util.BitmapRounder;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.webservice.DuetInfo3;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the raw ArrayAdapter but overrides getItem, getCount and getItemId to read the duets
 * field directly, so positions always refer to that list.
 */
public final class OpenDuetsAdapter
        extends ArrayAdapter
{
    /**
     * Used as context for inflation, resources, dialogs and starting screens, and for
     * runOnUiThread calls from worker threads.
     */
    private Activity activity;
    /**
     * Backing list for every row kind; each item's index field picks its row kind, and an ad item
     * also carries its NativeAd. Deleting a duet removes it from this list on the UI thread.
     */
    private List<SongItem> duets;
    private boolean busy;
    /**
     * Holds the most recent loading dialog; each delete worker dismisses whatever dialog this
     * field refers to when its web call returns.
     */
    private LoadingDialog loadingDialog;

    @Override
    public final Object getItem(int position)
    {
        // Positions come straight from the ListView; an index outside the list throws
        // IndexOutOfBoundsException.
        return duets.get(position);
    }

    public OpenDuetsAdapter(Activity activity, List<SongItem> duets)
    {
        // The resource id 0 is never used for inflation, because getView inflates its own layout
        // for each row kind.
        super(activity.getBaseContext(), 0, duets);
        this.activity = activity;
        this.duets = duets;

        busy = false;
    }

    @Override
    public final int getCount()
    {
        // Counts every item, promo and ad rows included, not only duets.
        return duets.size();
    }

    @Override
    public final long getItemId(int position)
    {
        // The position doubles as the id, so ids of later rows shift down by one when a duet is
        // removed.
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent)
    {
        // This holder is used as it is for promo kinds 1 to 3; duet and ad rows replace it with
        // their own new holder.
        DuetViewHolder holder = new DuetViewHolder();
        // Typeface index 0 is applied below to the glyph texts in the user, clock, counter, delete
        // and promo heart views.
        Typeface type = FontManager.getInstance().getTypeface(activity, 0);

        try
        {
            final SongItem song = duets.get(position);
            // Must be 0 to 4 to match getViewTypeCount, and it selects both the layout inflated
            // and the binding branch further down.
            final int type2 = getItemViewType(position);

            // native ad rows (type 4) are always inflated fresh
            if (convertView == null || type2 == 4) {
                // Inflating with the parent but attachToRoot false gives the row the list's layout
                // params without adding it to the list.
                LayoutInflater layout = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                if (type2 == 0) {
                    // Duet row: every child view is looked up once here and kept in the holder, so
                    // a recycled row skips findViewById on rebind.
                    convertView = layout.inflate(R.layout.item_duetlist, parent, false);
                    holder = new DuetViewHolder();
                    holder.thumbnail = (ImageView) convertView.findViewById(R.id.imageView);
                    holder.title = (TextView) convertView.findViewById(R.id.songTitle);
                    if ("rk".equalsIgnoreCase("tcms"))
                    {
                        holder.title.setTypeface(FontManager.getInstance().getTypeface(getContext(), 1));
                    }
                    holder.artist = (TextView) convertView.findViewById(R.id.songArtist);
                    holder.numRec = (TextView) convertView.findViewById(R.id.numRec);
                    holder.daysLeft = (TextView) convertView.findViewById(R.id.daysLeft);
                    holder.username = (TextView) convertView.findViewById(R.id.username);
                    holder.userIcon = (TextView) convertView.findViewById(R.id.userIcon);
                    holder.clock = (TextView) convertView.findViewById(R.id.clock);
                    holder.numRecIco = (TextView) convertView.findViewById(R.id.numRecIco);
                    holder.delete = (TextView) convertView.findViewById(R.id.delete);
                    holder.audioVideoLayout = (ConstraintLayout) convertView.findViewById(R.id.lyAudioVideo);
                    holder.audioVideoText = (TextView) convertView.findViewById(R.id.tvAudioVideo);
                    holder.audioVideoIcon = (TextView) convertView.findViewById(R.id.icAudioVideo);
                    holder.duetInvitedText = (TextView) convertView.findViewById(R.id.tvDuetGroupInvited);
                    // The icon typeface is set only when the row is created; the media-type glyphs
                    // written on each bind rely on it staying in place.
                    holder.audioVideoIcon.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
                } else if (type2 == 1) {
                    convertView = layout.inflate(R.layout.item_songlist_promo, parent, false);
                    // Promo card with two buttons; their texts also hold the card's current stage,
                    // which the click listeners below read and change.
                    holder.promoBottomLeftView = convertView.findViewById(R.id.promobottonleft);
                    holder.promoBottomLeftText = (TextView) convertView.findViewById(R.id.promobottonlefttext);
                    holder.promoBottomRightText = (TextView) convertView.findViewById(R.id.promobottonrighttext);
                    holder.promoTitleText = (TextView) convertView.findViewById(R.id.promoTitle);
                    holder.promoBottomRightView = convertView.findViewById(R.id.promobottonright);
                    holder.promoButtonLayout = (LinearLayout) convertView.findViewById(R.id.linearButton);
                    holder.promoEndLayout = (LinearLayout) convertView.findViewById(R.id.linearEnd);
                    holder.promoHeartText = (TextView) convertView.findViewById(R.id.promoheart);
                    holder.artistIcon = (ImageView) convertView.findViewById(R.id.iconKaraokeArtist);
                } else if (type2 == 2) {
                    // Image promo that opens the market listing when tapped.
                    convertView = layout.inflate(R.layout.item_songlist_kp, parent, false);
                    holder.recImageContainer = convertView.findViewById(R.id.container_rec_image);
                    holder.artistIcon = (ImageView) convertView.findViewById(R.id.iconKaraokeArtist);
                } else if (type2 == 3) {
                    // Image promo that opens the microphone page when tapped.
                    convertView = layout.inflate(R.layout.item_karaoke_micro, parent, false);
                    holder.recImageContainer = convertView.findViewById(R.id.container_rec_image);
                    holder.artistIcon = (ImageView) convertView.findViewById(R.id.iconKaraokeArtist);
                } else if (type2 == 4) {
                    // Ad row: the ad layout is inflated separately and added into the container,
                    // so each bind works on a fresh ad view with no AdChoices view left over.
                    convertView = layout.inflate(R.layout.item_karaoke_facepubli_head, parent, false);
                    holder = new DuetViewHolder();
                    holder.adContainer = (LinearLayout) convertView.findViewById(R.id.native_ad_container);
                    holder.adView = (LinearLayout) layout.inflate(R.layout.item_karaoke_facepubli, holder.adContainer, false);
                    holder.adContainer.addView(holder.adView);
                    holder.adIconLayout = (RelativeLayout) holder.adView.findViewById(R.id.lyAdIcon);
                    holder.adIcon = (ImageView) holder.adView.findViewById(R.id.native_ad_icon);
                    holder.adTitle = (TextView) holder.adView.findViewById(R.id.native_ad_title);
                    holder.adBody = (TextView) holder.adView.findViewById(R.id.native_ad_body);
                    holder.adMedia = (MediaView) holder.adView.findViewById(R.id.native_ad_media);
                    holder.adSocialContext = (TextView) holder.adView.findViewById(R.id.native_ad_social_context);
                    holder.adCallToAction = (TextView) holder.adView.findViewById(R.id.native_ad_call_to_action);
                    // The NativeAd is stored on the SongItem, so it is created and loaded once per
                    // item and outlives the row views that display it.
                    if (song.nativeAd == null) {
                        song.nativeAd = new com.facebook.ads.NativeAd(activity, FacebookIds.getFacebookPageId());
                        // Final copies let the listener fill this particular row when the
                        // asynchronous load completes.
                        final View finalConvertView = convertView;
                        final DuetViewHolder finalHolder1 = holder;
                        song.nativeAd.setAdListener(new com.facebook.ads.AdListener() {
                            public void onError(Ad ad, AdError adError) {
                                // Orientation value 1 is portrait; only then is a failed ad row
                                // hidden and collapsed to zero height, while in landscape the
                                // empty row stays in place.
                                if (!song.nativeAd.isAdLoaded() && activity.getResources().getConfiguration().orientation == 1) {
                                    finalConvertView.setVisibility(View.GONE);
                                    finalConvertView.getLayoutParams().height = 0;
                                }
                            }

                            public void onAdLoaded(Ad ad) {
                                // Ignores callbacks for any ad other than the one currently stored
                                // on the item.
                                if (ad != song.nativeAd) {
                                    return;
                                }
                                finalHolder1.adSocialContext.setVisibility(View.VISIBLE);
                                finalHolder1.adSocialContext.setText(song.nativeAd.getAdSocialContext());
                                finalHolder1.adCallToAction.setText(song.nativeAd.getAdCallToAction());
                                finalHolder1.adTitle.setText(song.nativeAd.getAdTitle());
                                finalHolder1.adBody.setText(song.nativeAd.getAdBody());
                                AdChoicesView adChoicesView = new AdChoicesView(activity, song.nativeAd, true);
                                finalHolder1.adIconLayout.addView(adChoicesView);
                                com.facebook.ads.NativeAd.downloadAndDisplayImage(song.nativeAd.getAdIcon(), finalHolder1.adIcon);
                                NativeAd.Image adCoverImage = song.nativeAd.getAdCoverImage();
                                finalHolder1.adMedia.setNativeAd(song.nativeAd);
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(finalHolder1.adCallToAction);
                                // Only the call-to-action view is registered as clickable for the
                                // ad; the rest of the ad view is passed as the container.
                                song.nativeAd.registerViewForInteraction(finalHolder1.adView, clickableViews);
                                // Asks the list to rebind; the next getView for this row inflates
                                // a new view and fills it through the loaded-ad branch at the end
                                // of getView.
                                notifyDataSetChanged();
                            }

                            public void onAdClicked(Ad ad) {
                            }

                            public void onLoggingImpression(Ad ad) {
                            }
                        });
                        // The load is asynchronous; until onAdLoaded fires, the row shows the
                        // empty ad layout.
                        song.nativeAd.loadAd();
                    } else {
                        // Later binds of an item whose ad has not loaded hide and collapse the row
                        // the same way onError does, and again only in portrait.
                        if (!song.nativeAd.isAdLoaded() && activity.getResources().getConfiguration().orientation == 1) {
                            convertView.setVisibility(View.GONE);
                            convertView.getLayoutParams().height = 0;
                        }
                    }
                }

                // Stores the holder so a recycled view of the same kind can be rebound without new
                // lookups.
                convertView.setTag(holder);
            } else {
                // A recycled view comes from the ListView's pool for the same view type as type2,
                // so its tag is a holder built by the matching branch above.
                holder = (DuetViewHolder) convertView.getTag();
            }

            if (type2 == 0) {
                // The duet row shows SongItem fields as they are: the title from getArtist, the
                // style line from getAlbum, the days-left text from getAudioPath, the username
                // from getVideoPath and the count from getLevel.
                holder.title.setText(song.getArtist());
                holder.artist.setText(activity.getString(R.string.styleof) + " " + song.getAlbum());
                holder.daysLeft.setText(song.getAudioPath());
                holder.username.setText(song.getVideoPath());
                holder.numRec.setText("" + song.getLevel());

                // The thumbnail URI comes from getLyricsPath and is set directly on the ImageView.
                Uri uri = Uri.parse(song.getLyricsPath());
                holder.thumbnail.setImageURI(uri);

                // Locked duets get the icon-font glyph and the group-invite text, and all other
                // duets get the typeface-0 glyph and the plain duet text. Both branches set the
                // typeface and the text, so a recycled row never keeps the other state.
                if (song.isLocked()) {
                    holder.userIcon.setTypeface(IconFontLoader.loadIconTypeface(activity.getAssets()));
                    holder.userIcon.setText("\uf848");
                    holder.duetInvitedText.setText(activity.getResources().getString(R.string.hasinvitegroup));
                } else {
                    holder.userIcon.setTypeface(type);
                    holder.userIcon.setText("\uF10A");
                    holder.duetInvitedText.setText(activity.getResources().getString(R.string.duets1));
                }
                holder.clock.setTypeface(type);
                holder.clock.setText("\uF1DF");
                holder.numRecIco.setTypeface(type);
                holder.numRecIco.setText("\uF331");

                // Media types "3" and "4" show the red video badge; any other value shows the blue
                // audio badge.
                if (song.getMediaType().equals("3") || song.getMediaType().equals("4")) {
                    holder.audioVideoIcon.setText("\uF0FC");
                    holder.audioVideoText.setText("Video");
                    holder.audioVideoLayout.setBackground(activity.getResources().getDrawable(R.drawable.oval_red_video));
                } else {
                    holder.audioVideoIcon.setText("\uF2CB");
                    holder.audioVideoText.setText("Audio");
                    holder.audioVideoLayout.setBackground(activity.getResources().getDrawable(R.drawable.oval_blue_audio));
                }

                // Ownership uses the video path, or the cover URL when the video path is null,
                // compared without case to the signed-in profile name; for example "ABC" matches
                // "abc", and the row then gets the delete glyph and listener.
                String usertocompare = song.getVideoPath() != null ? song.getVideoPath() : song.getCoverUrl();
                if (!usertocompare.equalsIgnoreCase(UserSession.getInstance().getUserProfile().strUserProfileName))
                {
                    // The label is cleared, and a click listener set while this recycled row
                    // showed an owned duet is removed.
                    holder.delete.setText("");
                    holder.delete.setOnClickListener(null);
                } else {
                    holder.delete.setTypeface(type);
                    holder.delete.setText("\uF228");
                    // A new listener is set on each bind, so it captures this row's song and
                    // position.
                    holder.delete.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The delete confirmation opens only while AppConfig.isLoggedIn is set;
                            // otherwise tapping the icon does nothing.
                            if (AppConfig.isLoggedIn) {
                                // Confirmation dialog built from the alertyesno layout with the
                                // title bar removed.
                                final Dialog drlt = new Dialog(activity);
                                drlt.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                drlt.setContentView(R.layout.alertyesno);
                                TextView titledialg = (TextView) drlt.findViewById(R.id.alerttitle);
                                titledialg.setText(activity.getString(R.string.singRecord));
                                TextView alerttext = (TextView) drlt.findViewById(R.id.alerttext);
                                alerttext.setText(activity.getString(R.string.areyousure));

                                Typeface tfAlert = FontManager.getInstance().getTypeface(activity, 0);

                                LinearLayout layoutYES = (LinearLayout) drlt.findViewById(R.id.layoutYES);
                                drlt.findViewById(R.id.icnYES);
                                layoutYES.setOnClickListener(new View.OnClickListener() {

                                    public void onClick(View v) {
                                        // The yes dialog is closed before the loading dialog
                                        // opens, so only one of them is on screen.
                                        drlt.dismiss();
                                        loadingDialog = new LoadingDialog(activity, R.string.loading);
                                        // When the activity is already finishing, the dialog is
                                        // still created and stored but is never attached to the
                                        // window.
                                        if (!activity.isFinishing()) {
                                            loadingDialog.show();
                                        }
                                        // The web call runs off the UI thread; its result comes
                                        // back through runOnUiThread before any alert or list
                                        // change happens.
                                        new Thread(new Runnable() {
                                            public void run() {
                                                RedKaraokeWebService pushNetworkManager = new RedKaraokeWebService();
                                                int res = pushNetworkManager.removeDuet(UserSession.getInstance().getUserProfile().strUserProfileID, song.getSongId(), UserSession.getInstance().getUserProfile().strUserProfileSite);
                                                // Only a result of 1 counts as deleted; any other
                                                // value shows the failure alert and leaves the list
                                                // unchanged.
                                                if(res == 1) {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            RecordDialogs.showAlertOkDismissable(activity, R.string.duetos, R.string.duetodeleted);
                                                            // Removes the item at the position captured when the
                                                            // row was bound, then rebinds the list so the later
                                                            // rows move up.
                                                            duets.remove(position);
                                                            notifyDataSetChanged();
                                                        }
                                                    });
                                                } else {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            RecordDialogs.showAlertOkDismissable(activity, R.string.duetos, R.string.duetofaileddeleted);
                                                        }
                                                    });
                                                }

                                                // Runs after either outcome and closes the loading
                                                // dialog that the shared field holds at that moment.
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismissDialog();
                                                }
                                            }
                                        }
                                        ).start();

                                    }
                                });
                                LinearLayout layoutNO = (LinearLayout) drlt.findViewById(R.id.layoutNO);
                                drlt.findViewById(R.id.icnNO);
                                layoutNO.setOnClickListener(new View.OnClickListener() {

                                    public void onClick(View v) {
                                        drlt.dismiss();
                                    }
                                });

                                drlt.show();


                            }
                        }
                    });
                }

                // Set on every bind so that the listener refers to this row's current song.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // A locked duet needs a server check of group membership before a screen
                        // is chosen; an unlocked one opens directly.
                        if(song.isLocked()) {
                            // check if the user already joined this group
                            new Thread(new Runnable() {
                                public void run() {
                                    RedKaraokeWebService network = new RedKaraokeWebService();
                                    // The group is fetched by song id and the current user name on
                                    // the worker thread.
                                    final DuetInfo3 group = RedKaraokeWebService.getDuetGroup(song.getSongId(), UserSession.getInstance().getUserName());
                                    // While the server marks the group as processing, the user is
                                    // told to wait and no screen opens.
                                    if(!group.processing) {
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                // A user already in joinedMembers goes to mode 6
                                                // with isJoined set to true; otherwise openRecording
                                                // starts mode 6 without that extra, because the song
                                                // is locked.
                                                if(!group.joinedMembers.contains(UserSession.getInstance().getUserName())) {
                                                    // not joined yet
                                                    openRecording(activity, song);
                                                } else {
                                                    // already joined
                                                    Intent i = ChooseSingRecord.createKaraokeIntent(activity, song, 6);
                                                    i.putExtra("isJoined", true);
                                                    activity.startActivity(i);
                                                }
                                            }
                                        });
                                    } else {
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                String message = activity.getString(R.string.waitamomentandtryagain);
                                                // The dialog's button closes it through the static
                                                // PrefabDialog.dismiss.
                                                PrefabDialog.show(activity, "\uF026", activity.getResources().getString(R.string.processing), message, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        PrefabDialog.dismiss();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }
                            }
                            ).start();

                        } else {
                            openRecording(activity, song);
                        }
                    }
                });
            } else if (type2 == 1) {
                holder.promoHeartText.setTypeface(type);
                holder.promoHeartText.setText("\uF2CA");

                // Final copy so that both button listeners read and update the same holder.
                final DuetViewHolder finalHolder = holder;
                // From promobuttonleft1, the left button moves the card to stage two (promotitle2
                // with the left2 and right2 texts); from promobuttonleft2, it hides the buttons
                // and shows the end layout.
                holder.promoBottomLeftView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Because the stage lives only in these view texts, a recycled promo view
                        // shows whatever stage that view last reached.
                        if(finalHolder.promoBottomLeftText.getText().equals(activity.getString(R.string.promobuttonleft1))) {
                            finalHolder.promoTitleText.setText(R.string.promotitle2);
                            finalHolder.promoBottomLeftText.setText(R.string.promobuttonleft2);
                            finalHolder.promoBottomRightText.setText(R.string.promobuttonright2);
                        } else if(finalHolder.promoBottomLeftText.getText().equals(activity.getString(R.string.promobuttonleft2))) {
                            finalHolder.promoButtonLayout.setVisibility(View.GONE);
                            finalHolder.promoEndLayout.setVisibility(View.VISIBLE);
                        }

                    }
                });

                holder.promoBottomRightView.setOnClickListener(new View.OnClickListener() {
                    @Override

                    public void onClick(View arg0) {
                        // Worked path: pressing the right button while it shows right1 moves to
                        // promotitle3 with the left2 and right2 texts; pressing it again, now
                        // showing right2 under title3, opens the app page and shows the end
                        // layout. Under title2, the same press sends the feedback email instead.
                        if(finalHolder.promoBottomRightText.getText().equals(activity.getString(R.string.promobuttonright1))) {
                            finalHolder.promoTitleText.setText(R.string.promotitle3);
                            finalHolder.promoBottomLeftText.setText(R.string.promobuttonleft2);
                            finalHolder.promoBottomRightText.setText(R.string.promobuttonright2);
                        } else if(finalHolder.promoBottomRightText.getText().equals(activity.getString(R.string.promobuttonright2))) {
                            if(finalHolder.promoTitleText.getText().equals(activity.getString(R.string.promotitle2))) {
                                ActivityUtils.sendFeedbackEmail(activity);
                                finalHolder.promoButtonLayout.setVisibility(View.GONE);
                                finalHolder.promoEndLayout.setVisibility(View.VISIBLE);
                            } else if(finalHolder.promoTitleText.getText().equals(activity.getString(R.string.promotitle3))) {
                                ActivityUtils.openOwnAppPage(activity);
                                finalHolder.promoButtonLayout.setVisibility(View.GONE);
                                finalHolder.promoEndLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

                // The drawable's bitmap is fetched on a worker thread, and
                // BitmapRounder.roundCorners with 30 plus setImageDrawable run on the UI thread.
                final DuetViewHolder holderCopy = holder;
                new Thread(new Runnable() {
                    public void run() {
                        final Bitmap src = ((BitmapDrawable)activity.getResources().getDrawable(R.drawable.promo_pic)).getBitmap();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holderCopy.artistIcon.setImageDrawable(new BitmapDrawable(BitmapRounder.roundCorners(src,30)));
                            }
                        });
                    }
                }).start();
            } else if (type2 == 2) {
                // Tapping the image area opens the market listing through ActivityUtils.
                holder.recImageContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ActivityUtils.openMarketListing(activity);
                    }
                });

                // Same off-thread load as the promo card, using the kp picture and 30.
                final DuetViewHolder holderCopy = holder;
                new Thread(new Runnable() {
                    public void run() {
                        final Bitmap src = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.promo_pic_kp)).getBitmap();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holderCopy.artistIcon.setImageDrawable(new BitmapDrawable(BitmapRounder.roundCorners(src, 30)));
                            }
                        });
                    }
                }).start();
            } else if (type2 == 3) {
                holder.recImageContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityUtils.openMicrophonePage(activity);
                    }
                });
                // Same pattern, using the microphone picture and passing 0 to roundCorners.
                final DuetViewHolder holderCopy = holder;
                new Thread(new Runnable() {
                    public void run() {
                        final Bitmap src = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.rkmic_promo_pic)).getBitmap();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holderCopy.artistIcon.setImageDrawable(new BitmapDrawable(BitmapRounder.roundCorners(src, 0)));
                            }
                        });
                    }
                }).start();
                TextView view = (TextView) convertView.findViewById(R.id.promoTitle1);
                SpannableString wordtoSpan = new SpannableString(view.getText());
                // Colors the first "mic" in the title; for "Get the mic" the index is 8 and the
                // span covers 8 to 11. A match at index 0, or no match (-1), leaves the text
                // unchanged.
                int index = view.getText().toString().indexOf("mic");
                if(index > 0) {
                    wordtoSpan.setSpan(
                            new ForegroundColorSpan(activity.getResources().getColor(R.color.mic)),
                            index,
                            index + 3,
                            0);

                    view.setText(wordtoSpan);
                }
            } else if (type2 == 4) {
                // Ad views here were always inflated fresh in this call; when the ad has loaded
                // they are filled the same way onAdLoaded fills them, and otherwise the empty
                // layout stays, hidden in portrait by the branch above.
                if (song.nativeAd.isAdLoaded()) {
                    holder.adSocialContext.setVisibility(View.VISIBLE);
                    holder.adSocialContext.setText(song.nativeAd.getAdSocialContext());
                    holder.adCallToAction.setText(song.nativeAd.getAdCallToAction());
                    holder.adTitle.setText(song.nativeAd.getAdTitle());
                    holder.adBody.setText(song.nativeAd.getAdBody());

                    // Add the AdChoices icon
                    AdChoicesView adChoicesView = new AdChoicesView(activity, song.nativeAd, true);
                    holder.adIconLayout.addView(adChoicesView);

                    com.facebook.ads.NativeAd.downloadAndDisplayImage(song.nativeAd.getAdIcon(), holder.adIcon);
                    NativeAd.Image adCoverImage = song.nativeAd.getAdCoverImage();

                    holder.adMedia.setNativeAd(song.nativeAd);
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(holder.adCallToAction);
                    song.nativeAd.registerViewForInteraction(holder.adView, clickableViews);
                }
            }
        } catch(Exception e) {
            // errors while building the row are ignored; the view as far as built is returned
        }

        return convertView;
    }

    /**
     * Mode 6 is used for locked duets and mode 2 for all others; the intent is built with the
     * adapter's activity but started from the activity passed in.
     */
    public final void openRecording(Activity activity, SongItem song) {
        if (!"rk".equals("tcms")) {
            if (song.isLocked()) {
                Intent karaokeIntent = ChooseSingRecord.createKaraokeIntent(this.activity, song, 6);
                activity.startActivity(karaokeIntent);
            } else {
                Intent karaokeIntent = ChooseSingRecord.createKaraokeIntent(this.activity, song, 2);
                activity.startActivity(karaokeIntent);
            }
        }
    }

    @Override
    public final int getItemViewType(int position)
    {
        // Each item's index is its view type, so it must lie between 0 and getViewTypeCount() - 1,
        // here 0 to 4, or ListView recycling breaks.
        return duets.get(position).index;
    }

    @Override
    public final int getViewTypeCount()
    {
        // The five kinds are the duet row, the promo card, the two image promos and the native ad
        // row.
        return 5;
    }

    /**
     * Per-row cache of child views; each row kind fills only its own subset and leaves the other
     * fields null.
     */
    static final class DuetViewHolder
    {
        /**
         * Views of the duet row, looked up once when the row is created.
         */
        public ImageView thumbnail;
        public TextView title;
        public TextView daysLeft;
        public TextView username;
        public TextView userIcon;
        public TextView clock;
        public TextView numRecIco;
        public TextView numRec;
        public TextView delete;
        public TextView artist;

        public ConstraintLayout audioVideoLayout;
        public TextView audioVideoIcon;
        public TextView audioVideoText;
        /**
         * Views of the native ad row, filled when the item's ad has loaded.
         */
        public ImageView adIcon;
        public TextView adTitle;
        public TextView adBody;
        public LinearLayout adContainer;
        public LinearLayout adView;
        public RelativeLayout adIconLayout;
        public TextView adSocialContext;
        public TextView adCallToAction;
        public MediaView adMedia;
        public TextView duetInvitedText;
        /**
         * Views of the two-button promo card; its stage is read back from these texts.
         */
        public View promoBottomLeftView;
        public TextView promoBottomLeftText;
        public TextView promoBottomRightText;
        public TextView promoTitleText;
        public View promoBottomRightView;
        public LinearLayout promoButtonLayout;
        public LinearLayout promoEndLayout;
        public TextView promoHeartText;
        /**
         * Shared by the image promos; artistIcon is also used by the promo card.
         */
        public View recImageContainer;
        public ImageView artistIcon;
    }
}
