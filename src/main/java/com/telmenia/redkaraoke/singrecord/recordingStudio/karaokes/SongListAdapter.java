/*
 * Binds a mixed list of SongItem objects into a ListView, choosing one of five row layouts from
 * each item's index: song rows, a two-step feedback and rating promo, two tappable promo banners,
 * and a native ad row. Song rows start the sing/record, scoring or subscription screens, save
 * favorites as JSON in shared preferences, and share or report the song. Their queue button
 * toggles the song in the static AppConfig lists, mirrors the change to the web service on a
 * worker thread, then refills the RecordingFragment singleton's adapter on the UI thread. Ad rows
 * keep their NativeAd on the SongItem, so an ad is requested once per item while its views are
 * rebuilt on every bind.
 */
package com.telmenia.redkaraoke.singrecord.recordingStudio.karaokes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.player.ChooseSingRecord;
import com.telmenia.redkaraoke.singrecord.player.scoring.SongScoringActivity;
import com.telmenia.redkaraoke.singrecord.recordingStudio.RecordingFragment;
import com.telmenia.redkaraoke.singrecord.subscriptions.SubscriptionActivity;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.RecordListJson;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.FacebookIds;
import com.telmenia.redkaraoke.singrecord.util.ActivityUtils;
import com.telmenia.redkaraoke.singrecord.util.BitmapRounder;
import com.telmenia.redkaraoke.singrecord.util.PreferencesWrapper;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

/**
 * ArrayAdapter that inflates its own layouts in getView, so the resource id given to the super
 * constructor is never used; a ViewHolder stored as each row's tag caches the looked-up children.
 */
public final class SongListAdapter extends ArrayAdapter {
    /**
     * Used as the context for inflation, resources, starting activities and posting work back to
     * the UI thread.
     */
    private Activity activity;
    /**
     * Replaced by a new dialog on every queue-button click and dismissed from that click's worker
     * thread.
     */
    private LoadingDialog loadingDialog;
    /**
     * The same list is handed to the super constructor; getView and getItemViewType read it
     * directly by position.
     */
    private List<SongItem> songs;
    /**
     * The value "singalong" selects AppConfig.popularSongs over recentSongs for queue toggles and
     * marks items selected in openSingRecord.
     */
    private String listType;
  
    public SongListAdapter(Activity activity, List<SongItem> songs, String type) {
        super(activity.getBaseContext(), 0, songs);
        this.activity = activity;
        this.songs = songs;
        this.listType = type;
    }
  
    @Override
    public final int getViewTypeCount() {
        // Row types 0 to 4: song, promo, market promo, microphone promo, native ad.
        return 5;
    }
  
    @Override
    public final int getItemViewType(int position) {
        // Each item's index must lie in 0..4 to match getViewTypeCount; an item with index 4, for
        // example, is drawn as an ad row.
        return songs.get(position).index;
    }
  
    @Override
    public final int getCount() {
        // A null list reports zero rows instead of throwing.
        return this.songs != null ? this.songs.size() : 0;
    }
  
