/*
 * Shows the sign-in choice screen. When the flavor string is "tcms" it reveals a static layout;
 * otherwise it plays a looping background video on a SurfaceView. Buttons open the user/password,
 * email and Facebook sign-in screens. The MediaPlayer is created when the surface appears and is
 * paused, resumed and released across the surface and activity lifecycle callbacks. A language
 * picked in ListLanguages comes back through onActivityResult, which stores the code and
 * relaunches this activity so onCreate rebuilds the screen in that locale.
 */
package com.telmenia.redkaraoke.singrecord;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.AppPreferences;
import com.telmenia.redkaraoke.singrecord.util.LocaleUtils;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;

public class LoginActivity extends FragmentActivity implements SurfaceHolder.Callback {
	LoginActivity	activity;
	private MediaPlayer	mediaPlayer	= null;
	private SurfaceView	svVideo;
	private AlertDialog alertDialog;
	private Dialog		dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The stored locale is applied before setContentView so the inflated layout and getString
		// calls use the chosen language.
		LocaleUtils.applyLocale(this);			
		AppConfig.isTablet = false;
		
		((App) getApplication()).setCurrentActivity(this);
		
		setContentView(R.layout.login_activity);
		// In this flavor the surface is hidden and never gets this activity as callback, so
		// surfaceCreated never runs and mediaPlayer stays null; the null checks in the lifecycle
		// methods cover that case.
		if (getString(R.string.whichflavor).equalsIgnoreCase("tcms") ){
			
			((ImageView) findViewById(R.id.linearLayoutBgReg)).setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.lyLogo)).setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.relativeLayoutRegTcms)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.linearLayoutRegA3)).setVisibility(View.VISIBLE);
			findViewById(R.id.linearLayoutRegLan).setVisibility(View.GONE);
			findViewById(R.id.linearLayoutRegTit).setVisibility(View.GONE);
			findViewById(R.id.linearLayoutRegSub);
			findViewById(R.id.linearLayoutRegHow).setVisibility(View.GONE);
			findViewById(R.id.btnEmail);
			findViewById(R.id.icnEmail);
			findViewById(R.id.btnRK);
			
			svVideo = (SurfaceView)findViewById(R.id.surfaceView);
			svVideo.setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.linearlayoutempty)).setVisibility(View.VISIBLE);
		}else{
			// Only this branch registers for surface events, which is what starts the background
			// video.
			svVideo = (SurfaceView)findViewById(R.id.surfaceView);
			svVideo.getHolder().addCallback(this);
		}
		
		// Kept so the anonymous listeners below can pass the activity as the Intent context.
		activity = this;
		// icon font: 0 = regular, 1 = bold
		TextView arrow = (TextView) findViewById(R.id.arrow);
		arrow.setTypeface(FontManager.getInstance().getTypeface(this, 0));
		arrow.setText("\uf1d1");
	
		TextView iconCrop1= (TextView) findViewById(R.id.icnFacebook);
		iconCrop1.setTypeface(FontManager.getInstance().getTypeface(this, 0));
		iconCrop1.setText("\uf258");	
		
		TextView iconCrop2= (TextView) findViewById(R.id.icnEmail);
		iconCrop2.setTypeface(FontManager.getInstance().getTypeface(this, 0));
		iconCrop2.setText("\uf246");	
		
		TextView iconCrop3= (TextView) findViewById(R.id.icnGoogle);
		iconCrop3.setTypeface(FontManager.getInstance().getTypeface(this, 0));
		iconCrop3.setText("\uf2b3");	
		
	
		// The create-account label uses weight 1, the bold variant, unlike the icon glyphs above.
		TextView text = (TextView) findViewById(R.id.tvCreateAccount);
		text.setTypeface(FontManager.getInstance().getTypeface(this, 1));
		
		((LinearLayout) findViewById(R.id.btnRK)).setOnTouchListener(new TouchClickListener() {

			@Override
			public void onTouchClick(View arg0) {
				Intent intent = new Intent(activity, LoginUserPassActivity.class);
				startActivity(intent);

			}
		});
		
		((LinearLayout) findViewById(R.id.btnEmail)).setOnTouchListener(new TouchClickListener() {

			@Override
			public void onTouchClick(View arg0) {
				Intent intent = new Intent(activity, LoginEmailActivity.class);
				startActivity(intent);

			}
		});

		((LinearLayout) findViewById(R.id.btnFB)).setOnTouchListener(new TouchClickListener() {

			@Override
			public void onTouchClick(View arg0) {
					Intent intent = new Intent(activity, LoginFacebookActivity.class);
					startActivity(intent);
			}
		});
		
		((LinearLayout) findViewById(R.id.btnGoogle)).setOnTouchListener(new TouchClickListener() {

			@Override
			public void onTouchClick(View arg0) {
			}
		});
		
		// A push message waiting in preferences, with the time it was stored.
		String c2dmMessage 		= AppPreferences.getC2dmMessage();
		long c2dmMessageTime 	= AppPreferences.getC2dmMessageTime();
		
		// show a pending push message if it is less than a week old
		if (!c2dmMessage.equals("") && (System.currentTimeMillis() - c2dmMessageTime) < (1000 * 3600 * 24 * 7) ){
			// The window is 1000*3600*24*7 = 604,800,000 ms, which still fits in an int; a message
			// stored 8 days ago (691,200,000 ms) is not shown and is also not cleared here.
			dialog = RecordDialogs.showAlertOk(this, "Red Karaoke",c2dmMessage);
			
			// Clearing both values makes the message show once; the dialog is kept in a field so
			// onPause can dismiss it.
			AppPreferences.setC2dmMessage("");
			AppPreferences.setC2dmMessageTime(0L);
		}
		
		TextView btnLanguage = (TextView) findViewById(R.id.btnlanguage);
		// The button label follows the stored code; a code not listed here leaves the layout's
		// default text.
		String language = AppPreferences.getLanguage();
		if(language.equals("en")) btnLanguage.setText(getString(R.string.ingles));
		if(language.equals("es")) btnLanguage.setText(getString(R.string.espanol));
		if(language.equals("ja")) btnLanguage.setText(getString(R.string.japones));
		if(language.equals("pt")) btnLanguage.setText(getString(R.string.portugues));
		if(language.equals("fr")) btnLanguage.setText(getString(R.string.frances));
		if(language.equals("de")) btnLanguage.setText(getString(R.string.aleman));
		if(language.equals("in")) btnLanguage.setText(getString(R.string.indonesio));
		if(language.equals("zh")) btnLanguage.setText(getString(R.string.chino));
		if(language.equals("vi")) btnLanguage.setText(getString(R.string.vietnamita));
		if(language.equals("it")) btnLanguage.setText(getString(R.string.italiano));
		if(language.equals("ru")) btnLanguage.setText(getString(R.string.russian));
		
			//--------------- start language --------------
			(findViewById(R.id.linearLayoutRegLan)).setOnClickListener(new View.OnClickListener() {
					
				
				@Override
				public void onClick(View arg0) {
					Intent returnIntent = new Intent(activity, ListLanguages.class);
					// The request code 25678 must match the check in onActivityResult or the
					// choice is ignored.
					startActivityForResult(returnIntent, 25678);
				}
			});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with no items added leaves the options menu empty.
		return true;
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new player is made each time the surface appears; surfaceDestroyed releases it and
		// clears the field.
		mediaPlayer = new MediaPlayer();
		
		try {
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			Uri media;
			// Orientation picks between two raw resources addressed by numeric id in an
			// android.resource URI.
			if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ){
				media = Uri.parse("android.resource://" + getPackageName() + "/2131623937");
				mediaPlayer.setDataSource(activity,media);
			}else{
				media = Uri.parse("android.resource://" + getPackageName() + "/2131623936");
				mediaPlayer.setDataSource(activity,media);
			}
			mediaPlayer.setDisplay(holder);
			// prepare is synchronous and must complete before start; any failure is printed,
			// leaving a created but silent player in the field.
			mediaPlayer.prepare();
			mediaPlayer.setLooping(true);
			
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		// stop, reset and release run in that order; a released player cannot be reused, so the
		// field is nulled for onResume and onDestroy to skip it. If any step throws, only a log
		// line is written and the field keeps the player.
		if (null != mediaPlayer) {
			try{
				mediaPlayer.stop();
				mediaPlayer.reset();      
				mediaPlayer.release();
	            mediaPlayer = null;
			}catch(Exception e){
				Log.d(getClass().getName(),"MediaPlayer Crash");
			}
        }
	}
	
	
	@Override
	public void onPause() {
	    super.onPause();
	// Dialogs are dismissed only when the activity is not finishing.
	if(alertDialog!= null && !this.isFinishing()){
		alertDialog.dismiss();
	}
	if(dialog!= null && !this.isFinishing()){
		dialog.dismiss();
	}  
	// The video is paused here and restarted by onResume.
	if(mediaPlayer!=null && mediaPlayer.isPlaying()){
		mediaPlayer.pause();
	} 
	}
	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume the surface does not exist yet, so mediaPlayer is null and
		// surfaceCreated starts playback instead.
		if (mediaPlayer != null && !mediaPlayer.isPlaying()){
			mediaPlayer.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Releases the player if surfaceDestroyed has not already done so.
		if (mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
		// If the picker returns no intent, getIntExtra throws, the catch prints it, and the
		// activity is not restarted.
		try{
			if (requestCode == 25678){
					// The index maps 0 es, 1 en, 2 ja, 3 pt, 4 fr, 5 de, 6 in, 7 zh, 8 vi, 9 it,
					// 10 ru; a missing extra defaults to 0. For example value 3 with "en" stored
					// saves "pt", while picking the current language saves nothing but still
					// restarts.
					int value = returnedIntent.getIntExtra("valueName", 0);
					String language = AppPreferences.getLanguage();
					if(value == 0 && !language.equals("es")) AppPreferences.setLanguage("es", this);
					else if(value == 1 && !language.equals("en")) AppPreferences.setLanguage("en", this);
					else if(value == 2 && !language.equals("ja")) AppPreferences.setLanguage("ja", this);
					else if(value == 3 && !language.equals("pt")) AppPreferences.setLanguage("pt", this);
					else if(value == 4 && !language.equals("fr")) AppPreferences.setLanguage("fr", this);
					else if(value == 5 && !language.equals("de")) AppPreferences.setLanguage("de", this);
					else if(value == 6 && !language.equals("in")) AppPreferences.setLanguage("in", this);
					else if(value == 7 && !language.equals("zh")) AppPreferences.setLanguage("zh", this);
					else if(value == 8 && !language.equals("vi")) AppPreferences.setLanguage("vi", this);
					else if(value == 9 && !language.equals("it")) AppPreferences.setLanguage("it", this);
					else if(value == 10 && !language.equals("ru")) AppPreferences.setLanguage("ru", this);
					
					LocaleUtils.applyLocale(this);
					
					// Finishing and relaunching with the same intent re-runs onCreate, which
					// reapplies the locale and relabels the language button.
					finish(); 
					startActivity(getIntent());
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
    }
}
