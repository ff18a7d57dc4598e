/*
 * Sign-in screen for username and password that also offers Google, Instagram and Facebook
 * sign-in. onCreate sets icon fonts and glyphs, styles the two fields and wires the touch
 * listeners. The sign-in listener checks the fields locally, then calls UserSession.login; on
 * success it clears the task and opens HomeActivity. One progressDialog field is shared by the
 * sign-in flow and onPause. onActivityResult sends request code 2 to GoogleSignInHelper and
 * relaunches the screen for request code 25678.
 */
package com.telmenia.redkaraoke.singrecord;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.analytics.AnalyticsDispatcher;
import com.telmenia.redkaraoke.singrecord.analytics.LoginEvent2;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.networks.GoogleSignInHelper;
import com.telmenia.redkaraoke.singrecord.networks.InstagramLogin;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.util.UserSession;

import io.fabric.sdk.android.Fabric;

public class LoginUserPassActivity extends AppCompatActivity  {
	 
	 /**
	  * Shown while a sign-in is being checked. Every exit of that flow, and onPause, dismiss it,
	  * each skipping the dismiss when it is null or the screen is finishing.
	  */
	 private ProgressDialog progressDialog;
	  
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  // Starts Crashlytics reporting through Fabric before the layout is set.
		  Fabric.with(this, new Crashlytics());
		  setContentView(R.layout.login_user_pass);
		  
		  // Google
		  TextView tvGoogle = (TextView)findViewById(R.id.tvButtonGoogle);
		  tvGoogle.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
		  tvGoogle.setText("\uf2b8");

		  // Facebook
		  TextView tvFacebook = (TextView)findViewById(R.id.tvButtonFacebook);
		  tvFacebook.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
		  tvFacebook.setText("\uf20d");
		  
		  // Instagram
		  TextView tvInstagram = (TextView)findViewById(R.id.tvButtonInstragram);
		  tvInstagram.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
		  tvInstagram.setText("\uf2fe");		  
	   
		  LinearLayout btnGoogle = (LinearLayout)findViewById(R.id.btnGoogle);
		  btnGoogle.setOnTouchListener(new TouchClickListener() {
			  @Override
			  public void onTouch(View v) {
				  // The Google result is expected back in onActivityResult under request code 2,
				  // which forwards it to the helper.
				  GoogleSignInHelper.start(LoginUserPassActivity.this);
			  }
		  });
		  
		  LinearLayout btnInstagram = (LinearLayout)findViewById(R.id.btnInstragram);
		  btnInstagram.setOnTouchListener(new TouchClickListener() {
			  @Override
			  public void onTouch(View v) {
				  InstagramLogin.start(LoginUserPassActivity.this);
			  }
		  });
	
		  // Username
		  TextView icUsername = (TextView)findViewById(R.id.icUsername);
		  icUsername.setTypeface(FontManager.getInstance().getTypeface(this, 0));
		  icUsername.setText("\uf101");
		  
		  // Password
		  TextView icPassword = (TextView)findViewById(R.id.icPassword);
		  icPassword.setTypeface(FontManager.getInstance().getTypeface(this, 0));
		  icPassword.setText("\uf30e");
		  
		  
		 LinearLayout btnSignIn = (LinearLayout)findViewById(R.id.btnSignIn);
		 FontManager.getInstance().getTypeface(this, 2);
		 
		 EditText username = (EditText)findViewById(R.id.username_value);
		 username.setTypeface(FontManager.getInstance().getTypeface(this, 3));
		 username.setSingleLine(true);
		 // Makes the keyboard's action key move focus on to the next field instead of submitting.
		 username.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		 username.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		 
		 EditText password = (EditText)findViewById(R.id.password_value);
		 password.setTypeface(FontManager.getInstance().getTypeface(this, 3));


