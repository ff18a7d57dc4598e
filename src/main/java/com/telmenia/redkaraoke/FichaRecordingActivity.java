/*
 * Shows one karaoke recording and lets the user play it, like it, follow its singer, comment on
 * it, share it or sing the same song. onCreate shows a progress dialog, loads the recording on a
 * worker thread with ApiClient and then fills the views on the UI thread. It also wires every
 * button. Most handlers read the shared recording field, which stays null until that load
 * finishes. Network calls run on short-lived threads that post their results back through the
 * static instance. The lifecycle methods pair the analytics session and the ad with onStart and
 * onStop, and close any open dialogs in onPause.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.plus.PlusShare;
import com.telmenia.api.ApiClient;
import com.telmenia.api.CommentData;
import com.telmenia.api.KaraokeInfo;
import com.telmenia.api.KaraokeItem;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.StringUtils;
import com.telmenia.helpers.DialogHelper;
import com.telmenia.redkaraoke.singrecord.util.AppLog;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Acts as its own Flurry ad listener; of the callbacks below, only spaceDidReceiveAd does
 * anything.
 */
public class FichaRecordingActivity extends Activity implements FlurryAdListener
{
	/**
	 * Ad space name used to fetch, display and remove the full-screen ad; adContainer is the frame
	 * passed to all three calls.
	 */
	String adSpace = "RK Video";
	FrameLayout adContainer;
	
	/**
	 * Set in onCreate and onResume and used by the background threads and listeners to reach the
	 * activity. It points at the last created or resumed instance.
	 */
	public static Activity instance; 
	/**
	 * Taken from the "recID" extra and sent to the loader; recording holds the server result and
	 * is read by nearly every click handler.
	 */
	String recordingId;
	CommentData recording;
	ProgressDialog progressDialog = null;
	CommentAdapter commentAdapter;
	AlertDialog alertDialog;
	
	/**
	 * Read from the "iListType" extra and passed on when the comment adapter is first built.
	 */
	int listType;
	/**
	 * The comment and share buttons keep at most one of these two flags true, and each matches
	 * which of the three panels is visible.
	 */
	boolean commentsVisible = false;
	boolean sharingVisible = false;
	/**
	 * Seeded from the loaded recording, then changed only when a like or unlike call returns 1, so
	 * the icon and counter follow the server's answer.
	 */
	public boolean liked = false;
	public int likeCount;
	boolean duet = false;
	/**
	 * While the comment entry layer is open, most buttons return at once; the close button, the
	 * thank-you OK button and Back clear it.
	 */
	boolean commentLayerOpen = false;
	/**
	 * Decides which play method the first tap on the play button uses; every later tap goes to
	 * playVideo.
	 */
	boolean firstPlay = true;

	/**
	 * Holds the last login dialog shown so onPause can dismiss it.
	 */
	Dialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		adContainer = new FrameLayout (this);
		// Lifts the main-thread policy so network calls made on the UI thread, such as posting a
		// comment below, are not rejected on API 11 and later.
		if (android.os.Build.VERSION.SDK_INT > 9) 
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		Bundle extras = getIntent().getExtras();
		listType = extras.getInt("iListType");
		
