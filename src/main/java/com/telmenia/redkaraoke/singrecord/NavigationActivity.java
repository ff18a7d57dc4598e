/*
 * Screen of buttons that each open another screen of the app, plus two that show overlay dialogs
 * and one with an empty handler. onCreate inflates navigation_activity, builds the side drawer
 * from the left_drawer view and attaches one listener per button. Nothing is kept between clicks
 * except the activity reference the listeners use as their Context. Every screen is started with
 * plain startActivity and no flags, so this screen stays on the back stack under each of them.
 */
package com.telmenia.redkaraoke.singrecord;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.messages.MessagesActivity;
import com.telmenia.redkaraoke.singrecord.messages.NewMessageActivity;
import com.telmenia.redkaraoke.ChangePerfilActivity;
import com.telmenia.redkaraoke.singrecord.profile.ListProfileActivity;
import com.telmenia.redkaraoke.singrecord.recordingStudio.karaokes.ListKaraokesFragment;
import com.telmenia.redkaraoke.singrecord.uiUtils.DrawerMenuBuilder;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.videoComments.CommentsActivity;

public class NavigationActivity extends Activity {
	
	
	
	/**
	 * Holds this activity so anonymous listeners, where this means the listener, can use it as the
	 * Context for Intents and Dialogs.
	 */
	private NavigationActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navigation_activity);
		this.activity = this;
		
		View btnsMenu = (View)findViewById(R.id.left_drawer);
		// DrawerMenuBuilder gets the drawer view and this activity; the built instance is not
		// stored here.
		new DrawerMenuBuilder(btnsMenu , this);
		
		Button btnLoading = (Button) findViewById(R.id.btnLoading);
		// The first five buttons use TouchClickListener and the rest plain OnClickListener. Each
		// of these five starts one screen and leaves this one open, so Back returns here.
		btnLoading.setOnTouchListener(new TouchClickListener() {
			  @Override
			  public void onTouch(View v) {
					// Pantalla de bienvenida
			 		Intent i = new Intent(activity, LoadingScreenActivity.class);
			 		startActivity(i);	
			  }
		});
		
		
		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnTouchListener(new TouchClickListener() {
			  @Override
			  public void onTouch(View v) {
			 		Intent i = new Intent(activity, LoginActivity.class);
			 		startActivity(i);	
			  }
		});

		
        Button btnLatest = (Button) findViewById(R.id.btnLatest);
    	btnLatest.setOnTouchListener(new TouchClickListener() {
    		@Override
    		public void onTouch(View v) {
    			// HomeActivity is started here without the task-clearing flags the login screens
    			// use, so this screen stays below it.
    			Intent i = new Intent(activity, HomeActivity.class);
    	    	startActivity(i);
    		}
    	});
		
    	
        Button btnLoginEmail= (Button) findViewById(R.id.btnLoginEmail);
        btnLoginEmail.setOnTouchListener(new TouchClickListener() {
    		
			@Override
			public void onTouch(View v) {
				Intent i = new Intent(activity, LoginEmailActivity.class);
    	    	startActivity(i);
    		}
    	});
    	
        Button btnLoginUser= (Button) findViewById(R.id.btnLoginUser);
        
        btnLoginUser.setOnTouchListener(new TouchClickListener() {
			
			@Override
			public void onTouch(View v) {
				Intent i = new Intent(activity, LoginUserPassActivity.class);
    	    	startActivity(i);
    		}
    	});
        
        Button btnMenu= (Button) findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, AboutUsActivity.class);
    	    	startActivity(i);
				
			}
        	
        });
        
        Button btnListKaraoke = (Button)findViewById(R.id.btnListKaraoke);
        btnListKaraoke.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, ListKaraokesFragment.class);
    	    	startActivity(i);
			}
		});
        
        Button btnSearch = (Button)findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
	 		    // A new Dialog is built on every click, with no title bar and a transparent window
	 		    // background so only the discard_overlay layout shows. Its discard button hides
	 		    // it.
	 		    final Dialog dialog = new Dialog(activity);
			    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    dialog.setContentView(R.layout.discard_overlay);
			    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			    // Looked up through the dialog, because the button lives in the dialog's layout,
			    // not the activity's.
			    TextView btnDiscard = (TextView) dialog.findViewById(R.id.btnDiscard);
			    btnDiscard.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.hide();
						
					}
				});
			    dialog.show();
				
			}
		});
        
        
        Button btnConfirm = (Button)findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds the confirm_rec_overlay dialog the same way, then sets a glyph on each of
				// five icons using FontManager typeface 0. The OK button hides the dialog.
				final Dialog dialog = new Dialog(activity);
			    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			    dialog.setContentView(R.layout.confirm_rec_overlay);
			    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			    //Iconos sobre la imagen
			    TextView btnCloud = (TextView) dialog.findViewById(R.id.icnCloud);
			    btnCloud.setTypeface(FontManager.getInstance().getTypeface(NavigationActivity.this, 0));
				btnCloud.setText("\uf1ee");
				TextView btnFacebook = (TextView) dialog.findViewById(R.id.icnFB);
				btnFacebook.setTypeface(FontManager.getInstance().getTypeface(NavigationActivity.this, 0));
				btnFacebook.setText("\uf259");
				TextView btnTwitter = (TextView) dialog.findViewById(R.id.icnTwitter);
				btnTwitter.setTypeface(FontManager.getInstance().getTypeface(NavigationActivity.this, 0));
				btnTwitter.setText("\uf44f");
				TextView btnEmail = (TextView) dialog.findViewById(R.id.icnEmail);
				btnEmail.setTypeface(FontManager.getInstance().getTypeface(NavigationActivity.this, 0));
				btnEmail.setText("\uf246");
				TextView btnGooglePlus = (TextView) dialog.findViewById(R.id.icnGP);
				btnGooglePlus.setTypeface(FontManager.getInstance().getTypeface(NavigationActivity.this, 0));
				btnGooglePlus.setText("\uf2bf");
				TextView btnOk = (TextView) dialog.findViewById(R.id.btnOK);
	 		    btnOk.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.hide();
						
					}
				});
			    dialog.show();
			}
		});
        
        
        Button btnMyProfile = (Button)findViewById(R.id.btnMyProfile);
        btnMyProfile.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, ChangePerfilActivity.class);
    	    	startActivity(i);
			}
		});
        
        Button btnMyProfileComments = (Button)findViewById(R.id.btnMyProfileComments);
        btnMyProfileComments.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This button and btnPublicProfile both open ListProfileActivity with no extras.
				Intent i = new Intent(activity, ListProfileActivity.class);
    	    	startActivity(i);
			}
		});
        
        
        Button btnMessages = (Button)findViewById(R.id.btnMessages);
        btnMessages.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, MessagesActivity.class);
    	    	startActivity(i);
			}
		});
        
        Button btnNewMessage = (Button)findViewById(R.id.btnNewMessage);
        btnNewMessage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, NewMessageActivity.class);
    	    	startActivity(i);
			}
		});
        
        Button btnPublicProfile = (Button)findViewById(R.id.btnPublicProfile);
        btnPublicProfile.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, ListProfileActivity.class);
    	    	startActivity(i);
				
			}
		});
        Button btnVideoComments = (Button)findViewById(R.id.btnVideoComments);
        btnVideoComments.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, CommentsActivity.class);
    	    	startActivity(i);
				
			}
		});
        
        Button btnLoginGoogle = (Button)findViewById(R.id.btnLoginGoogle);
        btnLoginGoogle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
			}
		});
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added; returning true only reports the options menu as created.
		return true;
	}	
	
}
