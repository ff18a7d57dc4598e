/*
 * Shows one duet recording fetched from the server and lets the user play it, join it as a singer,
 * follow its author, comment on it and share it. onCreate reads the recording id and list type
 * from the launching intent and loads the duet on a worker thread. It then fills the views on the
 * UI thread and wires every button, and most handlers later read the loaded DuetData in duetItem.
 * The static currentActivity lets worker threads, dialogs and callbacks reach this screen. Boolean
 * flags track which bottom panel is visible and whether the comment editor is open, which blocks
 * most buttons. A Flurry fullscreen ad is requested for users outside the VIP group and shown when
 * Flurry reports it ready.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.telmenia.api.DuetData;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.StringUtils;
import com.telmenia.helpers.DialogHelper;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Registers itself as the Flurry ad listener in onStart, so the FlurryAdListener methods at the
 * end of the class receive ad events for the "RK Video" space.
 */
public class FichaDuetoActivity extends Activity implements FlurryAdListener{

	/**
	 * Taken from the "iListType" extra and passed on unchanged to CommentAdapter when the comment
	 * list is first opened.
	 */
	int listType;
	/**
	 * Taken from the "recID" extra; identifies the duet that the load thread requests from
	 * ApiClient.
	 */
	String recordingId;
	/**
	 * Stays null until the load thread in onCreate assigns client.duet; the UI runnable, the share
	 * and join handlers and both play methods all dereference it.
	 */
	DuetData duetItem;
	CommentAdapter commentAdapter;
	/**
	 * Static and set in onCreate, so threads and callbacks that outlive a single call can post to
	 * the UI thread, show dialogs and start activities.
	 */
	public static Activity currentActivity;
	/**
	 * Flurry ad space name used consistently by fetchAd, isAdReady and removeAd, so all of them
	 * must keep the same value.
	 */
	String adSpaceName = "RK Video";
	/**
	 * Created in onCreate and handed to Flurry for fetching, displaying and removing the ad.
	 */
	FrameLayout adContainer ;
	ProgressDialog loadingDialog = null;
	/**
	 * This flag and sharePanelShown are never both true: each panel click sets its own flag and
	 * clears the other, and when both are false the settings layout is showing.
	 */
	boolean commentPanelShown = false;
	boolean sharePanelShown = false;
	Dialog dialog;
	AlertDialog alertDialog;
	public boolean isPlaying = false;
	boolean isDuet = false;
	/**
	 * True while the comment editor layout is visible; the panel, play, join and follow handlers
	 * do nothing then, and back closes the editor instead of the screen.
	 */
	boolean commentLayerOpen = false;
	/**
	 * Starts true, so the first tap on play goes to playAudio and every later tap goes to
	 * playVideo.
	 */
	boolean playVideoNext = true;
	