		// Landscape is forced only on API levels below 9.
		if(android.os.Build.VERSION.SDK_INT < 9)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		DialogHelper.setup(this, true);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ficharecording);
		// Set before the loader thread starts, because that thread and loadCover post their UI
		// work through instance.runOnUiThread.
		instance = this;
		
		Bundle bundle = this.getIntent().getExtras();
		recordingId = bundle.getString("recID");
		
        progressDialog = ProgressDialog.show(FichaRecordingActivity.this, "", getString(R.string.loading), true, false);
        
        new Thread(new Runnable()
        {
    		public void run()
    		{
				ApiClient apiClient = new ApiClient();
    			// A non-empty "localization" extra chooses the localized load; null or "" falls
    			// back to the plain load.
    			String localization = getIntent().getExtras().getString("localization");
    			
    			if(localization != null && localization.length() > 0)
    			{
    				apiClient.loadRecordingLocalized(recordingId, localization);
    			}
    			else
    			{
    				apiClient.loadRecording(recordingId);
    			}
    				
    			// Assigned on the worker thread before the UI runnable is queued, so the runnable
    			// sees the loaded object.
    			recording = apiClient.recording;
                // updating UI from Background Thread 
                instance.runOnUiThread(new Runnable()
                {
					public void run() 
					{
						TextView txtLabel = (TextView)findViewById(R.id.lblComment);
						txtLabel.setText(StringUtils.unescapeHtml(recording.comment));
						txtLabel.setMovementMethod(new ScrollingMovementMethod());
						
						TextView txt = (TextView)findViewById(R.id.lblDate);
						txt.setText(recording.date);
						
						txt = (TextView)findViewById(R.id.lblKaraokeName);
						txt.setText(recording.title);
						
						txt = (TextView)findViewById(R.id.lblKaraokeArtist);
						txt.setText(recording.artist);
						
						TextView lblBy = (TextView)findViewById(R.id.lblRecordingArtist);
						lblBy.setText(recording.userName);
						
						// For a duet, the singer label shows both names, for example "ana & luis".
						if (recording.duetFlag == 1)
						{
							findViewById(R.id.lblBy);
							
							lblBy.setText(recording.userName + " & " + recording.partnerName);
						}
						
						txt = (TextView)findViewById(R.id.numlikes);
						txt.setText(String.valueOf(recording.likes));
						
						txt = (TextView)findViewById(R.id.numcomments);
						txt.setText(String.valueOf(recording.commentCount));
						
						ImageView imgLike = (ImageView)findViewById(R.id.like);
						// likedBy is a comma list of ids. A case-insensitive match with
						// AppConfig.userId marks the like as already set, so a tap will unset
						// it. An empty likedBy splits to one empty string and only matches an
						// empty sessionId.
						String[] likedFor = recording.likedBy.split(",");
						for(int i=0; i<likedFor.length; ++i)
							if(likedFor[i].equalsIgnoreCase(AppConfig.userId))
							{
								imgLike.setImageResource(R.drawable.icon_like_on);
								liked = true;
							}
						
						// The counter starts from the server value; like and unlike taps adjust it
						// by one locally.
						likeCount = recording.likes;
						
						final ImageView imgCover = (ImageView)findViewById(R.id.coversong);
						final ImageView imgBack = (ImageView)findViewById(R.id.imgback);
						final ImageView imgAvatar = (ImageView)findViewById(R.id.imgavatar);
						final ImageView imgAvatarPartner = (ImageView)findViewById(R.id.imgavatarpartner);
						
						loadCover(recording.coverUrl, imgCover);
						
						// Recording types 3 and 4 take their background from imageUrl; every other
						// type reuses the cover image.
						if ((recording.type == 3) || (recording.type == 4))
							loadBackground(recording.imageUrl, imgBack);
						else
							loadBackground(recording.coverUrl, imgBack);
						
						// A duet fills both avatar slots, and each slot opens that singer's page.
						if (recording.duetFlag == 1)
						{
							loadCover(recording.avatarUrl, imgAvatar);
							loadCover(recording.partnerAvatarUrl, imgAvatarPartner);
							
							imgAvatar.setOnClickListener(new OnClickListener()
							{
								public void onClick(View v)
								{
						    		if (AppConfig.isLoggedIn)
						    		{
										Intent myIntent = new Intent(v.getContext(), MyKaraokeActivity.class);
										myIntent.putExtra("Username", recording.userName);
										startActivityForResult(myIntent, 0);
						    		}
						    		else
						    		{
						    			dialog = DialogHelper.showLoginDialog(instance);
						    		}
								}
							});
							
							imgAvatarPartner.setOnClickListener(new OnClickListener()
							{
								public void onClick(View v)
								{
						    		if (AppConfig.isLoggedIn)
						    		{
										Intent myIntent = new Intent(v.getContext(), MyKaraokeActivity.class);
										myIntent.putExtra("Username", recording.partnerName);
										startActivityForResult(myIntent, 0);
						    		}
						    		else
						    		{
						    			dialog = DialogHelper.showLoginDialog(instance);
						    		}
								}
							});
						}
						else
						{
							// A solo recording puts the singer's avatar in the partner slot and
							// hides the first slot.
							loadCover(recording.avatarUrl, imgAvatarPartner);
	
							imgAvatar.setVisibility(View.GONE);
							
							imgAvatarPartner.setOnClickListener(new OnClickListener()
							{
								public void onClick(View v)
								{
						    		if (AppConfig.isLoggedIn)
						    		{
										Intent myIntent = new Intent(v.getContext(), MyKaraokeActivity.class);
										myIntent.putExtra("Username", recording.userName);
										startActivityForResult(myIntent, 0);
						    		}
						    		else
						    		{
						    			dialog = DialogHelper.showLoginDialog(instance);
						    		}
								}
							});							
						}
					}
                }); 

                // Dismissed as soon as the view update is queued, not after it has run.
                if (progressDialog != null)
                {
                	progressDialog.dismiss();
                }
    		}
        }).start();

        final ImageView imgComment = (ImageView)findViewById(R.id.comment);
        final ImageView imgShare = (ImageView)findViewById(R.id.share);
        
        imgComment.setOnClickListener(new OnClickListener()
        {
			public void onClick(View v)
			{
				if (commentLayerOpen) return;
				
		        if (!commentsVisible)
		        {
		        	// The adapter is built once on the first open and kept; the list's scroll
		        	// listener is that same adapter, cast to OnScrollListener.
		        	if (commentAdapter == null)
		        	{
						ListView listComments = (ListView)findViewById(R.id.listcomments);
						commentAdapter = new CommentAdapter(instance, listType);
						listComments.setAdapter(commentAdapter);
						listComments.setOnScrollListener((OnScrollListener)listComments.getAdapter());
		        	}
		        	
			        // Opening comments shows the comment panel only, resets the share icon and
			        // clears sharingVisible.
			        findViewById(R.id.layoutComments).setVisibility(View.VISIBLE);
			        findViewById(R.id.layoutSettings).setVisibility(View.GONE);
			        findViewById(R.id.layoutSharing).setVisibility(View.GONE);
			        imgComment.setImageResource(R.drawable.icon_comment_on);
			        imgShare.setImageResource(R.drawable.icon_share);
			        commentsVisible = true;
			        sharingVisible = false;
		        }		        
		        else
		        {
		        	// Closing comments brings back the settings panel.
		        	findViewById(R.id.layoutComments).setVisibility(View.GONE);
		        	findViewById(R.id.layoutSettings).setVisibility(View.VISIBLE);
			        imgComment.setImageResource(R.drawable.icon_comment);
		        	commentsVisible = false;
		        }
			}
		});

        imgShare.setOnClickListener(new OnClickListener()
        {
			public void onClick(View v)
			{
				if (commentLayerOpen) return;

				// Same toggle as the comment button, but for the sharing panel; closing it hides
				// both other panels' overlays and shows settings.
				if (!sharingVisible)
		        {
		        	findViewById(R.id.layoutSharing).setVisibility(View.VISIBLE);
			        findViewById(R.id.layoutComments).setVisibility(View.GONE);
			        findViewById(R.id.layoutSettings).setVisibility(View.GONE);
			        imgComment.setImageResource(R.drawable.icon_comment);
			        imgShare.setImageResource(R.drawable.icon_share_on);
			        sharingVisible = true;
			        commentsVisible = false;
		        }		        
		        else
		        {
		        	findViewById(R.id.layoutSharing).setVisibility(View.GONE);
		        	findViewById(R.id.layoutComments).setVisibility(View.GONE);
		        	findViewById(R.id.layoutSettings).setVisibility(View.VISIBLE);
			        imgShare.setImageResource(R.drawable.icon_share);
		        	commentsVisible = false;
		        	sharingVisible = false;
		        }
			}
		});
		
		// Play the Recording
		ImageView butPlay = (ImageView)this.findViewById(R.id.reprorecord);
		butPlay.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (commentLayerOpen) return;

				// The first tap goes to playAudio and later taps to playVideo; both build the same
				// player intent from the recording type.
				if (firstPlay)
				{
					playAudio();
					firstPlay = false;
				}
				else
				{
					playVideo();
				}
			}
		});

		View butSing = (View)this.findViewById(R.id.butsing);
		butSing.setOnClickListener(new OnClickListener()
		{
			public void onClick(final View v)
			{
				if (commentLayerOpen) return;
				
		        // Fetches the song details for this recording on a worker thread, then starts the
		        // player or the upgrade screen.
		        progressDialog = ProgressDialog.show(instance, "", getString(R.string.loading), true, false);
		        
		        new Thread(new Runnable()
		        {
		    		public void run()
		    		{
						ApiClient apiClient = new ApiClient();
						// If loading fails, only the error is logged and the progress dialog is
						// closed.
						if(!apiClient.loadKaraokeInfo(recording.karaokeId))
							AppLog.logError("KaraokePlayer.getKaraokeInfo", "Error loading Karaoke Information");
						else
						{
							KaraokeInfo firstSong = apiClient.karaokeInfo;
							KaraokeItem songToPlay = new KaraokeItem();
							
							songToPlay.id = firstSong.id;
							songToPlay.title = firstSong.title;
							songToPlay.artist = firstSong.artist;
							songToPlay.access = firstSong.access;
							songToPlay.language = firstSong.language;
    
							// A VIP song needs a logged-in user. For example, a logged-out user
							// with a VIP song gets nothing, and a logged-in non-VIP user gets
							// AlertGoVip. A free song goes straight to KaraokePlayer.
							if(AppConfig.isLoggedIn || !songToPlay.access.equalsIgnoreCase("VIP"))
							{
								if(!AppConfig.userGroup.equalsIgnoreCase("VIP") && songToPlay.access.equalsIgnoreCase("VIP"))
								{
									Intent myIntent = new Intent(v.getContext(), AlertGoVip.class);
									myIntent.putExtra("SongId", songToPlay.id);
									startActivityForResult(myIntent, 0);
								}
								else
								{
									Intent myIntent = new Intent(v.getContext(), KaraokePlayer.class);
									myIntent.putExtra("KaraokeID", songToPlay.id);
									myIntent.putExtra("KaraokeTitle", songToPlay.title);
									myIntent.putExtra("KaraokeTitleOnly", songToPlay.title);
									myIntent.putExtra("KaraokeArtist", songToPlay.artist);
									myIntent.putExtra("KaraokeAccess", songToPlay.access);
									myIntent.putExtra("KaraokeLanguage", songToPlay.language);
									startActivityForResult(myIntent, 0);
								}
							}
						}
						
		                if (progressDialog != null)
		                {
		                	progressDialog.dismiss();
		                }
		    		}
		        }).start();
			}
		});

		findViewById(R.id.layoutComments).setVisibility(View.GONE);
    	findViewById(R.id.layoutSettings).setVisibility(View.VISIBLE);
        findViewById(R.id.layoutSharing).setVisibility(View.GONE);
        
        final ImageView imgLike = (ImageView)findViewById(R.id.like);
        imgLike.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if(AppConfig.isLoggedIn)
				{
					if (commentLayerOpen) return;
					
					// The tap flips the current state: a liked recording is unliked, otherwise it
					// is liked.
					if (liked)
					{
			            final ProgressDialog progressDialog = ProgressDialog.show(instance, "", instance.getString(R.string.loading), true, false);
						
			            new Thread(new Runnable()
			            {
			        		public void run()
			        		{			    				
								ApiClient apiClient = new ApiClient();
								// An unlike sends 0 and a like sends 10. Only a result of 1
								// changes the icon, counter and flag; any other result leaves them
								// as they were.
								int result = apiClient.setLiked(recording.userId, recording.id, 0);
	
								if (result == 1)
								{
									instance.runOnUiThread(new Runnable()
				                	{
				                		public void run() 
										{
											imgLike.setImageResource(R.drawable.icon_like);
											likeCount--;
											
											TextView txt = (TextView)findViewById(R.id.numlikes);
											txt.setText(String.valueOf(likeCount));
											liked = false;
										}
				                	});
								}
								
			                	// Closed on the worker thread whether or not the call succeeded.
			                	progressDialog.dismiss();
			        		}
			            }).start();
					}
					else
					{
			            final ProgressDialog progressDialog = ProgressDialog.show(instance, "", instance.getString(R.string.loading), true, false);
						
			            new Thread(new Runnable()
			            {
			        		public void run()
			        		{
								ApiClient apiClient = new ApiClient();
								int result = apiClient.setLiked(recording.userId, recording.id, 10);
	
								if (result == 1)
								{
									instance.runOnUiThread(new Runnable()
				                	{
				                		public void run() 
										{
											imgLike.setImageResource(R.drawable.icon_like_on);
											likeCount++;
											
											TextView txt = (TextView)findViewById(R.id.numlikes);
											txt.setText(String.valueOf(likeCount));
											liked = true;
										}
				                	});
								}
	
			                	progressDialog.dismiss();
			        		}
			            }).start();
					}
				}
				else
				{
					dialog = DialogHelper.showLoginDialog(instance);
				}
			}
		});        
        
        final ImageView imgFollow = (ImageView)findViewById(R.id.imgfollow);
        imgFollow.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Adds the recording's singer to the logged-in user's favourite artists.
				if (commentLayerOpen) return;
				
				if(AppConfig.isLoggedIn)
				{
		            final ProgressDialog progressDialog = ProgressDialog.show(instance, "", instance.getString(R.string.loading), true, false);
		            
		            new Thread(new Runnable()
		            {
		        		public void run()
		        		{
		        			ApiClient apiClient = new ApiClient();
			    
		        			final int res = apiClient.addFavoriteArtist(AppConfig.userId, recording.userId);
		        			instance.runOnUiThread(new Runnable()
		        			{
		        				public void run() 
		        				{
									// Results 0, 1 and 2 each pick an alert message; any other
									// value shows no alert.
									switch (res)
									{
									case 0:
										alertDialog = DialogHelper.showAlert(instance, R.string.addingartist, 
							        			R.string.favoriteartistcannotbeadded);
										break;
									case 1:
										alertDialog = DialogHelper.showAlert(instance, R.string.addingartist, 
							        			R.string.favoriteartistadded);
										break;
									case 2:
										alertDialog = DialogHelper.showAlert(instance, R.string.addingartist, 
							        			R.string.favoriteartistalreadyinfavorites);
										break;
									}
		        				}
		        			});

		                	progressDialog.dismiss();
		        		}
		            }).start();
				}
				else
				{
					dialog = DialogHelper.showLoginDialog(instance);
				}
			}
		});
        
        findViewById(R.id.sharefb).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// All four share buttons do nothing while AppConfig.loginRequired is set.
				if (AppConfig.loginRequired)
				{
					return;
				}
				
			    // Feed dialog fields are taken from the share values the server sent with the
			    // recording.
			    final Bundle params = new Bundle();
			    params.putString("link", recording.shareUrl);
			    params.putString("picture", recording.sharePicture);
			    params.putString("name", recording.shareName);
			    params.putString("description", recording.shareDescription);
			    params.putString("source", recording.shareSource);
			    
			    // Passing true lets the SDK show its login screen. The feed dialog is built only
			    // in a callback where the session reports it is open.
			    Session.openActiveSession(instance, true, new Session.StatusCallback()
			    {
			        public void call(Session session, SessionState state, Exception exception) 
			        {
			            if (session.isOpened()) 
			            {
					        WebDialog.FeedDialogBuilder feedBuilder = new WebDialog.FeedDialogBuilder(FichaRecordingActivity.instance, Session.getActiveSession(), params);
					        
					        feedBuilder.setOnCompleteListener(new WebDialog.OnCompleteListener()
					        {
								public void onComplete(Bundle postValues, FacebookException error) 
								{
									// A thank-you alert appears only when there is no error and a
									// post_id comes back; a cancelled dialog returns none.
									if (error == null)
									{
										final String postId = postValues.getString("post_id");
							            if (postId != null) 
							            {
							            	alertDialog = DialogHelper.showAlert(instance, R.string.facebook, 
								        			R.string.fbthankyou);
							            }
									}
								}
							});
					        
					        feedBuilder.build().show();
			            }
			        }

			    });
			}
		});
        
		findViewById(R.id.shareplus).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (AppConfig.loginRequired)
				{
					return;
				}

				try
				{
					String shareMessage = getString(R.string.sharetwmessage);
					
					// Same template as the Twitter button, with #title#, #user# and #url#
					// replaced.
					if (duet)
					{
						shareMessage = getString(R.string.sharetwmessageduet);
					}

					String shareMessageFinal = shareMessage.replace("#title#", recording.title);
					shareMessageFinal = shareMessageFinal.replace("#user#", recording.userName);
					shareMessageFinal = shareMessageFinal.replace("#url#", recording.shareUrl);
					
					// The Google+ share carries the filled-in text; any failure building or
					// starting the intent is ignored.
					Intent shareIntent = new PlusShare.Builder(instance)
						            .setType("text/plain")
						            .setText(shareMessageFinal)
						            .setContentUrl(Uri.parse("https://developers.google.com/+/"))
						            .getIntent();
	
					startActivityForResult(shareIntent, 0);
				}
				catch (Exception e)
				{
				}
			}
		});

		findViewById(R.id.sharetwi).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (AppConfig.loginRequired)
				{
					return;
				}
				
				// The message goes to TwitterPost in the "twit_txt" extra.
				Intent myIntent = new Intent(v.getContext(), TwitterPost.class);

				String shareMessage = getString(R.string.sharetwmessage);
				
				if (duet)
				{
					shareMessage = getString(R.string.sharetwmessageduet);
				}
				
				String shareMessageFinal = shareMessage.replace("#title#", recording.title);
				shareMessageFinal = shareMessageFinal.replace("#user#", recording.userName);
				shareMessageFinal = shareMessageFinal.replace("#url#", recording.shareUrl);
				
				// shorten the title when the message exceeds 140 characters
				if (shareMessageFinal.length() > 140)
				{
					int extraLetters = shareMessageFinal.length() - 140 + 3; // three for the ellipses
					// If the title is not longer than extraLetters, the over-long message is sent
					// unchanged. The shortened message is rebuilt from the template chosen above.
					if (recording.title.length() > extraLetters)
					{
						// Example: a 150-character message gives extraLetters 150 - 140 + 3 = 13.
						// A 20-letter title keeps 7 letters plus "...", 10 characters in all, so
						// the rebuilt message is 140 long.
						String title = recording.title.substring(0, recording.title.length() - extraLetters) + "...";
						
						shareMessageFinal = shareMessage.replace("#title#", title);
						shareMessageFinal = shareMessageFinal.replace("#user#", recording.userName);
						shareMessageFinal = shareMessageFinal.replace("#url#", recording.shareUrl);
					}
				}
				
				myIntent.putExtra("twit_txt", shareMessageFinal);
				startActivityForResult(myIntent, 0);
			}
		});
		
		findViewById(R.id.sharemail).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if (AppConfig.loginRequired)
				{
					return;
				}
				
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
		        sendIntent.setType("text/plain");
		        
		        // The subject fills #title# and #user#; the body also fills #artist# and #url#.
		        String shareMessage = getString(R.string.shareemsubject);
		        if (duet)
		        	shareMessage = getString(R.string.shareemsubjectduet);
		        
		        String shareMessageFinal = shareMessage.replace("#title#", recording.title);
		        shareMessageFinal = shareMessageFinal.replace("#user#", recording.userName);
		        
		        shareMessage = getString(R.string.shareemmessage);
		        if (duet)
		        	shareMessage = getString(R.string.shareemmessageduet);
		        
		        shareMessage = shareMessage.replace("#title#", recording.title);
		        shareMessage = shareMessage.replace("#artist#", recording.artist);
		        shareMessage = shareMessage.replace("#url#", recording.shareUrl);
		        shareMessage = shareMessage.replace("#user#", recording.userName);
		        
		        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
		        sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareMessageFinal);
		        
		        PackageManager pm = getPackageManager();
		        List<ResolveInfo> appsList = pm.queryIntentActivities(sendIntent, 0);

		        // prefer the Gmail app when it is installed
		        ResolveInfo pi = null;
		        // If several activities match, the last one in the list is used; with no match the
		        // system chooser handles the plain send intent.
		        for(ResolveInfo ri : appsList) 
		        {
		            if(ri.activityInfo.packageName.endsWith(".gm") || ri.activityInfo.name.toLowerCase().contains("gmail"))
		        	{
		        		pi = ri;
		        	}
		        }
		        
		        if(pi != null)
		        {
		        	sendIntent.setClassName(pi.activityInfo.packageName, pi.activityInfo.name);
		        }

		        startActivity(sendIntent);
			}
		});
		
        // Comments
        findViewById(R.id.butcomment).setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Opens the comment entry layer for logged-in users and hides the label behind it;
				// otherwise the login dialog is shown.
				if(AppConfig.isLoggedIn)
				{
					RelativeLayout commentlayout = (RelativeLayout)findViewById(R.id.commentlayout);
					commentlayout.setVisibility(View.VISIBLE);
					commentLayerOpen = true;
					TextView lblComments = (TextView)findViewById(R.id.textView2);
					lblComments.setVisibility(View.INVISIBLE);
				}
				else
				{
					dialog = DialogHelper.showLoginDialog(instance);
				}
			}
        });
        
        ImageButton btnClose = (ImageButton)findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				RelativeLayout commentlayout = (RelativeLayout)findViewById(R.id.commentlayout);
				commentlayout.setVisibility(View.GONE);
				commentLayerOpen = false;
			}
        });

        ImageButton btnComment = (ImageButton)findViewById(R.id.btnComment);
        btnComment.setOnClickListener(new OnClickListener()
		{
			public void onClick(final View v)
			{
				EditText commentTxt = (EditText)findViewById(R.id.txtComment);
				// An empty field shows the "no changes" alert and sends nothing.
				boolean commentBool = (commentTxt.getText().length() > 0);
				
				if (!commentBool)
				{
		        	alertDialog = DialogHelper.showAlert(FichaRecordingActivity.this, R.string.commentsnotcolon, R.string.nochangestosend);
				}
				else
				{
					int commentResult = 1;
					if(commentBool)
					{
						ApiClient apiClient = new ApiClient();
						String commentValue = (String)commentTxt.getText().toString();
						String enc = "UTF-8";

						try
						{
							// The text is URL-encoded as UTF-8 before posting, for example "hi
							// there" becomes "hi+there".
							commentValue = URLEncoder.encode(commentValue, enc);
						}
						catch (UnsupportedEncodingException e2)
						{
				        	DialogHelper.showAlert(FichaRecordingActivity.this, R.string.commentsnotcolon, 
				        			R.string.wrongcharacters);

				        	return;
						}

						// Runs on the UI thread, which the thread policy set in onCreate allows. A
						// result of 0 shows the submit error.
						commentResult = apiClient.postComment(recording.userId, recording.id, commentValue);
						
						switch(commentResult)
						{
						case 0:
				        	DialogHelper.showAlert(FichaRecordingActivity.this, R.string.commentsnotcolon, 
				        			R.string.errorsubmittingcomment);
							break;
						}
					}
					
					// Any non-zero result shows the thank-you dialog. Its OK button closes the
					// layer and resets the comment list if it has been created.
					if(commentResult != 0)
					{
				        AlertDialog dialog = new AlertDialog.Builder(FichaRecordingActivity.this).create();
				        dialog.setTitle(getString(R.string.commentsnotcolon));
				        dialog.setMessage(getString(R.string.feedbackthankyou));
				        dialog.setIcon(R.drawable.icon);
				        dialog.setButton("OK", new DialogInterface.OnClickListener()
						{
				        	public void onClick(DialogInterface dialog, int which) 
				        	{
								RelativeLayout commentlayout = (RelativeLayout)findViewById(R.id.commentlayout);
								commentlayout.setVisibility(View.GONE);
								commentLayerOpen = false;
								
								if (commentAdapter != null)
								{
									commentAdapter.reset();
								}
				        	}
						});
				        
				        dialog.show();
					}
				}
			}
		});
        
		// Only non-VIP users get an ad, and one is fetched only when none is ready;
		// spaceDidReceiveAd then displays it.
		if (!AppConfig.userGroup.equalsIgnoreCase("VIP"))
		{
			if (!FlurryAds.isAdReady(adSpace))
			{
				FlurryAds.fetchAd(instance, adSpace, adContainer, FlurryAdSize.FULLSCREEN); 
			}
		}
	}
	
	@Override
	public void onResume() 
    {
    	super.onResume();
    	// Points instance back at this activity when it returns to the front, so the helpers post
    	// to the visible activity.
    	instance = this;
    }
	
    @Override
    public void onDestroy() 
    {
    	super.onDestroy();
    }
	
    @Override
    public void onPause()
    {
        super.onPause();
        // Closes the progress, alert and login dialogs and the comment adapter's resources when
        // the activity leaves the foreground.
        if (progressDialog != null)
        {
        	progressDialog.dismiss();
        }
        
        if (commentAdapter != null)
        {
        	commentAdapter.close();
        }
        
        if (alertDialog != null)
        {
        	alertDialog.dismiss();
        }

        if (dialog != null)
        {
        	dialog.dismiss();
        }
    }
    
    /**
     * Downloads and decodes the image on a new thread, then sets it on the UI thread. A malformed
     * URL leaves newurl null, so the connect step throws into the catch and the view keeps its old
     * image.
     */
    final void loadCover(final String url, final ImageView imageView)
    {
    	new Thread(new Runnable()
        {
    		public void run()
    		{		    			
		        URL newurl = null;
		        try
		        {
		        	newurl = new URL(url);
				}
		        catch (MalformedURLException e1)
		        {
					e1.printStackTrace();
				}
				
		        try
		        {
			        HttpURLConnection conn = (HttpURLConnection)newurl.openConnection();
			        
			        conn.setDoInput(true);
			        conn.connect();
			        final Bitmap bmp = BitmapFactory.decodeStream(conn.getInputStream());
			        
					instance.runOnUiThread(new Runnable()
                	{
                		public void run() 
						{
					        imageView.setImageBitmap(bmp);
						}
            		});
		        }
		        catch (Exception e)
				{
		        	// Any failure while downloading or decoding is printed after a
		        	// garbage-collection request, and nothing is shown.
		        	System.gc();
		        	e.printStackTrace();
				}		        
    		}
        }).start();
    }

    /**
     * Works like loadCover, but wraps the bitmap in a drawable with alpha 80 of 255, so the
     * background is mostly transparent, and crops it to fill the view.
     */
    final void loadBackground(final String url, final ImageView imageView)
    {
    	new Thread(new Runnable()
        {
    		public void run()
    		{		    			
		        URL newurl = null;
		        try
		        {
		        	newurl = new URL(url);
				}
		        catch (MalformedURLException e1)
		        {
					e1.printStackTrace();
				}
				
		        try
		        {
			        HttpURLConnection conn = (HttpURLConnection)newurl.openConnection();
			        
			        conn.setDoInput(true);
			        conn.connect();
			        final Bitmap bmp = BitmapFactory.decodeStream(conn.getInputStream());
			        final Drawable img = new BitmapDrawable(getResources(), bmp);
			        img.setAlpha(80);
			        
					instance.runOnUiThread(new Runnable()
		        	{
		        		public void run()
						{
				            imageView.setScaleType(ScaleType.CENTER_CROP);
				            imageView.setImageDrawable(img);
						}
		    		});
		        }
		        catch (Exception e)
				{
		        	System.gc();
		        	e.printStackTrace();
				}		        

    		}
        }).start();
    }
    
    /**
     * Marks AppConfig.resumeFromPlayer before starting VideoPlayer. Types 3 and 4 are sent without
     * the IsAudio flag, and every other type with IsAudio true.
     */
    final void playVideo()
    {
    	AppConfig.resumeFromPlayer = true;
    	
		if ((recording.type == 3) || (recording.type == 4))
		{
			Intent myIntent = new Intent(instance, VideoPlayer.class);
			myIntent.putExtra("RecordingFile", recording.recordingFile);
			myIntent.putExtra("SongTitle", recording.title);
			myIntent.putExtra("Artist", recording.artist);
			myIntent.putExtra("UserName", recording.userName);
			myIntent.putExtra("ImgAvatar", recording.avatarUrl);
			instance.startActivityForResult(myIntent, 0);
		}
		else
		{
	    	Intent myIntent = new Intent(instance, VideoPlayer.class);
	    	myIntent.putExtra("RecordingFile", recording.recordingFile);
	        myIntent.putExtra("IsAudio", true);
			myIntent.putExtra("SongTitle", recording.title);
			myIntent.putExtra("Artist", recording.artist);
			myIntent.putExtra("UserName", recording.userName);
			myIntent.putExtra("ImgAvatar", recording.avatarUrl);
	        instance.startActivityForResult(myIntent, 0);
		}
    }

    /**
     * Builds exactly the same intents as playVideo for each recording type.
     */
    final void playAudio()
    {
    	AppConfig.resumeFromPlayer = true;
    	
		if ((recording.type == 3) || (recording.type == 4))
		{
			Intent myIntent = new Intent(instance, VideoPlayer.class);
			myIntent.putExtra("RecordingFile", recording.recordingFile);
			myIntent.putExtra("SongTitle", recording.title);
			myIntent.putExtra("Artist", recording.artist);
			myIntent.putExtra("UserName", recording.userName);
			myIntent.putExtra("ImgAvatar", recording.avatarUrl);
			instance.startActivityForResult(myIntent, 0);
		}
		else
		{
	    	Intent myIntent = new Intent(instance, VideoPlayer.class);
	    	myIntent.putExtra("RecordingFile", recording.recordingFile);
	        myIntent.putExtra("IsAudio", true);
			myIntent.putExtra("SongTitle", recording.title);
			myIntent.putExtra("Artist", recording.artist);
			myIntent.putExtra("UserName", recording.userName);
			myIntent.putExtra("ImgAvatar", recording.avatarUrl);
	        instance.startActivityForResult(myIntent, 0);
		}
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        // Only the first Back event counts, not auto-repeats. With the comment layer open it just
        // closes the layer and consumes the key. Otherwise it finishes and still passes the key to
        // the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) 
        {
            try
            {
				if (commentLayerOpen)
				{
					RelativeLayout commentlayout = (RelativeLayout)findViewById(R.id.commentlayout);
					commentlayout.setVisibility(View.GONE);
					commentLayerOpen = false;
					
					return true;
				}
				
            	finish();
            }
            catch (Exception e)
            {
            }
        }
	    
		return super.onKeyDown(keyCode, event);
	}  
	
	@Override
	public void onBackPressed()
	{
		try
		{
			// Same rule as the key handler: Back first closes an open comment layer, and a second
			// Back finishes. Any error finishes the activity.
			if (commentLayerOpen)
			{
				RelativeLayout commentlayout = (RelativeLayout)findViewById(R.id.commentlayout);
				commentlayout.setVisibility(View.GONE);
				commentLayerOpen = false;
			}
			else
			{
				finish();
			}
		}
		catch (Exception e)
		{
			finish();
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// The analytics session opened here is closed in onStop, and this activity becomes the ad
		// listener for that time.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAds.setAdListener(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		
		// The ad is removed from the container before the analytics session ends.
		FlurryAds.removeAd(this, adSpace, adContainer);
		
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		try
		{
			// Passes every result to the active Facebook session so its login flow can finish; a
			// missing session or any error here is ignored.
			Session session = Session.getActiveSession();
			session.onActivityResult(this, requestCode, resultCode, intent);
		}
		catch (Exception e) 
		{
		}
	}
	
	@Override
	public void spaceDidReceiveAd(String adSpace)
	{
		// Shows the ad in the container as soon as the fetch started in onCreate delivers one.
		FlurryAds.displayAd(this, adSpace, adContainer);
	}

	@Override
	public void spaceDidFailToReceiveAd(String adSpace)
	{
	}

	@Override
	public boolean shouldDisplayAd(String adSpace, FlurryAdType type)
	{
		// Every ad type offered for any space is accepted.
		return true;
	}

	@Override
	public void onAdClosed(String adSpace)
	{
	}

	@Override
	public void onAdOpened(String adSpace)
	{
	}

	@Override
	public void onApplicationExit(String adSpace)
	{
	}

	@Override
	public void onRenderFailed(String adSpace)
	{
	}

	@Override
	public void onVideoCompleted(String adSpace)
	{
	}

	@Override
	public void onRendered(String adSpace)
	{
	}

	@Override
	public void onAdClicked(String adSpace)
	{
	}
}