		 btnSignIn.setOnTouchListener(new TouchClickListener() {
			  @Override
			  public void onTouch(final View v) {
				  // The username is trimmed and has every inner space removed, so " jo hn " is
				  // sent as "john". The password is only trimmed and keeps its inner spaces.
				  final String userName  = ((EditText)findViewById(R.id.username_value)).getText().toString().trim().replace(" ", "");
				  final String passw = ((EditText)findViewById(R.id.password_value)).getText().toString().trim();
					// The dialog is shown before validation so that each branch below can dismiss
					// it. It is not shown when the screen is already finishing.
					if (!LoginUserPassActivity.this.isFinishing()) {
		    			progressDialog = ProgressDialog.show(LoginUserPassActivity.this, "", v.getContext().getString(R.string.loading), true, false);
		    	    	progressDialog.show();
		    		}

				  try {
					// Empty fields are rejected without a network call. Both cases show the same
					// user_black message and differ only in the reason logged, UserName or
					// Password.
					if(userName.length()==0) {
						RecordDialogs.showAlertOk(v.getContext(), getString(R.string.checkerrors), getString(R.string.user_black));

						AnalyticsDispatcher.dispatch(new LoginEvent2("Email", false, "UserName"));

						if (progressDialog!=null && !LoginUserPassActivity.this.isFinishing()) progressDialog.dismiss();
					}
					else if(passw.length()==0) {
						RecordDialogs.showAlertOk(v.getContext(), getString(R.string.checkerrors), getString(R.string.user_black));
						
						AnalyticsDispatcher.dispatch(new LoginEvent2("Email", false, "Password"));

						if (progressDialog!=null && !LoginUserPassActivity.this.isFinishing()) progressDialog.dismiss();
					}
					else {
						UserSession.getInstance().login(LoginUserPassActivity.this, userName, passw, new UserSession.ResultCallback() {
							@Override
							public void onResult(boolean result) {
								// Success clears the task so HomeActivity becomes the only screen.
								// Failure keeps this screen open, shows an error and logs reason
								// Server.
								if (result) {
						  		  Intent i = new Intent(LoginUserPassActivity.this, HomeActivity.class);
					        	  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							      AnalyticsDispatcher.dispatch(new LoginEvent2("Email", true, "None"));
						          startActivity(i);
						          finish();
								}
								else {
									RecordDialogs.showAlertOk(v.getContext(), getString(R.string.checkerrors), getString(R.string.user_incorrect));

									AnalyticsDispatcher.dispatch(new LoginEvent2("Email", false, "Server"));
								}
								// Runs for both outcomes, after the alert has been shown or the
								// new activity started.
								if (progressDialog!=null && !LoginUserPassActivity.this.isFinishing()) progressDialog.dismiss();
							}
						});
					}
			      }
			      catch (Exception e) {
			      }
			  }
		  });
		  
		 View btnForgotPassword = findViewById(R.id.btnForgotPassword);
		 btnForgotPassword.setOnTouchListener(new TouchClickListener() {
			  @Override
			  public void onTouch(View v) {
				  // Opens the lost-password page in internetBrowser, using AppConfig.songTitle as
				  // the language parameter of the URL.
				  Intent i = new Intent(v.getContext(), internetBrowser.class);
			      i.putExtra("url", "https://www.singing-app.example/android/lostpw.php?language=" + AppConfig.songTitle);
			      startActivityForResult(i, 0);
			  }
		  });
		 
		 facebookButton = (LinearLayout)findViewById(R.id.btnFacebook);
		 facebookButton.setOnTouchListener(new TouchClickListener() {
			 @Override
			 public void onTouch(View v) {
				 // Facebook sign-in runs in its own screen, LoginFacebookActivity, which finishes
				 // itself once it has an outcome.
				 Intent i = new Intent(LoginUserPassActivity.this, LoginFacebookActivity.class);
				 startActivity(i);
			 }
		 });
	 }
		 
	private LinearLayout facebookButton;

	 @Override
	    public void onPause() {
		    super.onPause();
		    if (progressDialog!=null && !LoginUserPassActivity.this.isFinishing()) progressDialog.dismiss();
	    }
	  
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode,final Intent result) {
		  switch (requestCode) {
		  	// Google sign-in result
		  	case 2 :
	    	// Forwarded only when a helper instance exists; otherwise the result is dropped.
	    	if (GoogleSignInHelper.getInstance() != null) {
	    		GoogleSignInHelper.getInstance().onActivityResult(requestCode, result);
	    	}
	    	break;

		  	// Reload this screen
		  	case 25678 :
		  		try {
			        // Finishing and then starting getIntent() relaunches this screen with its
			        // original extras. Any exception is ignored.
			        finish();
			        startActivity(getIntent());
			    }
			    catch (Exception e) {
				    	
			    }
		  		break;
		  }
	  }
}