    /**
     * The order matters here: requestWindowFeature has to run before setContentView, and the views
     * must exist before findViewById is used to wire the listeners. Network loading starts on a
     * thread before any listener is attached.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adContainer = new FrameLayout(this);
		
		// On API levels above 9 the thread policy is replaced with one that permits everything, so
		// network calls made directly in click handlers on the UI thread are not rejected.
		if (android.os.Build.VERSION.SDK_INT > 9) {
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		      StrictMode.setThreadPolicy(policy);
		}

        // getExtras is not null-checked, so this activity must be launched with an intent that
        // carries extras.
        Bundle localBundle = getIntent().getExtras();
		listType = localBundle.getInt("iListType");
		
		// Below API level 9 the screen is forced to landscape; newer levels keep the orientation
		// from the manifest and device.
		if (android.os.Build.VERSION.SDK_INT < 9) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		DialogHelper.setup(this, true);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ficharecording);
        
        // Must be assigned before the thread below starts, because that thread posts its UI work
        // through currentActivity.
        FichaDuetoActivity.currentActivity = this;
        
        recordingId = getIntent().getExtras().getString("recID"); 
        
        // Cancelable is false, so this dialog stays up until the load thread or onPause dismisses
        // it.
        loadingDialog = ProgressDialog.show(this, "", getString(R.string.loading), true, false);
        
        // The duet is loaded off the UI thread; the views are filled afterwards through
        // runOnUiThread, because they may only be touched from the UI thread.
        Thread thread = new Thread(new Runnable()
		{
		   @Override
		   public void run()
		   {
			   ApiClient client = new ApiClient();
				
			   // A non-empty "localization" extra selects loadDuetLocalized; a null or empty one
			   // falls back to loadDuet. Both calls also pass the "Username" extra.
			   String localization = getIntent().getExtras().getString("localization");
				if(localization != null && localization.length() > 0){
					client.loadDuetLocalized(recordingId, getIntent().getExtras().getString("Username"), localization);
				} else {
					client.loadDuet(recordingId, getIntent().getExtras().getString("Username"));
				}
				
				// The loader methods return nothing here, so the result is read from the client's
				// duet field after the call.
				duetItem = client.duet;
			   
				// runOnUiThread called from this worker thread queues the runnable, so it runs
				// only after onCreate has returned on the UI thread.
				currentActivity.runOnUiThread(new Runnable() {
				      public void run() {
				    	  
						  TextView comment = (TextView) findViewById(R.id.lblComment);
						  comment.setText(StringUtils.unescapeHtml(duetItem.comment));
						  comment.setMovementMethod(new ScrollingMovementMethod());
						  
						  TextView date = (TextView) findViewById(R.id.lblDate);
						  date.setText(duetItem.date);
						 
						  TextView recordingName = (TextView) findViewById(R.id.lblKaraokeName);
						  recordingName.setText(duetItem.songTitle);
						  TextView karaokeName = (TextView) findViewById(R.id.lblKaraokeArtist);
						  karaokeName.setText(duetItem.artist);
						  TextView recordingArtist = (TextView) findViewById(R.id.lblRecordingArtist);
						  recordingArtist.setText(duetItem.userName);
						  TextView comments = (TextView) findViewById(R.id.numcomments);
						  comments.setText(String.valueOf(duetItem.numComments));

						  //Te quedan duetDays dias y desaparecera el duet alternante
						  TextView quedandias = (TextView) findViewById(R.id.lblquedandias);
						  // 0 is View.VISIBLE.
						  quedandias.setVisibility(0);
						  String s = getString(R.string.quedandias);
						  // The "{n}" placeholder in the quedandias string is replaced with
						  // duetItem.days, which is used as a string here.
						  s = s.replace("{n}", duetItem.days);
						  quedandias.setText(s);
						  
						  // Once loading finishes, like and its count end up INVISIBLE: this
						  // queued runnable runs after onCreate has already set like to GONE.
						  ImageView like = (ImageView) findViewById(R.id.like);
						  like.setVisibility(ImageView.INVISIBLE);
						  TextView likes = (TextView) findViewById(R.id.numlikes);
						  likes.setVisibility(ImageView.INVISIBLE);
						  
						  ImageView coverSong = (ImageView) findViewById(R.id.coversong);
						  ImageView imgBack = (ImageView) findViewById(R.id.imgback);
						  final ImageView imgAvatar = (ImageView) findViewById(R.id.imgavatar);
						  final ImageView imgAvatarPartner = (ImageView) findViewById(R.id.imgavatarpartner);
						  
						  loadImage(duetItem.coverUrl, coverSong);
						  // Recording types 3 and 4 use videoImageUrl for the background; every
						  // other type reuses the cover art. The same two values set IsVideoDueto
						  // when joining.
						  if(duetItem.recordingType == 3 || duetItem.recordingType == 4)
							  loadBlurredBackground(duetItem.videoImageUrl, imgBack);
						  else
							  loadBlurredBackground(duetItem.coverUrl, imgBack);

						  // The author's avatar goes into the partner slot and the user's own
						  // avatar view is hidden, so only the duet owner's picture is shown.
						  loadImage(duetItem.avatarUrl, imgAvatarPartner);
						  imgAvatar.setVisibility(ImageView.GONE);

						  imgAvatarPartner.setOnClickListener(new OnClickListener()
						    {
						      @Override
						      public void onClick(View v)
						      {
						        // Logged-in users open the author's profile through the "Username"
						        // extra; anyone else gets the login dialog, kept in the dialog
						        // field so onPause can dismiss it.
						        if (AppConfig.isLoggedIn){
						        	Intent myIntent = new Intent(v.getContext(), MyKaraokeActivity.class);
						        	myIntent.putExtra("Username", duetItem.userName);
						            startActivityForResult(myIntent, 0);
						        }
						        else 
						        	dialog = DialogHelper.showLoginDialog(currentActivity);
						      }
						    });
						  
				 }});

			   // Runs on the worker thread and may run before the queued UI runnable has filled
			   // the views.
			   if(loadingDialog != null)
				   loadingDialog.dismiss();
		   }
		});

		thread.start();
		
        // Both buttons are final because each one's listener resets the other's icon when its own
        // panel opens.
        final ImageView btnShowComments = (ImageView) findViewById(R.id.comment);
        final ImageView btnShowSharing = (ImageView) findViewById(R.id.share);
        btnShowComments.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

            	if(!commentLayerOpen){
		            if(!commentPanelShown){
		            	// The adapter is created once, on the first opening, and then reused;
		            	// commentAdapter stays null until then.
		            	if(commentAdapter == null){
							ListView listView = (ListView) findViewById(R.id.listcomments);
			                commentAdapter = new CommentAdapter(currentActivity, listType);
			                listView.setAdapter(commentAdapter); 
			    			
			                // The adapter is also registered as the list's scroll listener, so
			                // CommentAdapter must implement AbsListView.OnScrollListener or this
			                // cast throws.
			                listView.setOnScrollListener((AbsListView.OnScrollListener)listView.getAdapter());
		            	}
		            	findViewById(R.id.layoutComments).setVisibility(View.VISIBLE);
		    			findViewById(R.id.layoutSettings).setVisibility(View.GONE);
		    			findViewById(R.id.layoutSharing).setVisibility(View.GONE);
		    			
		    			btnShowComments.setImageResource(R.drawable.icon_comment_on);
		    			btnShowSharing.setImageResource(R.drawable.icon_share);

		    			commentPanelShown = true;
		    			sharePanelShown = false;
		            }
		            else{
		            	// Closing the comments panel shows settings again; sharing is already
		            	// hidden, since the comment flag being true means the share flag is false.
		            	findViewById(R.id.layoutComments).setVisibility(View.GONE);
		    			findViewById(R.id.layoutSettings).setVisibility(View.VISIBLE);

		    			btnShowComments.setImageResource(R.drawable.icon_comment);
		    			commentPanelShown = false;
		            }
            	}
            }   
        });
        
        btnShowSharing.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	
            	if(!commentLayerOpen){
		            // Opening sharing hides comments and settings and resets the comment icon. A
		            // second tap hides sharing and returns to settings.
		            if(!sharePanelShown){
		            	findViewById(R.id.layoutSharing).setVisibility(View.VISIBLE);
		    			findViewById(R.id.layoutComments).setVisibility(View.GONE);
		    			findViewById(R.id.layoutSettings).setVisibility(View.GONE);
		    			
		    			btnShowComments.setImageResource(R.drawable.icon_comment);
		    			btnShowSharing.setImageResource(R.drawable.icon_share_on);

		    			sharePanelShown = true;
		    			commentPanelShown = false;
		            }
		            else{
		            	findViewById(R.id.layoutSharing).setVisibility(View.GONE);
		    			findViewById(R.id.layoutComments).setVisibility(View.GONE);
		    			findViewById(R.id.layoutSettings).setVisibility(View.VISIBLE);
		    			
		    			btnShowSharing.setImageResource(R.drawable.icon_share);

		    			commentPanelShown = false;
		    			sharePanelShown = false;
		            }
            	}
            }
        });

        View btnPlay = findViewById(R.id.reprorecord);
        btnPlay.setOnClickListener(new View.OnClickListener()
	    {
        	public void onClick(View v)
	        {
        		// Play does anything only while the comment editor is closed; both operands test
        		// the same flag.
        		if(!commentLayerOpen || !commentLayerOpen){
	        		// Example: the first tap calls playAudio and clears the flag, and a second tap
	        		// calls playVideo, as do all taps after that.
	        		if(playVideoNext){
	        			playAudio();
	        			playVideoNext = false;
	        		}
	        		else{
	        			playVideo();
	        		}
        		}
	        }
	    });
        
        // The sing button is restyled and relabelled at runtime here to serve as the
        // join-this-duet action.
        Button btnUnir = (Button) findViewById(R.id.butsing);
        btnUnir.setBackgroundResource(R.drawable.topduo);
		btnUnir.setText(getString(R.string.unirsedueto));
		btnUnir.setOnClickListener(new View.OnClickListener()
		{
		  public void onClick(View v)
		  {
			  if(!commentLayerOpen){
				  if (!AppConfig.isLoggedIn){
					  dialog = DialogHelper.showLoginDialog(currentActivity);
				  }
				  else{
					  // A VIP status of 0 shows the needvipduet alert; any other value opens
					  // KaraokePlayer in duet mode. The status request runs synchronously on the
					  // UI thread.
					  if(new ApiClient().getVipStatus() == 0){
						  alertDialog = DialogHelper.showAlert(currentActivity, R.string.needvipduet);
					  }
					  else{
						  
							Intent myIntent  = new Intent(v.getContext(), KaraokePlayer.class);
							myIntent.putExtra("KaraokeID",duetItem.karaokeId);
							myIntent.putExtra("KaraokeTitle",duetItem.songTitle);
							myIntent.putExtra("KaraokeArtist", duetItem.artist);
							myIntent.putExtra("UserName", duetItem.userName);
							myIntent.putExtra("IsDueto", true);
							myIntent.putExtra("IdDueto", duetItem.duetId);
							myIntent.putExtra("RegFilename", duetItem.recordingFile);
							myIntent.putExtra("DuetDays", duetItem.days);
							myIntent.putExtra("ImgAvatar", duetItem.avatarUrl);
							
							// Types 3 and 4 start the karaoke player with IsVideoDueto true; all
							// other types start it with false.
							if(duetItem.recordingType == 3 || duetItem.recordingType == 4)
			 	            	myIntent.putExtra("IsVideoDueto",true);
			 	            else
			 	            	myIntent.putExtra("IsVideoDueto",false);
							
							currentActivity.startActivityForResult(myIntent, 0);
					  }
				  }
			  }
		  }
		});
		
		// Initial panel state: settings visible and comments and sharing hidden, which matches
		// both panel flags starting false.
		findViewById(R.id.layoutComments).setVisibility(View.GONE);
		findViewById(R.id.layoutSettings).setVisibility(View.VISIBLE);
		findViewById(R.id.layoutSharing).setVisibility(View.GONE);
		
		//Ocultar el Like
		ImageView iLike = (ImageView) findViewById(R.id.like);
		// 8 is View.GONE.
		iLike.setVisibility(8);
		
		/* Aqui comienzan los tratamientos de las imagenes */
		ImageView imgFollow = (ImageView) findViewById(R.id.imgfollow);
		// While logged in, adds the duet author to the user's favourite artists on a worker thread
		// and reports the outcome in an alert; otherwise it shows the login dialog.
		imgFollow.setOnClickListener(new OnClickListener()
	    {
	      @Override
	      public void onClick(View v)
	      {
	    	  if(!commentLayerOpen){
		        if (AppConfig.isLoggedIn)
		        {
		          // This local dialog hides the loadingDialog field, so onPause's dismissal does
		          // not reach it; only the worker thread below dismisses it.
		          final ProgressDialog loadingDialog = ProgressDialog.show(currentActivity, "", currentActivity.getString(R.string.loading), true, false);

		          Thread thread = new Thread(new Runnable()
		          {
		             @Override
		             public void run()
		             {
		               final int result = new ApiClient().addFavoriteArtist(AppConfig.userName, duetItem.userId);

		               currentActivity.runOnUiThread(new Runnable() {
		                     public void run() {

		                    	 // Result 0 means it could not be added, 1 means added and 2 means
		                    	 // already a favourite; any other value shows no alert.
		                    	 switch(result){
		                    	 case 0:
									  alertDialog = DialogHelper.showAlert(currentActivity, R.string.addingartist, R.string.favoriteartistcannotbeadded);
		                    		 break;
		                    	 case 1:
		             	           	alertDialog = DialogHelper.showAlert(currentActivity, R.string.addingartist, R.string.favoriteartistadded);
		                    		 break;
		                    	 case 2:
		             	           	alertDialog = DialogHelper.showAlert(currentActivity, R.string.addingartist, R.string.favoriteartistalreadyinfavorites);
		                    		 break;
		                    	 }
		                  }});

		               loadingDialog.dismiss();
		             }
		          });

		          thread.start();
		        }
		        else
		        {
		        	dialog = DialogHelper.showLoginDialog(currentActivity);
		        }
	    	  }
	      }
	    });
		