    @Override
    public final Object getItem(int position) {
        return (SongItem) this.songs.get(position);
    }
  
    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }
  
    @Override
    public final View getView(int position, View listItemView, ViewGroup parent) {
        // This holder is used only when a row is inflated below; for a recycled row it is replaced
        // by the holder stored in the view's tag.
        ViewHolder holder = new ViewHolder();
        // Icon font at index 0, used for the glyph text on song and promo rows.
        final Typeface typeface = FontManager.getInstance().getTypeface(activity, 0);

        try {
            final SongItem item = songs.get(position);
            final int typeRow = getItemViewType(position);
            LayoutInflater inflater;
            // Ad rows are always inflated anew
            if (listItemView == null || typeRow == 4) {
                // Each row built in this block has its children looked up once and saved as the
                // view's tag at the end, so later binds of a recycled row skip findViewById.
                inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                
                if(typeRow == 0){ //Songs
                    // Song row: every field the binding code below touches for type 0 is filled
                    // here.
                    listItemView = inflater.inflate(R.layout.item_songlist, parent, false);
                    holder.artistIcon = (ImageView) listItemView.findViewById(R.id.iconKaraokeArtist);
                    holder.songTitle = (TextView) listItemView.findViewById(R.id.songTitle);
                    if("rk".equalsIgnoreCase("tcms")){
                        holder.songTitle.setTypeface(FontManager.getInstance().getTypeface(getContext(), 1));
                    }
                    holder.songArtist = (TextView) listItemView.findViewById(R.id.songArtist);
                    holder.numRecordings = (TextView) listItemView.findViewById(R.id.numRec);
                    holder.karaokeListIcon = (TextView) listItemView.findViewById(R.id.iconKaraokeList);
                    holder.playIcon = (TextView) listItemView.findViewById(R.id.btnIconPlay);
                    holder.vipLayout = (RelativeLayout) listItemView.findViewById(R.id.layKaraokeVIP);
                    holder.microphoneIcon = (TextView) listItemView.findViewById(R.id.microphone);
                    holder.addPlaylistButton = (TextView) listItemView.findViewById(R.id.btnAddPlayList);
                    holder.favButton = (TextView) listItemView.findViewById(R.id.btnFav);
                    holder.moreButton = (TextView) listItemView.findViewById(R.id.btnMore);
                    holder.reportButton = (TextView) listItemView.findViewById(R.id.btnReport);
                    holder.vipText = (TextView) listItemView.findViewById(R.id.txtKaraokeVIP);
                    holder.itemLayout = (RelativeLayout) listItemView.findViewById(R.id.listItemRelativeLayoutKar);
                    holder.songLayout = (LinearLayout) listItemView.findViewById(R.id.lySongKaraoke);
                    holder.scoringImage = (ImageView) listItemView.findViewById(R.id.imgScoring);
                    holder.trophyIcon = (TextView) listItemView.findViewById(R.id.tvIcTruphy);
                    holder.scoreLayout = (RelativeLayout) listItemView.findViewById(R.id.lyKaraokeScore);
                    holder.bestScore = (TextView) listItemView.findViewById(R.id.tvBestScore);
                }else if(typeRow == 1){ //Promo
                	// Promo row with two buttons, a title and an end layout that replaces the
                	// buttons when the exchange finishes.
                	listItemView = inflater.inflate(R.layout.item_songlist_promo, parent, false);
                	holder.promoLeftButton = listItemView.findViewById(R.id.promobottonleft);
                	holder.promoLeftText = (TextView) listItemView.findViewById(R.id.promobottonlefttext);
                	holder.promoRightText = (TextView) listItemView.findViewById(R.id.promobottonrighttext);
                	holder.promoTitle = (TextView) listItemView.findViewById(R.id.promoTitle);
                	holder.promoRightButton = listItemView.findViewById(R.id.promobottonright);
                	holder.buttonLayout = (LinearLayout) listItemView.findViewById(R.id.linearButton);
                	holder.endLayout = (LinearLayout) listItemView.findViewById(R.id.linearEnd);
                	holder.promoHeart = (TextView) listItemView.findViewById(R.id.promoheart);
                	holder.promoImage = (ImageView) listItemView.findViewById(R.id.iconKaraokeArtist);
                }else if(typeRow ==2){ //Promo Kp
                	// Types 2 and 3 use only a clickable container and an image.
                	listItemView = inflater.inflate(R.layout.item_songlist_kp, parent, false);
                	holder.promoContainer = listItemView.findViewById(R.id.container_rec_image);
                	holder.promoImage = (ImageView) listItemView.findViewById(R.id.iconKaraokeArtist);
                }else if(typeRow ==3){ //Promo micro
                	listItemView = inflater.inflate(R.layout.item_karaoke_micro, parent, false);
                	holder.promoContainer = listItemView.findViewById(R.id.container_rec_image);
                	holder.promoImage = (ImageView) listItemView.findViewById(R.id.iconKaraokeArtist);
                }else if(typeRow ==4){ //FaceBook
                	// The inner ad layout is inflated with the container as parent so it gets
                	// matching layout params, then added by hand because attachToRoot is false.
                	listItemView = inflater.inflate(R.layout.item_karaoke_facepubli_head, parent, false);
                	
                 	holder.adContainer = (LinearLayout) listItemView.findViewById(R.id.native_ad_container);
                 	holder.adLayout = (LinearLayout) inflater.inflate(R.layout.item_karaoke_facepubli, holder.adContainer, false);
                 	holder.adContainer.addView(holder.adLayout);
                 	
	             	holder.adIcon = (ImageView) holder.adLayout.findViewById(R.id.native_ad_icon);
	             	holder.adTitle = (TextView) holder.adLayout.findViewById(R.id.native_ad_title);
	             	holder.adBody = (TextView) holder.adLayout.findViewById(R.id.native_ad_body);
	             	holder.adMedia = (MediaView) holder.adLayout.findViewById(R.id.native_ad_media);
	             	holder.adSocialContext = (TextView) holder.adLayout.findViewById(R.id.native_ad_social_context);
	             	holder.adCallToAction =  (TextView) holder.adLayout.findViewById(R.id.native_ad_call_to_action);
	             	holder.adChoicesLayout =  (RelativeLayout) holder.adLayout.findViewById(R.id.lyAdIcon);
                    
                    // The NativeAd lives on the item, so only the first inflation of an ad row
                    // creates and loads it; later binds reuse the same object.
                    if(item.nativeAd == null) {
                        item.nativeAd = new NativeAd(activity, FacebookIds.getFacebookPageId());
                        // Final copies let the load callbacks fill the views of the row that
                        // issued the request.
                        final View adView = listItemView;
                        final ViewHolder adHolder = holder;
                        item.nativeAd.setAdListener(new AdListener() {
                            @Override
                            public final void onError(Ad ad, AdError adError) {
                                // On error the row is collapsed only if no ad has loaded and the
                                // device is in portrait; in landscape the empty row stays visible.
                                Log.d("Facebook Ads", adError.getErrorCode()+ " :"+ adError.getErrorMessage());    

                                if(! item.nativeAd.isAdLoaded()){
                                	final int orientation = activity.getResources().getConfiguration().orientation;
                                	if(orientation == Configuration.ORIENTATION_PORTRAIT){
	                                	// 8 is View.GONE, and the zero height keeps the list from
	                                	// reserving space for the row.
	                                	adView.setVisibility(8);
	                                	adView.getLayoutParams().height = 0;
                                	}
                                }
                            }
                            
                            @Override
                            public final void onAdLoaded(Ad ad) {
                            	// Prevent the case when a different ad has loaded
                            	if (ad != item.nativeAd) {
                            	  return;
                            	}

                            	// Set data
                            	adHolder.adSocialContext.setText(item.nativeAd.getAdSocialContext()); 
                            	// Fills the same fields as the already-loaded branch at the end of
                            	// getView, but into the holder captured when the request was made.
                            	adHolder.adCallToAction.setVisibility(View.VISIBLE);
	                            adHolder.adCallToAction.setText(item.nativeAd.getAdCallToAction());
	                            adHolder.adTitle.setText(item.nativeAd.getAdTitle());
	                            adHolder.adBody.setText(item.nativeAd.getAdBody());

	                            //Display Icon
	                          	AdChoicesView adChoicesView = new AdChoicesView(activity, item.nativeAd, true);
	                            // The AdChoicesView is added into the holder's own layout; since
	                            // ad rows are rebuilt on every bind, each layout receives only
	                            // one.
	                            adHolder.adChoicesLayout.addView(adChoicesView);
	                          
	                            //Download and display ad icon.
	                            NativeAd.downloadAndDisplayImage(item.nativeAd.getAdIcon(), adHolder.adIcon);
	                          
	                          	item.nativeAd.getAdCoverImage();
	                          	adHolder.adMedia.setNativeAd(item.nativeAd);

	                          	// Wire up the View with the native ad; only the call to action is clickable.
	                          	List<View> clickableViews = new ArrayList<View>();
	                          	clickableViews.add(adHolder.adCallToAction);
	                          	item.nativeAd.registerViewForInteraction(adHolder.adLayout, clickableViews);
                            }

							@Override public void onAdClicked(Ad ad) { }
							@Override public void onLoggingImpression(Ad ad) { }
                        });
                        // Loading is asynchronous; the row stays blank until onAdLoaded or onError
                        // fires.
                        item.nativeAd.loadAd();                        
                    }else{
	                    // The ad exists but has not loaded (still pending or failed); in portrait
	                    // the new row is collapsed the same way onError does it.
	                    if(! item.nativeAd.isAdLoaded()){
	                    	final int orientation = activity.getResources().getConfiguration().orientation;
	                    	if(orientation == Configuration.ORIENTATION_PORTRAIT){
		                    	listItemView.setVisibility(8);
		                    	listItemView.getLayoutParams().height = 0;
	                    	}
	                    }
                    }
                }
                // Storing the holder lets the else branch reuse it when ListView recycles this row
                // for an item of the same type.
                listItemView.setTag(holder);
            }else {
                // Recycled rows are handed back only for the same view type, so the tag holds the
                // children filled in for this typeRow.
                holder = (ViewHolder) listItemView.getTag();
            }
  
                  // Binding runs on every call, so a recycled row gets this item's text, colours,
                  // visibility and fresh click listeners, each of which replaces the previous one.
                  if(typeRow == 0){ //Songs
                	  //fonts       
    	        	  holder.playIcon.setTypeface(typeface);
    	        	  // Glyphs are code points in the icon typeface loaded above.
    	        	  holder.playIcon.setText("\uf39b");
    	        	  
    	        	  holder.karaokeListIcon.setTypeface(typeface);
    	        	  holder.karaokeListIcon.setText("\uf181");

    	        	  
    	        	  holder.playIcon.setTextColor(activity.getResources().getColor(R.color.white));
    	        	  
	        		  // The title view shows getArtist(), and the second line is the styleof
	        		  // string, a space, then getAlbum().
	        		  holder.songTitle.setText(item.getArtist());
                      holder.songArtist.setText(activity.getString(R.string.styleof)+" "+item.getAlbum());	                    
                      if("rk".equalsIgnoreCase("tcms")){
                    	  holder.songTitle.setTextColor(activity.getResources().getColor(R.color.black));
                    	  holder.songArtist.setTextColor(activity.getResources().getColor(R.color.black));
                      }
                      
	        		  // The recording count shown is the item's getLevel() value as text.
	        		  holder.numRecordings.setText(String.valueOf(item.getLevel()));
	        		  
	        		  holder.songLayout.setOnClickListener(new View.OnClickListener() {
						  public final void onClick(View v) {
							  if(item.getPath().equalsIgnoreCase("VIP") && !UserSession.getInstance().isVip() && "rk".equalsIgnoreCase("tcms")) {
								  final Intent intent = new Intent(activity, SubscriptionActivity.class);
								  activity.startActivity(intent);
							  }else{
							
								  // Premium items open the scoring screen, unless the path is
								  // "VIP" and the session user is not VIP, in which case the
								  // subscription screen starts for a result with request code 0;
								  // other items go through openSingRecord.
								  if (item.isPremium()) {
									  if(item.getPath().equalsIgnoreCase("VIP") && !UserSession.getInstance().isVip()){
										  Intent intent = new Intent(activity, SubscriptionActivity.class);
								          activity.startActivityForResult(intent, 0);
									  }else{
										  activity.startActivity(SongScoringActivity.createIntent(activity, item, listType));
									  }
								  }else {
									  openSingRecord(item);
								  }
							  }
						  }
					  });
	        		  
	        		  holder.itemLayout.setOnClickListener(new View.OnClickListener() {
						  public final void onClick(View arg0) {
							  if(item.getPath().equalsIgnoreCase("VIP") && !UserSession.getInstance().isVip() && "rk".equalsIgnoreCase("tcms")) {
								  final Intent intent = new Intent(activity, SubscriptionActivity.class);
								  activity.startActivity(intent);
							  }else{
								  // openSingRecord itself does nothing for premium items, so
								  // tapping this layout on a premium row starts no screen.
								  openSingRecord(item);
							  }				
	            		  }
	            	  });
	        		  
	        		  
	        		  if(item.getPath().equalsIgnoreCase("VIP") && !UserSession.getInstance().isVip()  && "rk".equalsIgnoreCase("tcms")){
	        			  holder.vipLayout.setVisibility(0);
	        			  
	        			  ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.scoringImage.getLayoutParams();
	        			  Resources r = activity.getResources();
	        			  mlp.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics()), 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics()));
	        			  holder.scoringImage.setLayoutParams(mlp);

		        		  if("rk".equalsIgnoreCase("tcms")){
		        			  holder.karaokeListIcon.setVisibility(View.GONE);
		        			  
		        			  holder.vipText.setText("\u00a1suscr\u00edbete!");
		        			  
		        			  LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.vipText.getLayoutParams();
		        			  params.setMargins(0, 0, 0, 0);
		        			  holder.vipText.setLayoutParams(params);
		        			  
		        			  holder.playIcon.setTextColor(activity.getResources().getColor(R.color.black));
		        		  }
	        			  
        	        	  if (Integer.valueOf(Build.VERSION.SDK).intValue() > 10) {
	        	        	  holder.artistIcon.setAlpha(0.35f);
	        	        	  holder.songTitle.setAlpha(0.35f);
	        	        	  holder.songArtist.setAlpha(0.35f);
	        	        	  holder.moreButton.setAlpha(0.35f);
	        	        	  holder.favButton.setAlpha(0.35f);
	        	        	  holder.numRecordings.setAlpha(0.35f);
	        	        	  
	        	        	  if(!"rk".equalsIgnoreCase("tcms"))
	        	        		  holder.playIcon.setAlpha(0.35f);
	        	        	  else{
	        	        		  holder.playIcon.setAlpha(1f);
	        	        		  holder.playIcon.setText("\uf30e");
	        	        	  }
	        	        	  
	        	        	  holder.microphoneIcon.setAlpha(0.35f);
        	        	  }
        			  
        		  }else{
        			  // 4 is View.INVISIBLE, so the hidden VIP badge still keeps its place in the
        			  // layout.
        			  holder.vipLayout.setVisibility(4);
        			  
        			  ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.scoringImage.getLayoutParams();
        			  Resources r = activity.getResources();
        			  // Margins in dp are converted to pixels and truncated: at density 1.5, 8 dp
        			  // becomes 12 px and 10 dp becomes 15 px.
        			  mlp.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, r.getDisplayMetrics()), 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, r.getDisplayMetrics()));
        			  holder.scoringImage.setLayoutParams(mlp);
        			  
        	        	  // View.setAlpha exists from API level 11, hence the parse of the SDK
        	        	  // string and the check against 10; every alpha is reset to 1 so a
        	        	  // recycled row does not keep the dimming of another item.
        	        	  if (Integer.valueOf(Build.VERSION.SDK).intValue() > 10) {
	        	        	  holder.artistIcon.setAlpha(1f);
	        	        	  holder.songTitle.setAlpha(1f);
	        	        	  holder.songArtist.setAlpha(1f);
	        	        	  holder.moreButton.setAlpha(1f);
	        	        	  holder.favButton.setAlpha(1f);
	        	        	  holder.numRecordings.setAlpha(1f);
	        	        	  holder.playIcon.setAlpha(1f);
	        	        	  holder.microphoneIcon.setAlpha(1f);
        	        	  }
        		  }
        		  
        		  // Premium rows show the scoring badge and a best-score label built from "#" and
        		  // getCoverUrl(), e.g. "12" gives "#12"; the trophy glyph uses a second icon font
        		  // loaded from assets on each bind.
        		  if(item.isPremium()){
        			  holder.scoringImage.setVisibility(View.VISIBLE);
        			  holder.scoreLayout.setVisibility(View.VISIBLE);
        			  
        			  holder.bestScore.setText("#"+item.getCoverUrl());
        			  
        			  Typeface tf = IconFontLoader.loadIconTypeface(activity.getAssets());
        			  holder.trophyIcon.setTypeface(tf);
        			  holder.trophyIcon.setText("\uf538");
        		  }else{
        			  holder.scoringImage.setVisibility(View.GONE);
        			  holder.scoreLayout.setVisibility(View.GONE);
        		  }
        		  
                  // The artist image is read from the item's getLyricsPath() value parsed as a
                  // URI.
                  final Uri coverPathUri = Uri.parse(item.getLyricsPath());
                  holder.artistIcon.setImageURI(coverPathUri);
	              
	              holder.microphoneIcon.setTypeface(typeface);
	              holder.microphoneIcon.setText("\uf331");
	              
	          	  holder.addPlaylistButton.setTypeface(typeface);
				  holder.addPlaylistButton.setText("\uf39c");
        		  
        		  holder.addPlaylistButton.setOnClickListener(new OnClickListener() {
					              public void onClick(View v) {
					            	  // Favorites are kept as one JSON string under the key
					            	  // "favorites" in a private preferences file reached through
					            	  // PreferencesWrapper.
					            	  final SharedPreferences prefs = new PreferencesWrapper(activity, activity.getSharedPreferences("SFTBLT.CFG", Context.MODE_PRIVATE));
					            	  final String jsonContent = prefs.getString("favorites", null);
					            	  // With no stored entry yet, a new one-element list is
					            	  // serialized.
					            	  if (jsonContent == null) {
					            		  final List<SongItem> songs = new ArrayList<SongItem>();
					            		  songs.add(item);
					            		  final JSONObject obj = RecordListJson.toJson(songs);
					            		  prefs.edit().putString("favorites", obj.toJSONString()).commit();
					            	  } else {
					            		  final List<SongItem> songs = RecordListJson.parseList(jsonContent);
					            		  // contains relies on SongItem equality, so tapping twice
					            		  // does not duplicate the song; the list is still
					            		  // re-serialized and committed synchronously.
					            		  if (!songs.contains(item)) {
					            			  songs.add(item);
					            		  }
					            		  final JSONObject obj = RecordListJson.toJson(songs);
					            		  prefs.edit().putString("favorites", obj.toJSONString()).commit();
					            	  }
					              }
        		  });
        		  
        		  //Add queue list
        		  holder.favButton.setTypeface(typeface);
	              holder.favButton.setText("\uf2cd");
	              
	              // This is the static AppConfig list itself, so adding or removing here changes
	              // what every other reader of queuedSongs sees.
	              final List<SongItem> queuedList = AppConfig.queuedSongs;
	              
	              List<SongItem> filterList;
	              // Any listType other than "singalong" toggles the song in recentSongs;
	              // "singalong" uses popularSongs.
	              if(!listType.equals("singalong"))
	            	  filterList = AppConfig.recentSongs;
	              else
	            	  filterList = AppConfig.popularSongs;
	              
	              // Initial colour: grey when the song is not queued, the redkar colour when it
	              // is.
	              if (!queuedList.contains(item)){
	            	  holder.favButton.setTextColor(activity.getResources().getColor(R.color.mediumgrey));
	              }else{
	            	  holder.favButton.setTextColor(activity.getResources().getColor(R.color.redkar));
	              }
	              
	              // Final copies so the worker thread and the UI-thread runnable can reach the
	              // chosen list and this row's holder.
	              final List<SongItem> filterListtemp = filterList;
	              final SongListAdapter.ViewHolder holderTemp = holder;	              
	        	  holder.favButton.setOnClickListener(new OnClickListener() {
					              public void onClick(View v) {
					            	  
					            	  final RedKaraokeWebService redService = new RedKaraokeWebService();
					            	  
					            	  // A new dialog is made on each click and shown only while
					            	  // the activity is not finishing.
					            	  loadingDialog = new LoadingDialog(activity, R.string.loading);
					            	  if (!activity.isFinishing()) loadingDialog.show();
					            	  
					            	  // The toggle and the service call run on a new thread;
					            	  // contains is read once there and decides both the add or
					            	  // remove and the colour set afterwards.
					            	  new Thread(new Runnable() {
					            		  public final void run() {
					            			  final boolean contains = queuedList.contains(item);
					            			  final RecordingFragment recfrag = RecordingFragment.getInstance();
					            			  if (contains == false){
					            				  queuedList.add(item);
					            				  redService.addSong(UserSession.getInstance().getUserId(), item.getSongId());
					            			  }else{
					            				  queuedList.remove(item);
					            				  redService.removeSong(UserSession.getInstance().getUserId(), item.getSongId());
					            			  }
					            			  AppConfig.queuedSongs = queuedList;
					            			  
					            			  // Outside "singalong" the song is toggled in
					            			  // recentSongs, the same list as filterListtemp; for
					            			  // "singalong" popularSongs is toggled only while
					            			  // AppConfig.isFirstRun is set.
					            			  if(!listType.equals("singalong")){
					            				  if(!AppConfig.recentSongs.contains(item))
					            					  filterListtemp.add(item);
					            				  else
					            					  filterListtemp.remove(item);
					            			  }else if(AppConfig.isFirstRun) {
					            				  if(!filterListtemp.contains(item))
					            					  filterListtemp.add(item);
					            				  else 
					            					  filterListtemp.remove(item);
					            			  }
					            			  
					            			  // View changes are posted back to the UI thread,
					            			  // since views are touched only there.
					            			  activity.runOnUiThread(new Runnable() {
					  			        		  public void run() {
					  			        			  // A newly queued song turns red and a removed one
					  			        			  // turns #808080, which differs from the mediumgrey
					  			        			  // and redkar colours used when the row is bound.
					  			        			  if(contains == false){
					  			        				  holderTemp.favButton.setTextColor(activity.getResources().getColor(R.color.red));
					  			        			  }else{
					  			        				  holderTemp.favButton.setTextColor(Color.parseColor("#808080"));
					  			        			  }
					  			        			  
					  			        			  // recfrag was fetched on the worker thread; when it
					  			        			  // and its adapter exist, the adapter is refilled
					  			        			  // with the whole filter list and redrawn.
					  			        			  if (recfrag != null) {
					  			        				  if(recfrag.getAdapter() != null){
					  			        					  recfrag.getAdapter().clear();
					  			        					  recfrag.getAdapter().addAll(filterListtemp);
					  			        					  recfrag.getAdapter().notifyDataSetChanged();
					  			        				  }
					  			        			  }
					  			        		  }
					  			        	  });
					            			  // The dismiss runs right after posting, so it may
					            			  // happen before the colour and adapter update run.
					            			  if (loadingDialog != null) loadingDialog.dismissDialog();
					            		  }
					            	  }).start();   	  
					              }
					    });
	        	  
	        	  holder.moreButton.setTypeface(typeface);
 	        	  holder.moreButton.setText("\uf3e4");
	              
	              holder.moreButton.setOnClickListener(new OnClickListener() {
					              public void onClick(View v) {
					            	  // Shares the item's comment field as plain text with a fixed
					            	  // subject, through a chooser titled with the share string.
					            	  final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					            	  sharingIntent.setType("text/plain");
					            	  final String shareBody = item.comment;
					            	  sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Red Karaoke");
					            	  sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
					            	  activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.share)));
					              }
        		  });
	              
	              holder.reportButton.setTypeface(typeface);
 	        	  holder.reportButton.setText("\uf23a");
 	        	  
 	        	  holder.reportButton.setOnClickListener(new OnClickListener() {
					              public void onClick(View v) {
					            	  // Report choices for this song are handled by RecordDialogs.
					            	  RecordDialogs.showReportOptions(activity, item);
					              }
 	        	  });
        		  
    	        	  // Tapping anywhere else on the row also goes through openSingRecord, so
    	        	  // premium rows ignore it.
    	        	  listItemView.setOnClickListener(new OnClickListener() {
					  public final void onClick(View arg0) {
						  openSingRecord(item);
            		  }
            	  });
    	        	  
                }else if(typeRow == 1){ //Promo
                	//fonts  
	              holder.promoHeart.setTypeface(typeface);
	              // Heart glyph in the icon typeface.
	              holder.promoHeart.setText("\uf2ca");

	              // The promo's step is kept only in the texts of its title and buttons, so a
	              // recycled promo row keeps whatever step it last reached.
	              final ViewHolder promoHolder = holder;
                	holder.promoLeftButton.setOnClickListener(new OnClickListener() {
					              public void onClick(View v) {
					            	  // Step one (left label promobuttonleft1) moves to
					            	  // promotitle2 with the step-two labels; on step two the left
					            	  // button ends the exchange by swapping in the end layout.
					            	  if(promoHolder.promoLeftText.getText().equals(activity.getString(R.string.promobuttonleft1))){
					            		  promoHolder.promoTitle.setText(R.string.promotitle2);
					            		  promoHolder.promoLeftText.setText(R.string.promobuttonleft2);
					            		  promoHolder.promoRightText.setText(R.string.promobuttonright2);
					            	  }else if(promoHolder.promoLeftText.getText().equals(activity.getString(R.string.promobuttonleft2))){
					            		  promoHolder.buttonLayout.setVisibility(View.GONE);
					            		  promoHolder.endLayout.setVisibility(View.VISIBLE);
					            	  }
					              }
                	});
                	holder.promoRightButton.setOnClickListener(new OnClickListener() {
					              public void onClick(View v) {
					            	  // Step one (right label promobuttonright1) moves to
					            	  // promotitle3 with the same step-two labels.
					            	  if(promoHolder.promoRightText.getText().equals(activity.getString(R.string.promobuttonright1))){
					            		  promoHolder.promoTitle.setText(R.string.promotitle3);
					            		  promoHolder.promoLeftText.setText(R.string.promobuttonleft2);
					            		  promoHolder.promoRightText.setText(R.string.promobuttonright2);
					            	  }else if(promoHolder.promoRightText.getText().equals(activity.getString(R.string.promobuttonright2))){
					            		  // On step two the title tells which path was taken:
					            		  // promotitle2 sends a feedback email, promotitle3 opens
					            		  // the app's own store page, and both then show the end
					            		  // layout.
					            		  if(promoHolder.promoTitle.getText().equals(activity.getString(R.string.promotitle2))){
					            			  ActivityUtils.sendFeedbackEmail(activity);
					            			  
					            			  promoHolder.buttonLayout.setVisibility(View.GONE);
					            			  promoHolder.endLayout.setVisibility(View.VISIBLE);
					            		  }else if(promoHolder.promoTitle.getText().equals(activity.getString(R.string.promotitle3))){
					            			  ActivityUtils.openOwnAppPage(activity);
					            			  
					            			  promoHolder.buttonLayout.setVisibility(View.GONE);
					            			  promoHolder.endLayout.setVisibility(View.VISIBLE);
					            		  }
					            	  }
					              }
                	});
                	
              //Loading rounded corner image
            	new Thread(new Runnable() {
          		  	public final void run() {
		          		  // The drawable is decoded on a worker thread; rounding with radius 30
		          		  // and setting the image happen on the UI thread.
		          		  final Bitmap originalImage = ((BitmapDrawable) (activity.getResources().getDrawable(R.drawable.promo_pic))).getBitmap();
		          		  activity.runOnUiThread(new Runnable() {
		          			  public void run() {
		          				  promoHolder.promoImage.setImageDrawable(new BitmapDrawable(BitmapRounder.roundCorners(originalImage, 30)));
		          			  }
		          		  });
          		  	}
          		  }).start();
                
                }else if(typeRow == 2){ //Promo Kp
                	// Type 2: the whole container opens the market listing.
                	holder.promoContainer.setOnClickListener(new OnClickListener() {
					              public void onClick(View v) {
					            	  ActivityUtils.openMarketListing(activity); 
					              }
                	});
                	
                	//Loading rounded corner image
                	final ViewHolder promoHolder = holder;
                	new Thread(new Runnable() {
	            		  public final void run() {
		            		  final Bitmap originalImage = ((BitmapDrawable) (activity.getResources().getDrawable(R.drawable.promo_pic_kp))).getBitmap();
		            		  activity.runOnUiThread(new Runnable() {
		            			  public void run() {
		            				  promoHolder.promoImage.setImageDrawable(new BitmapDrawable(BitmapRounder.roundCorners(originalImage, 30)));
		            			  }
		            		  });
	            		  }
	            	  }).start();
                }else if(typeRow == 3){ //Promo micro
                	// Type 3: the container opens the microphone page.
                	holder.promoContainer.setOnClickListener(new OnClickListener() {
					              public void onClick(View v) {
					            	  ActivityUtils.openMicrophonePage(activity);
					              }
                	});
                	
                	//Loading rounded corner image
                	final ViewHolder promoHolder = holder;
                	new Thread(new Runnable() {
	            		  public final void run() {
		            		  final Bitmap originalImage = ((BitmapDrawable) (activity.getResources().getDrawable(R.drawable.rkmic_promo_pic))).getBitmap();
		            		  activity.runOnUiThread(new Runnable() {
		            			  public void run() {
		            				  // Radius 0 here, unlike the 30 used by the other two promo
		            				  // images.
		            				  promoHolder.promoImage.setImageDrawable(new BitmapDrawable(BitmapRounder.roundCorners(originalImage, 0)));
		            			  }
		            		  });
	            		  }
	            	  }).start();
                	
                	// Colours the word "mic" in this title with the mic colour.
                	TextView t = (TextView) listItemView.findViewById(R.id.promoTitle1);
                	
                	SpannableString spanTxt =  new SpannableString(t.getText());
                	
                    int pos = t.getText().toString().indexOf("mic");
                    // Only a match after the first character is coloured: for "Buy a mic" pos is 6
                    // and the span covers 6 to 9; a match at index 0 or no match (-1) leaves the
                    // text as is.
                    if(pos>0){
	                	ForegroundColorSpan cs= new ForegroundColorSpan(activity.getResources().getColor(R.color.mic));
	                	spanTxt.setSpan(cs,pos,pos+3,0);
	                	
	                	t.setText(spanTxt);
                    }
   
                	
                }else if(typeRow == 4 && item.nativeAd.isAdLoaded()){ //FaceBook
                	// Set data
                	holder.adSocialContext.setText(item.nativeAd.getAdSocialContext()); 
                	// An ad row rebuilt after its ad has loaded is filled here directly, the same
                	// way the onAdLoaded callback fills a row that was waiting.
                	holder.adCallToAction.setVisibility(View.VISIBLE);
                    holder.adCallToAction.setText(item.nativeAd.getAdCallToAction());
                    holder.adTitle.setText(item.nativeAd.getAdTitle());
                    holder.adBody.setText(item.nativeAd.getAdBody());

                    //Display Icon
                  	AdChoicesView adChoicesView = new AdChoicesView(activity, item.nativeAd, true);
                    holder.adChoicesLayout.addView(adChoicesView);
                  
                    //Download and display ad icon.
                    NativeAd.downloadAndDisplayImage(item.nativeAd.getAdIcon(), holder.adIcon);
                  
                  	item.nativeAd.getAdCoverImage();
                  	holder.adMedia.setNativeAd(item.nativeAd);

                 	// Wire up the View with the native ad; only the call to action is clickable.
                 	List<View> clickableViews = new ArrayList<View>();
                 	clickableViews.add(holder.adCallToAction);
                 	// Registration ties the ad to this bind's freshly built layout, with only the
                 	// call-to-action view clickable.
                 	item.nativeAd.registerViewForInteraction(holder.adLayout, clickableViews);
                }
        } catch (Exception e) {
        	// Any exception during binding is printed, and whatever listItemView holds at that
        	// point is returned.
        	e.printStackTrace();
        }
  
        return listItemView;
    }
  
    /**
     * Acts only for non-premium items: marks the item selected when listType is "singalong"
     * (cleared otherwise) and starts ChooseSingRecord through createKaraokeIntent with a third
     * argument of 0.
     */
    public final void openSingRecord(SongItem item) {
    	if(!item.isPremium() && !"rk".equals("tcms")) {
	    	item.setSelected((listType.equals("singalong") ? true : false));
	    	activity.startActivity(ChooseSingRecord.createKaraokeIntent(activity, item, 0));
    	}
    }
  
    /**
     * One holder class serves every row type; only the fields for the type that was inflated are
     * set, and the rest stay null.
     */
    static final class ViewHolder {
      public ImageView artistIcon;
      public TextView songTitle;
      public TextView songArtist;
      public TextView numRecordings;
      public TextView karaokeListIcon;
      public TextView playIcon;
      public RelativeLayout vipLayout;
      public TextView microphoneIcon;
      public TextView addPlaylistButton;
      public TextView favButton;
      public TextView moreButton;
      public TextView reportButton;
      public View promoLeftButton;
      public TextView promoLeftText;
      public TextView promoRightText;
      public TextView promoTitle;
      public View promoRightButton;
      public LinearLayout buttonLayout;
      public LinearLayout endLayout;
      public TextView promoHeart;
      public View promoContainer;
      public ImageView promoImage;
      public TextView vipText;
	  public LinearLayout adContainer;
	  public LinearLayout adLayout;
      public ImageView adIcon;
  	  public TextView adTitle;
  	  public TextView adBody;
  	  public MediaView adMedia;
  	  public TextView adSocialContext;
  	  public TextView adCallToAction;
  	  public RelativeLayout adChoicesLayout;
  	  public RelativeLayout itemLayout;
  	  public LinearLayout songLayout;
  	  public ImageView scoringImage;
  	  public TextView trophyIcon;
  	  public RelativeLayout scoreLayout;
  	  public TextView bestScore;
    }
}
