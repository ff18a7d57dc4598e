/*
 * Shows a read-only profile of the user named in the "username" intent extra. onCreate sets the
 * title and name and prepares the icon labels. It also wires the header actions that go back and
 * open or close search. It then starts a worker thread that fetches the user with
 * getUserByUsername. The result is applied on the UI thread to the images, gender, city, country,
 * bio and VIP badge, and an exception at any step is printed and stops the later steps.
 */
package com.telmenia.redkaraoke.singrecord.profile;

import android.app.Activity;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.search.CloseSearchListener;
import com.telmenia.redkaraoke.singrecord.search.OpenSearchListener;
import com.telmenia.redkaraoke.singrecord.uiUtils.EmojiSpanUtils;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.util.StringUnescaper;
import com.telmenia.redkaraoke.singrecord.util.StringUtils;
import com.telmenia.redkaraoke.singrecord.util.api.UserXmlParser;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

public class ViewProfileActivity extends Activity {
	
	private ViewProfileActivity profileActivity;

	private boolean isVip;
	private String username;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.my_profile_activity_view);
		
		profileActivity = this;
		
		// Shown in both the name label and the title, and used as the lookup key for the fetch.
		username = getIntent().getStringExtra("username");
		isVip = false;
		
		final ImageView backgroundImage = (ImageView) findViewById(R.id.imageBackground);
		final ImageView profileImage = (ImageView) findViewById(R.id.imageProfile);

		final TextView usernameView = (TextView) findViewById(R.id.username);
		
		usernameView.setText(username);
		
		FontManager fontManager = FontManager.getInstance();

		// Typeface index 0 from FontManager is shared by the labels below; the header's back icon
		// uses IconFontLoader instead.
		Typeface iconFont = fontManager.getTypeface(this, 0);

		findViewById(R.id.icVip);
		// Fixed flavor comparison, always false in this build
		if ("rk".equalsIgnoreCase("tcms")) {
			((TextView) findViewById(R.id.badgeVip)).setTypeface(fontManager.getTypeface(this, 1));
		}

		TextView icEditFoto = ((TextView)findViewById(R.id.icEditFoto));
		icEditFoto.setTypeface(iconFont);
		icEditFoto.setText("");
		
		final TextView icBirthday = ((TextView)findViewById(R.id.icBirthday));
		final TextView txt_birthday = (TextView)findViewById(R.id.txt_birthday);
		icBirthday.setTypeface(iconFont);
		icBirthday.setText("");
		// 8 is View.GONE, so the birthday row takes no space.
		txt_birthday.setVisibility(8);
		icBirthday.setVisibility(8);
		
		final TextView icGender = ((TextView)findViewById(R.id.icGenero));
		icGender.setTypeface(iconFont);
		icGender.setText("");
		
		final TextView txt_gender = (TextView)findViewById(R.id.txt_gender);

		final TextView icCity = ((TextView)findViewById(R.id.icCity));
		final TextView txt_city = (TextView)findViewById(R.id.txt_city);
		icCity.setTypeface(iconFont);
		icCity.setText("");

		final TextView icCountry = ((TextView)findViewById(R.id.icCountry));
		final TextView txt_country = (TextView)findViewById(R.id.txt_country);
		icCountry.setTypeface(iconFont);
		icCountry.setText("");
		
		final TextView icBio = ((TextView)findViewById(R.id.icBio));
		final TextView txt_bio = (TextView)findViewById(R.id.txt_bio);
		icBio.setTypeface(iconFont);
		icBio.setText("");

		
		// Top Header
		TextView icLeft = (TextView) findViewById(R.id.icLeft);
		icLeft.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
		icLeft.setText("\uf141");
	    // Going back simply closes this screen.
	    icLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	    
	    
	    
	    
		TextView icRight = (TextView) findViewById(R.id.icRight);
		icRight.setTypeface(iconFont);
		icRight.setText("\uf317");
		// Opens search over the activity's content view, passing "user" to OpenSearchListener.
		icRight.setOnClickListener(new OpenSearchListener(this, getWindow().getDecorView().findViewById(android.R.id.content), "user"));
		
		TextView TextTitle = (TextView) findViewById(R.id.TextTitle);
		TextTitle.setText(username);
		
		TextView icArrowUp = (TextView) findViewById(R.id.icArrowUp);
		icArrowUp.setText("");
		TextView icArrowDown = (TextView) findViewById(R.id.icArrowDown);
		icArrowDown.setText("");
		
		TextView searchBack = (TextView) findViewById(R.id.searchBack);
		searchBack.setTypeface(iconFont);
		searchBack.setText("\uf1e1"); 
		// Closes search over the same content view that the right icon passed when opening it.
		searchBack.setOnClickListener(new CloseSearchListener(this, getWindow().getDecorView().findViewById(android.R.id.content)));
			
			Thread getUserThread = new Thread(new Runnable() {

				public void run() {
					final RedKaraokeWebService networkClient = new RedKaraokeWebService();
					// A network call, which is why it runs on this worker thread rather than on
					// the UI thread.
					final UserXmlParser parser = networkClient.getUserByUsername(username);
					
					profileActivity.runOnUiThread(new Runnable() {
						
						public void run() {

							// If parser or its user is null, the exception lands in the catch
							// below and the screen keeps its layout defaults.
							try {
								Uri backgroundUri = Uri.parse(parser.getUser().getBackgroundUrl());
								// The background URL is used for both the profile image and the
								// background image.
								profileImage.setImageURI(backgroundUri);
								backgroundImage.setImageURI(backgroundUri);
								
							    String genero = parser.getUser().getGender().toString();

							    // Only the values "Hombre" and "Mujer" are mapped to localized
							    // labels; any other gender leaves the text as the layout set it.
							    if (genero.equals("Hombre")){
								    txt_gender.setText(getString(R.string.male));
							    }else if (genero.equals("Mujer")){
								    txt_gender.setText(getString(R.string.female));	
							    }

							    
							    
								txt_city.setText(parser.getUser().getCity());
								txt_country.setText(parser.getUser().getCountry());
								
								StringUnescaper unscaper = new StringUnescaper();
								// The bio is HTML-unescaped first, then Java-unescaped, then given
								// emoji spans, so "&amp;" becomes "&" before backslash escapes are
								// read.
								txt_bio.setText(EmojiSpanUtils.applyEmojiSpans(unscaper.unescapeJava(StringUtils.unescapeHtml(parser.getUser().getBio())), profileActivity));
								
								// Para el tema del VIP
								LinearLayout icVip = (LinearLayout) findViewById(R.id.icVip);
								View vipbackcolor = (View) findViewById(R.id.layoutvipbackcolor);
								// Non-VIP users lose the badge with GONE, which frees its space,
								// and get a rounded white background; VIP users keep the layout's
								// look.
								if(!parser.getUser().isVip()){
									icVip.setVisibility(android.widget.RelativeLayout.GONE);
									vipbackcolor.setBackgroundDrawable(profileActivity.getResources().getDrawable(R.drawable.button_white_rounded));
								}
								
								
							}
							catch (Exception e) {
								e.printStackTrace();
							}					
						
						}
					});
				
				}
			});
			
			getUserThread.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		
	}
	
}
