/*
 * Lets the signed-in user change their password and shows their profile header. Tapping save first
 * checks for a network and shows a loading dialog. A worker thread then reads the three fields,
 * validates them with validateFields, sends MD5 hex digests of the old and new password to the web
 * service and posts the outcome back to the UI thread. Focus listeners recolor each field's
 * floating hint, and a second worker thread downloads the profile picture when the session has a
 * profile and a picture URL. The dialog fields are shared by these threads and by onPause, which
 * dismisses whichever are still open.
 */
package com.telmenia.redkaraoke.singrecord.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.NetworkUtils;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordActivity extends Activity {

	/**
	 * Holds the latest result or validation dialog; each new message reassigns it, so onPause can
	 * only dismiss the last one shown.
	 */
	private Dialog messageDialog;
	private Dialog progressDialog;
	private AlertDialog alertDialog;
	
	private RedKaraokeWebService webService;
	
	    
	private Activity activity;
	

	/**
	 * Paired index by index with focusedColors or unfocusedColors in a ColorStateList, which takes
	 * the color of the first set that matches the view's state; every entry in each color array is
	 * the same, so the hint gets one color whatever its state.
	 */
	int[][] stateSets = new int[][] {
            new int[] { android.R.attr.state_enabled }, // enabled
            new int[] { -android.R.attr.state_enabled }, // disabled
            new int[] { -android.R.attr.state_checked }, // unchecked
            new int[] { android.R.attr.state_pressed }  // pressed
    };
	
	int[] focusedColors = new int[] {
		Color.BLACK,
        Color.BLACK,
        Color.BLACK,
        Color.BLACK
	};
	
	/**
	 * Filled in onCreate from the light_grey color resource, because the activity's resources are
	 * only reachable once it has been created.
	 */
	int[] unfocusedColors;
	
	/**
	 * Returns the lowercase hex of the MD5 digest of the string's bytes in the platform default
	 * charset, 32 characters on success; if MD5 is unavailable it prints the exception and returns
	 * an empty string.
	 */
	private static String md5(String s) {
	    MessageDigest digest;
		String hashedPassword = "";
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte[] messageDigest = digest.digest();

		    StringBuffer hexString = new StringBuffer();
		    for (int i = 0; i < messageDigest.length; i++) {
		        String h = Integer.toHexString(0xFF & messageDigest[i]);
		        // Integer.toHexString drops leading zeros, so a byte 0x0A gives "a" and is padded
		        // to "0a" to keep exactly two digits per byte.
		        while (h.length() < 2)
		            h = "0" + h;
		        hexString.append(h);
		    }
		    hashedPassword = hexString.toString();
		    
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	    
	    return hashedPassword;

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this;
		
		setContentView(R.layout.password);
		this.unfocusedColors = new int[] {
				getResources().getColor(R.color.light_grey),
				getResources().getColor(R.color.light_grey),
				getResources().getColor(R.color.light_grey),
				getResources().getColor(R.color.light_grey)
		};
		
		webService = new RedKaraokeWebService();
		
		final TextView oldPasswordView = (TextView) findViewById(R.id.oldpw);
		final TextView newPasswordView = (TextView) findViewById(R.id.newpw);
		final TextView confirmPasswordView = (TextView) findViewById(R.id.newpw2);

		oldPasswordView.setTypeface(FontManager.getInstance().getTypeface(this, 3));
		newPasswordView.setTypeface(FontManager.getInstance().getTypeface(this, 3));
		confirmPasswordView.setTypeface(FontManager.getInstance().getTypeface(this, 3));
		
		final TextInputLayout currentPasswordLayout = (TextInputLayout) findViewById(R.id.etCurrentPasswordLayout);
		final TextInputLayout newPasswordLayout = (TextInputLayout) findViewById(R.id.etNewPasswordLayout);
		final TextInputLayout confirmPasswordLayout = (TextInputLayout) findViewById(R.id.etNewPasswordLayoutConfirm);
		
		// Each field switches its own layout's hint to black while focused and back to light grey
		// when it loses focus; the three listeners differ only in which layout they update.
		oldPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					currentPasswordLayout.setDefaultHintTextColor(new ColorStateList(stateSets, focusedColors));
				}
				else {
					currentPasswordLayout.setDefaultHintTextColor(new ColorStateList(stateSets, unfocusedColors));
				}
			}
		});
		
		newPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					newPasswordLayout.setDefaultHintTextColor(new ColorStateList(stateSets, focusedColors));
				}
				else {
					newPasswordLayout.setDefaultHintTextColor(new ColorStateList(stateSets, unfocusedColors));
				}
			}
		});
		
		confirmPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {
					confirmPasswordLayout.setDefaultHintTextColor(new ColorStateList(stateSets, focusedColors));
				}
				else {
					confirmPasswordLayout.setDefaultHintTextColor(new ColorStateList(stateSets, unfocusedColors));
				}
			}
		});

		findViewById(R.id.btnSaveChanges).setOnTouchListener(new TouchClickListener() {
			@Override
			public void onClicked(final View v) { 
				// Without a network only the alert is shown; no loading dialog or request is
				// started.
				if (!NetworkUtils.isNetworkAvailable(activity)) {
					messageDialog = RecordDialogs.showAlertOkFinish(activity, R.string.internetaccess, R.string.nointernet2);
				}
				else {
					progressDialog = new LoadingDialog(activity, R.string.loading);
					progressDialog.show();
					
					// The request runs off the UI thread, so every view change made from inside it
					// is posted with runOnUiThread.
					new Thread(new Runnable() {
						public void run() {
							String oldPassword = oldPasswordView.getText().toString().trim();
							String newPassword = newPasswordView.getText().toString().trim();
							String confPassword = confirmPasswordView.getText().toString().trim();
							
							// validateFields posts its own error dialog on failure, so a false
							// result just skips the request.
							if (validateFields(v, oldPassword, newPassword, confPassword)) {
								// Both passwords are trimmed and sent only as MD5 hex digests,
								// never as the typed text.
								final int result = webService.changePassword(
										UserSession.getInstance().getUserId(),
										md5(oldPassword),
										md5(newPassword));
								
								final Runnable work = new Runnable() {
									public void run() {
										// Results 0 and 2 each show a different error message and
										// leave the screen open for another try; any other value
										// closes the activity.
										if (result == 0) {
											messageDialog = RecordDialogs.showAlertOk(activity,
													activity.getString(R.string.changepassword),
													activity.getString(R.string.errorpassword));											
										}
										else if (result == 2) {
											messageDialog = RecordDialogs.showAlertOk(activity,
												activity.getString(R.string.changepassword),
												activity.getString(R.string.notpassword));
										}
										else {
											finish();
										}
									}
								};
								
								activity.runOnUiThread(work);
							}
							
				            // Reached whether validation passed or not, so the loading dialog goes
				            // away in both cases; the isFinishing check skips the dismissal while
				            // the activity is closing.
				            if (progressDialog != null && !isFinishing()) {
				            	progressDialog.dismiss();
				            }
						}
					}).start();
				}
			}
		});
		
		final ImageView backgroundImage = (ImageView) findViewById(R.id.imageBackground);
		final CircleImageView profileImage = (CircleImageView) findViewById(R.id.imageProfile);
		
		// The picture is downloaded only when the session has both a profile and a picture URL;
		// otherwise both images get the placeholder at once.
		if (UserSession.getInstance().getUserProfile() != null && UserSession.getInstance().getPictureUrl() != null) {
			// Process to download Image from URL
			Thread imageThread = new Thread(new Runnable() {
				public void run() {			
					try {							
						URLConnection connection = new URL(UserSession.getInstance().getPictureUrl()).openConnection();
						// Decoding happens on this worker thread, and only the finished bitmap is
						// handed to the UI thread, where views may be changed.
						final Bitmap image = BitmapFactory.decodeStream(connection.getInputStream());
						
						activity.runOnUiThread(new Runnable() {
							public void run() {
					            profileImage.setImageBitmap(image);
					            
								// VIP users also get their own background loaded by Picasso,
								// showing the VIP placeholder while it loads; for other users the
								// layout's background stays.
								if (UserSession.getInstance().isVip()) {
									Uri u = Uri.parse(UserSession.getInstance().getBackgroundUrl());
									
									com.squareup.picasso.Picasso.with(PasswordActivity.this)
									    .load(u)
									    .placeholder(R.drawable.profile_vip_bg)
									    .into(backgroundImage);
								}
							}
						});
					}
					catch(IOException e) {
						// A failed connection or read leaves both images as the layout defined
						// them.
						e.printStackTrace();
					}
				}
			});
			
			imageThread.start();
		}
		else {
			profileImage.setImageBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.placeholder)).getBitmap());
			backgroundImage.setImageBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.placeholder)).getBitmap());
		}
		
		// Non-VIP users get a white border around the profile picture; VIP users keep the layout's
		// border color.
		if (!UserSession.getInstance().isVip()) {
			profileImage.setBorderColor(getResources().getColor(R.color.white));
		}
		
		final TextView username = (TextView) findViewById(R.id.username);
		username.setText(UserSession.getInstance().getUserName());
		
		FontManager fontManagerH = FontManager.getInstance();
		fontManagerH.getTypeface(this, 0);
		
		// Obtengo el textview de VIP Para mirar si poner lo redondo o no
		final TextView icVip = (TextView) findViewById(R.id.icVip);
		View layoutvipback = findViewById(R.id.layoutvipbackcolor);
		// For VIP users the badge is hidden with INVISIBLE, which keeps its space in the layout,
		// and resource 0 removes the background behind it.
		if(UserSession.getInstance().isVip()){
			icVip.setVisibility(android.widget.RelativeLayout.INVISIBLE);
			layoutvipback.setBackgroundResource(0);

		}		
		final TextView TextTitle = (TextView) findViewById(R.id.TextTitle);
		TextTitle.setText(getString(R.string.changepassword));

		final TextView icoldpw = (TextView) findViewById(R.id.icoldpw);
		icoldpw.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
		icoldpw.setText("\uf33e");
		final TextView icnewpw = (TextView) findViewById(R.id.icnewpw);
		icnewpw.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
		icnewpw.setText("\uf341");
		final TextView icnewpw2 = (TextView) findViewById(R.id.icnewpw2);
		icnewpw2.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
		icnewpw2.setText("\uf341");
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Each open dialog is dismissed only when the pause is not part of finishing the activity.
		if (alertDialog != null && !isFinishing()) {
			alertDialog.dismiss();
		}
		
        if (messageDialog != null && !isFinishing()) {
        	messageDialog.dismiss();
        }
        
        if (progressDialog != null && !isFinishing()) {
        	progressDialog.dismiss();
        }
	}

	/**
	 * Runs on the save worker thread. It collects every failed rule into one message, so empty
	 * fields plus a mismatch show both texts together, and posts that dialog to the UI thread.
	 * Returns true only when no rule failed.
	 */
	boolean validateFields(final View v, String oldPass, String newPass, String repeatPass) {
		boolean showDialog = false;
		String errorText = "";

		if (oldPass.equals("") || newPass.equals("") || repeatPass.equals("")) {
			showDialog = true;
			errorText += getString(R.string.fillall);
		}
		
		// The values were trimmed by the caller, so "abc " and "abc" count as equal here.
		if (!newPass.equals(repeatPass)) {
			showDialog = true;
			errorText += getString(R.string.checkpass);
		}

		if (showDialog) {
			final String text = errorText;
			Runnable work = new Runnable() {
				public void run() {
					messageDialog = RecordDialogs.showAlertOk(v.getContext(), activity.getString(R.string.regko7), text);
				}
			};
			
			activity.runOnUiThread(work);
		}
		
		return !showDialog;
	}
}
