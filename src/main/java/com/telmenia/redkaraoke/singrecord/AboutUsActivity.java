/*
 * Builds the about screen. onCreate starts crash reporting through Fabric, inflates the layout,
 * attaches the drawer menu and wires each control. The left icon closes the activity. The
 * Facebook, Twitter and install buttons each try an app-specific URI first and fall back to a web
 * address when no activity can handle it. The terms and privacy texts open internetBrowser with a
 * url extra and a type of 4, and the other header icons get the icon typeface and empty text.
 */
package com.telmenia.redkaraoke.singrecord;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.uiUtils.DrawerMenuBuilder;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;

import io.fabric.sdk.android.Fabric;

public class AboutUsActivity extends Activity {

	private AboutUsActivity self;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fabric is initialized before the layout is set, so a crash while the screen is built can
		// already be reported.
		Fabric.with(this, new Crashlytics());

		setContentView(R.layout.about_us);
		self = this;
		final View mDrawerContainer = findViewById(R.id.left_drawer);
		new DrawerMenuBuilder(mDrawerContainer,this);
		//################ButtonLeft#############################
		TextView icLeft = (TextView) findViewById(R.id.icLeft);
        icLeft.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
        // The glyph only renders with the icon typeface set on the line above, so the two must
        // change together.
        icLeft.setText("\uf141");
        icLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	finish();
            }
        });
        
        
      //################PageTitle###################
        TextView tvT = (TextView) findViewById(R.id.TextTitle);
        tvT.setText(getString(R.string.about_us));
        
        TextView tv = (TextView) findViewById(R.id.icArrowUp);
        tv.setTypeface(FontManager.getInstance().getTypeface(this,0));
        // Empty text leaves these header icons blank while the views keep their place in the
        // layout.
        tv.setText("");
        
        TextView tv1 = (TextView) findViewById(R.id.icArrowDown);
        tv1.setTypeface(FontManager.getInstance().getTypeface(this,0));
        tv1.setText("");
        
        TextView tv2 = (TextView) findViewById(R.id.icRight);
        tv2.setTypeface(FontManager.getInstance().getTypeface(this,0));
        tv2.setText("");

        //ic_FB_Social
        Button btn = (Button) findViewById(R.id.btnFacebook);
        btn.setTypeface(FontManager.getInstance().getTypeface(this,0));
        btn.setText("\uf258");
        // This button uses a raw touch listener and acts on ACTION_UP only; returning false lets
        // the touch go on to the button's own handling.
        btn.setOnTouchListener(new View.OnTouchListener() {
        	
        	@Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                	Intent facebookIntent = new Intent();
                	facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                	// startActivity throws ActivityNotFoundException when no installed app handles
                	// the app URI, and the catch then reuses the same intent and flags with the
                	// web address.
                	try {
                	    facebookIntent.setData(Uri.parse("fb://page/000000000000000"));
                	    startActivity(facebookIntent); 
                	} catch(android.content.ActivityNotFoundException e) {
                		facebookIntent.setData(Uri.parse("https://www.facebook.com/SingAlongExample"));
                	    startActivity(facebookIntent); 
                	} 

                }
                return false;
            }
        });
        
      //ic_TW_Social
        Button btn1 = (Button) findViewById(R.id.btnTwitter);
        btn1.setTypeface(FontManager.getInstance().getTypeface(this,0));
        btn1.setText("\uf44e");
        
        // Follows the same pattern as the Facebook button: the app URI first, then the web profile
        // if no app handles it.
        btn1.setOnTouchListener(new TouchClickListener() {
        	
        	@Override
			public void onClick(View v) {
                	Intent facebookIntent = new Intent();
                	facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                	try {
                	    facebookIntent.setData(Uri.parse("twitter://user?user_id=00000000"));
                	    startActivity(facebookIntent); 
                	} catch(android.content.ActivityNotFoundException e) {
                		facebookIntent.setData(Uri.parse("https://twitter.com/singalongexample"));
                	    startActivity(facebookIntent); 
                	} 
            }
        });
        
        //Install companion app
        View btnInstall = findViewById(R.id.btnInstall);
        
        // The store URI is tried first, and the catch swaps in the web store page when no store
        // app can handle it.
        btnInstall.setOnTouchListener(new TouchClickListener() {
        	
        	@Override
			public void onClick(View v) {
                	Intent facebookIntent = new Intent();
                	facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
                	try {
                	    facebookIntent.setData(Uri.parse("market://details?id=com.example.singalong"));
                	    startActivity(facebookIntent); 
                	} catch(android.content.ActivityNotFoundException e) {
                		facebookIntent.setData(Uri.parse("http://play.google.com/store/apps/details?id=com.example.singalong"));
                	    startActivity(facebookIntent); 
                	} 
            }
        });

        TextView tvTerms = (TextView) findViewById(R.id.textView6);
        tvTerms.setOnClickListener(new View.OnClickListener() {
            public void onClick(View pView) {
                // internetBrowser receives the page through the url extra and an integer type
                // extra of 4; the privacy link below sends the same pair.
                Intent lNewIntent = new Intent(pView.getContext(),internetBrowser.class);
                String url = "https://www.singalong.example/terms/";
                lNewIntent.putExtra("url", url);
                lNewIntent.putExtra("type", 4);
                startActivity(lNewIntent);
            }
        });

        TextView tvPrivacy = (TextView) findViewById(R.id.textView5);
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            public void onClick(View pView) {
                Intent lNewIntent = new Intent(pView.getContext(),internetBrowser.class);
                // The language parameter is read from AppConfig.songTitle at click time, so the
                // value current when the text is tapped is appended.
                String url = "https://www.singalong.example/help/privacy.php?android=1&language=" +
                        AppConfig.songTitle;
                lNewIntent.putExtra("url", url);
                lNewIntent.putExtra("type", 4);
                startActivity(lNewIntent);
            }
        });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding items leaves the options menu with nothing in it.
		return true;
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    
	}
}