		//Compartir en Facebook el enlace de la grabacion
		findViewById(R.id.sharefb).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Like the other share buttons, this one does nothing while
				// AppConfig.loginRequired is true.
				if(!AppConfig.loginRequired){
			    	// Final because the Facebook session callback reads it after this click
			    	// handler has returned.
			    	final Bundle postParams = new Bundle();
	
			    	 String link = duetItem.shareUrl;
				     String names = duetItem.shareName;
				     String descript = duetItem.shareDescription; 	
			       	 String image = duetItem.sharePicture;
			       	 String source = duetItem.shareSource;
			       	 
			    	postParams.putString("link", link);
					postParams.putString("picture", image);
					postParams.putString("name", names);
			    	postParams.putString("description", descript);	
					postParams.putString("source", source);			
				
				    boolean showDialog = true;
				    // With showDialog true, the Facebook SDK may show its login UI; the callback
				    // can fire more than once as the session changes state, and the feed dialog is
				    // built only when the session is open.
				    Session.openActiveSession(currentActivity, showDialog, new Session.StatusCallback() {
				        // callback when session changes state
				        @Override
				        public void call(Session session, SessionState state, Exception exception) {
				            if (session.isOpened()) {
				            	WebDialog feedDialog = (
				                    	new WebDialog.FeedDialogBuilder(FichaDuetoActivity.currentActivity,
				                    			Session.getActiveSession(),
				                                postParams))
				                    	.setOnCompleteListener(new WebDialog.OnCompleteListener() {

				                        @Override
				                        public void onComplete(Bundle values,
				                            FacebookException error) {
				                            // The thank-you alert appears only when there is no
				                            // error and a post_id is returned; in every other case
				                            // the dialog closes silently.
				                            if (error == null) {
				                                // Thank the user once the story has been posted
				                                final String postId = values.getString("post_id");
				                                if (postId != null) {
				                                	alertDialog = DialogHelper.showAlert(currentActivity, R.string.facebook, R.string.fbthankyou);
				                                }
				                            }
				                        }

				                    })
				                    .build();
				            	feedDialog.show();
				            }
				        }
				    });
				}
			}
		});
		
		findViewById(R.id.shareplus).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				if(!AppConfig.loginRequired){
					try {	
					    // The message template is chosen by isDuet, which is never set to true in
					    // the code shown here, so the non-duet template is used.
					    String textPlus =  getString(R.string.sharetwmessage);
						if(isDuet) textPlus = getString(R.string.sharetwmessageduet);

						textPlus = textPlus.replace("#title#", duetItem.songTitle);
						textPlus = textPlus.replace("#user#", duetItem.userName);
						textPlus = textPlus.replace("#url#", duetItem.shareUrl);

				    	// The content URL is fixed and does not depend on the duet; the duet link
				    	// reaches the post only through the "#url#" text.
				    	Intent shareIntent = new PlusShare.Builder(currentActivity)
			        	.setType("text/plain")
			        	.setText(textPlus)
			        	.setContentUrl(Uri.parse("https://developers.google.com/+/"))
			        	.getIntent();

				    	// Any exception while building or starting the share intent is swallowed,
				    	// so a failed share has no visible effect.
				    	startActivityForResult(shareIntent, 0);
			    	} catch (Exception e) { }
				}
			}
		});
 
		findViewById(R.id.sharetwi).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(!AppConfig.loginRequired){
					
					Intent myIntent = new Intent(v.getContext(), TwitterPost.class);
	
					String text =  getString(R.string.sharetwmessage);
					if(isDuet) text = getString(R.string.sharetwmessageduet);
	
					// As with the Google+ text, these values are inserted literally by replace.
					text = text.replace("#title#", duetItem.songTitle);
					text = text.replace("#user#", duetItem.userName);
					text = text.replace("#url#", duetItem.shareUrl);
	
					// Example: a 150-character text gives 150 - 140 + 3 = 13 characters to cut. A
					// 20-character title keeps its first 7 and gains "...", making it 10
					// characters, so if the title appears once the text shrinks to 140.
					if(text.length() > 140){
	    				int caracteresExcedidos = text.length() - 140 + 3;
	    				
						// The title is cut only when it is longer than the excess. Otherwise the
						// text goes to TwitterPost unshortened, still over 140 characters.
						if(duetItem.songTitle.length() > caracteresExcedidos){
							String newTitle = duetItem.songTitle.substring(0, duetItem.songTitle.length() - caracteresExcedidos);
							newTitle = newTitle + "...";
							
							// The text is rebuilt from the template chosen above, duet or not.
							text = getString(isDuet ? R.string.sharetwmessageduet : R.string.sharetwmessage);
							text = text.replace("#title#", newTitle);
							text = text.replace("#user#", duetItem.userName);
							text = text.replace("#url#", duetItem.shareUrl);
						}
					}
					
					// TwitterPost receives the final text in the "twit_txt" extra.
					myIntent.putExtra("twit_txt", text);		 
		            startActivityForResult(myIntent, 0);
				}
			}
		});
		
	    findViewById(R.id.sharemail).setOnClickListener(new OnClickListener() {
	        
	        public void onClick(View v) { 
	        	if(!AppConfig.loginRequired){
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
	    		    emailIntent.setType("text/plain");
	    		    
	    		    // Both subject and body come from templates with "#...#" placeholders that are
	    		    // replaced literally; the body also fills in "#artist#".
	    		    String subject = getString(R.string.shareemsubject);
	    		    if(isDuet) subject = getString(R.string.shareemsubjectduet);
	    		    subject = subject.replace("#title#", duetItem.songTitle);
	    		    subject = subject.replace("#user#", duetItem.userName);
	    		    
	    		    String text =  getString(R.string.shareemmessage);
	    		    if(isDuet) text = getString(R.string.shareemmessageduet);
	    		    text = text.replace("#title#", duetItem.songTitle);
	    		    text = text.replace("#artist#", duetItem.artist);
	    		    text = text.replace("#url#", duetItem.shareUrl);
	    		    text = text.replace("#user#", duetItem.userName);
	    		    
	    		    emailIntent.putExtra(Intent.EXTRA_TEXT, text);
	    		    emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	    		    
	    		    // Prefer the Gmail app when it is installed
	    		    final PackageManager pm = getPackageManager();
	    		    // Lists every activity that can handle this ACTION_SEND intent.
	    		    final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
	    		    ResolveInfo best = null;
	    		    // A package ending in ".gm" or a class name containing "gmail" counts as a
	    		    // match. If several match, the last one in the list wins.
	    		    for (final ResolveInfo info : matches)
	    		        if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail")) best = info;
	    		    // With no match the intent stays implicit, so Android resolves the handler or
	    		    // asks the user.
	    		    if (best != null) emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
	    	        
	    	        startActivity(emailIntent);
	        	}
	        }
	    });
		
		/*Responder al comentario*/
	    View butComment = findViewById(R.id.butcomment);
		butComment.setOnClickListener(new OnClickListener()
	    {
	      public void onClick(View v)
	      {
	    	  // Opening the comment editor sets commentLayerOpen, which freezes the panel, play,
	    	  // join and follow handlers until it closes again.
	    	  if (AppConfig.isLoggedIn)
		        {
	    		  RelativeLayout commentEditor = (RelativeLayout) currentActivity.findViewById(R.id.commentlayout);
		          commentEditor.setVisibility(View.VISIBLE);
		          commentLayerOpen = true;
		          TextView textView = (TextView) findViewById(R.id.textView2);
		          textView.setVisibility(View.INVISIBLE);
		        }
		        else{
		        	dialog = DialogHelper.showLoginDialog(currentActivity);
		        }
	      }
	    });
		
		// Closes this screen directly, with no check of the editor state.
		ImageButton btnClose = (ImageButton) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener()
	    {
	      public void onClick(View v)
	      {
	    	  finish();
	      }
	    });
	    
	    // Sends the typed comment to the server and, on success, closes the editor and reloads the
	    // comment list.
	    ImageButton btnCommentBut = (ImageButton) findViewById(R.id.btnComment);
	    btnCommentBut.setOnClickListener(new OnClickListener()
	    {
	      public void onClick(View v)
	      {
	        EditText editText = (EditText) findViewById(R.id.txtComment);
	        // An empty field only shows an alert; nothing is sent and the editor stays open.
	        if (editText.getText().length() == 0)
	        {
	          alertDialog = DialogHelper.showAlert(currentActivity, R.string.commentsnotcolon, R.string.nochangestosend);
	        }
	        else
	        {
	        	boolean result = true;

	          if (editText.getText().length() > 0)
	          {
	        	  String value = "";
	        	  try {
	        		  // The text is URL-encoded as UTF-8 before posting. If the encoding is
	        		  // unsupported, an alert is shown and the handler returns without posting.
	        		  value = URLEncoder.encode(editText.getText().toString(), "UTF-8");
	        	  } catch (UnsupportedEncodingException e) {
						DialogHelper.showAlert(FichaDuetoActivity.this, R.string.commentsnotcolon, R.string.wrongcharacters);
						return;
	        	  }

	            ApiClient client = new ApiClient();
	            // The comment is attached to the duet author's userId and the duetId, and the
	            // request runs synchronously on the UI thread.
	            int status = client.postComment(duetItem.userId, duetItem.duetId, value);

	            // Only status 0 is treated as failure; every other status counts as success.
	            switch (status)
	            {
	              case 0:
					  DialogHelper.showAlert(FichaDuetoActivity.this, R.string.commentsnotcolon, R.string.errorsubmittingcomment);
	                result = false;
	                break;
	            }
	          }

	          // On success, the editor stays visible until OK is pressed; the OK handler hides it,
	          // clears commentLayerOpen and resets the adapter so the list reloads.
	          if (result)
	          {
	            AlertDialog dialog = new AlertDialog.Builder(FichaDuetoActivity.this).create();
	            dialog.setTitle(getString(R.string.commentsnotcolon));
	            dialog.setMessage(getString(R.string.feedbackthankyou));
	            dialog.setIcon(R.drawable.icon);

	            dialog.setButton("OK", new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int which) {
	            	  RelativeLayout commentEditor = (RelativeLayout) currentActivity.findViewById(R.id.commentlayout);
			          commentEditor.setVisibility(View.GONE);
			          commentLayerOpen = false;
		        	  commentAdapter.reset();
	              }
	            });

	            dialog.show();
	          }

	        }
	      }
	    });
	    
   	 	// An ad is fetched only for users outside the "VIP" group and only when none is already
   	 	// ready for this space; Flurry later calls spaceDidReceiveAd.
   	 	if(!AppConfig.userGroup.equalsIgnoreCase("VIP") && !FlurryAds.isAdReady(adSpaceName))
	        FlurryAds.fetchAd(currentActivity, adSpaceName, adContainer, FlurryAdSize.FULLSCREEN);
   	}

	public void onResume() {
	    super.onResume();
	    
	}
	
	public void onDestroy() {
		super.onDestroy();		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Dismisses whatever dialogs are still open and closes the comment adapter when leaving
		// the screen.
		if(loadingDialog != null)
			loadingDialog.dismiss();
		if(commentAdapter != null)
			commentAdapter.close();
		if(alertDialog != null)
			alertDialog.dismiss();
		if(dialog != null)
			dialog.dismiss();
	}
	
	/**
	 * Downloads an image on its own thread and sets it on imageView from the UI thread. Each call
	 * opens a new connection and nothing is cached.
	 */
	final void loadImage(final String imageUrl, final ImageView imageView){
		 Thread thread = new Thread(new Runnable(){
			   @Override
			   public void run(){
				   
				   URL imageURL = null;
				  
				   // A malformed URL is only logged and leaves imageURL null, so the
				   // openConnection below throws and the catch block handles it; the view keeps
				   // its current image.
				   try {
					imageURL = new URL(imageUrl);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				 try{
					 HttpURLConnection connection = (HttpURLConnection) imageURL.openConnection();
					 connection.setDoInput(true);
					 connection.connect();
					 InputStream input = connection.getInputStream();
	
					 // decodeStream returns null for data it cannot decode, and the view is then
					 // given a null bitmap.
					 final Bitmap myBitmap = BitmapFactory.decodeStream(input);
					 
					 currentActivity.runOnUiThread(new Runnable() {
					      public void run() {
					    	  imageView.setImageBitmap(myBitmap);
					      }
					 });
					 
				 }catch(Exception e){
					 // Any failure in connecting, reading or decoding is logged after a gc
					 // request, and the view is left unchanged.
					 System.gc();
					 e.printStackTrace();
				 }
			   }
			});
   	
    	thread.start();
	}
	
	/**
	 * Works like loadImage, except the image is shown translucent and center-cropped as a
	 * backdrop; no blur is applied in this method.
	 */
	final void loadBlurredBackground(final String imageUrl, final ImageView imageView){
		 Thread thread = new Thread(new Runnable(){
			   @Override
			   public void run(){
				   
				   URL imageURL = null;
				  
				   try {
					imageURL = new URL(imageUrl);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				 try{
					 HttpURLConnection connection = (HttpURLConnection) imageURL.openConnection();
					 connection.setDoInput(true);
					 connection.connect();
					 InputStream input = connection.getInputStream();
	
					 final Bitmap myBitmap = BitmapFactory.decodeStream(input);
					 // Wraps the bitmap with the activity's resources so the drawable can have its
					 // own alpha.
					 final BitmapDrawable myDrawable = new BitmapDrawable(getResources(),myBitmap);
					 // Alpha 80 on the 0 to 255 scale makes the backdrop about 31% opaque.
					 myDrawable.setAlpha(80);
					 
					 currentActivity.runOnUiThread(new Runnable() {
					      public void run() {
							  imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					    	  imageView.setImageDrawable(myDrawable);
					      }
					 });
					 
				 }catch(Exception e){
					 System.gc();
					 e.printStackTrace();
				 }
			   }
			});
    	
    	thread.start();
	}
	
	/**
	 * Sets AppConfig.playerStarted and opens VideoPlayer for the duet. Types 3 and 4 also get a
	 * "URLSong" extra; all other extras match in both branches.
	 */
	final void playVideo(){
		AppConfig.playerStarted = true;
		
        if(duetItem.recordingType == 3 || duetItem.recordingType == 4){
			Intent myIntent  = new Intent(currentActivity, VideoPlayer.class);
			myIntent.putExtra("RecordingFile", duetItem.recordingFile);
		    myIntent.putExtra("URLSong", duetItem.recordingFile);
		    myIntent.putExtra("SongTitle", duetItem.songTitle);
		    myIntent.putExtra("Artist", duetItem.artist);
		    myIntent.putExtra("UserName", duetItem.userName);
			myIntent.putExtra("Days", duetItem.days);
		    myIntent.putExtra("IdKaraoke", duetItem.karaokeId);
			myIntent.putExtra("DuetFileName", duetItem.recordingFile);
			myIntent.putExtra("ImgAvatar", duetItem.avatarUrl);
			myIntent.putExtra("IdDueto", duetItem.duetId);
			currentActivity.startActivityForResult(myIntent, 0);
		}
		else{
			Intent myIntent  = new Intent(currentActivity, VideoPlayer.class);
			myIntent.putExtra("RecordingFile", duetItem.recordingFile);
	        myIntent.putExtra("SongTitle", duetItem.songTitle);
	        myIntent.putExtra("Artist", duetItem.artist);
	        myIntent.putExtra("UserName", duetItem.userName);
			myIntent.putExtra("Days", duetItem.days);
	        myIntent.putExtra("IdKaraoke", duetItem.karaokeId);
			myIntent.putExtra("DuetFileName", duetItem.recordingFile);
			myIntent.putExtra("ImgAvatar", duetItem.avatarUrl);
			myIntent.putExtra("IdDueto", duetItem.duetId);
			currentActivity.startActivityForResult(myIntent, 0);
		}
	}
	
	/**
	 * Same as playVideo, except non-video types also get "IsAudio" set to true. For types 3 and 4
	 * the intent is identical to playVideo's.
	 */
	final void playAudio(){
		AppConfig.playerStarted = true;
		
        if(duetItem.recordingType == 3 || duetItem.recordingType == 4){
			Intent myIntent  = new Intent(currentActivity, VideoPlayer.class);
			myIntent.putExtra("RecordingFile", duetItem.recordingFile);
		    myIntent.putExtra("URLSong", duetItem.recordingFile);
		    myIntent.putExtra("SongTitle", duetItem.songTitle);
		    myIntent.putExtra("Artist", duetItem.artist);
		    myIntent.putExtra("UserName", duetItem.userName);
			myIntent.putExtra("Days", duetItem.days);
		    myIntent.putExtra("IdKaraoke", duetItem.karaokeId);
			myIntent.putExtra("DuetFileName", duetItem.recordingFile);
			myIntent.putExtra("ImgAvatar", duetItem.avatarUrl);
			myIntent.putExtra("IdDueto", duetItem.duetId);
			currentActivity.startActivityForResult(myIntent, 0);
		}
		else{
			Intent myIntent  = new Intent(currentActivity, VideoPlayer.class);
            myIntent.putExtra("IsAudio", true);
			myIntent.putExtra("RecordingFile", duetItem.recordingFile);
	        myIntent.putExtra("SongTitle", duetItem.songTitle);
	        myIntent.putExtra("Artist", duetItem.artist);
	        myIntent.putExtra("UserName", duetItem.userName);
			myIntent.putExtra("Days", duetItem.days);
	        myIntent.putExtra("IdKaraoke", duetItem.karaokeId);
			myIntent.putExtra("DuetFileName", duetItem.recordingFile);
			myIntent.putExtra("ImgAvatar", duetItem.avatarUrl);
			myIntent.putExtra("IdDueto", duetItem.duetId);
			currentActivity.startActivityForResult(myIntent, 0);
		}
		
	}
		
    public boolean onKeyDown(int keyCode, KeyEvent event) {    
	    if ((keyCode == KeyEvent.KEYCODE_BACK)
	        && (event.getRepeatCount() == 0)) {
	        	try{
	        		// A first back press, not a key repeat, closes an open comment editor and
	        		// consumes the key; with the editor closed it calls finish and still passes
	        		// the key to super.
	        		if(commentLayerOpen){
						RelativeLayout commentEditor = (RelativeLayout) currentActivity.findViewById(R.id.commentlayout);
						commentEditor.setVisibility(8);
				        commentLayerOpen = false;
				        return true;
	        		}
	        		else
	        			finish();
			    } catch (Exception e) {
			    	
			    }
	    }
	    // Repeated back events and all other keys go straight to the default handling.
	    return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Does the same as the back branch of onKeyDown: it closes the editor if open and otherwise
     * finishes. Any exception also finishes the screen.
     */
    @Override
    public void onBackPressed() {
	        	try{
	        		if(commentLayerOpen){
						RelativeLayout commentEditor = (RelativeLayout) currentActivity.findViewById(R.id.commentlayout);
						commentEditor.setVisibility(8);
				        commentLayerOpen = false;
	        		}
	        		    else
	        		        finish();
			    } catch (Exception e) {
			    	finish();
			    }
    }

         
    /**
     * Starts the Flurry analytics session and makes this activity the ad listener each time the
     * screen becomes visible, pairing with onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();  
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        FlurryAds.setAdListener(this);
    }
    
    
    /**
     * Removes the ad from adContainer and ends the Flurry session that onStart began.
     */
    public void onStop() {
    	super.onStop();
    	FlurryAds.removeAd(this, adSpaceName, adContainer);
        FlurryAgent.onEndSession(this);
    }
    
	/**
	 * Returns true for every space and type, so Flurry may always show the ad.
	 */
	@Override
	public boolean shouldDisplayAd(String adSpace, FlurryAdType type) {
		return true;
	}

	/**
	 * Shows a fetched ad in adContainer as soon as Flurry delivers it.
	 */
	@Override
	public void spaceDidReceiveAd(String adSpace) {
        FlurryAds.displayAd(this, adSpace, adContainer);
	}

	/**
	 * A failed fetch is ignored; nothing is retried here.
	 */
	@Override
	public void spaceDidFailToReceiveAd(String adSpace) {
		
	}

	@Override
	public void onRendered(String adSpace) {}

	@Override
	public void onRenderFailed(String adSpace) {}

	@Override
	public void onAdClicked(String adSpace) {}

	@Override
	public void onAdClosed(String adSpace) {}

	@Override
	public void onAdOpened(String adSpace) {}

	@Override
	public void onApplicationExit(String adSpace) {}

	@Override
	public void onVideoCompleted(String adSpace) {}
	
    /**
     * Results from every activity started here, including the login and share flows, are passed to
     * the active Facebook session so a login started by the share button can finish.
     */
    @Override
    protected void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
        
        // Any exception from the session call, including when there is no active session, is
        // ignored.
        try {
        	 Session.getActiveSession().onActivityResult(this, i, j, intent);
	    } catch (Exception e) { }
    }
}
