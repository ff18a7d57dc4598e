package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.helpers.DialogHelper;

import java.util.ArrayList;
import java.util.Random;

	/**
	 * Home tab screen; its parent activity must be a RedKaraokeActivity, since the tab buttons
	 * call its switchTab.
	 */
	public class HomeActivity extends Activity {


	AlertDialog dialog;
	Dialog subscriptionDialog;
	public static boolean pendingPurchase = false;

	Activity activity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    
		if (Build.VERSION.SDK_INT > 9) {
        	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        	StrictMode.setThreadPolicy(policy);
    	}
	    

         if (Build.VERSION.SDK_INT < 9) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
         }
		DialogHelper.setup(this,true);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);

		// rlayout is fetched before the listeners are set and gets its click handler at the end of
		// onCreate.
		View rlayout = findViewById(R.id.RelativeLayoutAd);

		activity = this;

		// The cast throws if this screen is hosted by another parent, and getParent is null when
		// it runs outside a tab host.
		RedKaraokeActivity mama = (RedKaraokeActivity) this.getParent();

		View v = findViewById(R.id.btnShowKaraokes);
		v.setOnClickListener(new HomeActivity$1(this, mama));
		
		v = findViewById(R.id.btnShowRecordings);
		v.setOnClickListener(new HomeActivity$2(this, mama));
		
		v = findViewById(R.id.btnShowMyKaraoke);
		v.setOnClickListener(new HomeActivity$3(this, mama));
		
		v = findViewById(R.id.btnShowInfo);
        v.setOnClickListener(new HomeActivity$4(this));
        
                	
        v = findViewById(R.id.btnShowDuo);
		v.setOnClickListener(new HomeActivity$5(this));
        
    	AutoCompleteTextView searchView = (AutoCompleteTextView) findViewById((R.id.txtSearch));
    	searchView.setHint(this.getString(R.string.karaokesearch));
    	
    	ArrayList<String> searchHistoryClone = (ArrayList<String>)AppConfig.searchHistory.clone();
    	
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,searchHistoryClone);
    	// Suggestions come from a snapshot of the search history taken at creation, so later
    	// searches do not show until the screen is rebuilt.
    	searchView.setAdapter(adapter);
    	searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

    	searchView.setOnEditorActionListener(new HomeActivity$6(this, searchView));
    	
    	rlayout.setOnClickListener(new HomeActivity$7(this));
    		    
    }
	

	@Override
	public void onResume() {
		super.onResume();

		TextView freekaraokeText = (TextView)findViewById(R.id.lblfreekaraokes); 

		// membership must be non-null; a VIP sees the new-releases label and others get one of two
		// upsell texts at random on each resume.
		if (AppConfig.membership.equalsIgnoreCase("VIP"))
    	{
			freekaraokeText.setText(R.string.listanovedades);

    	}
		else
		{
     		Random rand = new Random();
    		int n = rand.nextInt(2);
    		if (n == 0)
    		{
    			freekaraokeText.setText(R.string.freetovip1);
    		}
    		else
    		{
    			freekaraokeText.setText(R.string.freetovip2);
    		}
      	}
		

		// The flag is cleared only when the dialog is actually shown, so a subscribed user leaves
		// it set.
		if (HomeActivity.pendingPurchase)
		{
			if (!AppConfig.subscribed)
			{
				HomeActivity.pendingPurchase = false;
				subscriptionDialog = DialogHelper.showSubscriptionDialog(this);
			}
		}
	}

	 @Override
	    protected void onStart() {
	        super.onStart();
	        // A session opened in onStart must be closed by onEndSession in onStop.
	        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	        
	 }

	    @Override
	    public void onStop() {
	        super.onStop();
	        FlurryAgent.onEndSession(this);
	        
	    }

	
	/**
	 * Dialogs are dismissed on pause so they are not left attached to a window in the background.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (dialog != null)
		{
			dialog.dismiss();
		}
		if (subscriptionDialog != null)
		{
			subscriptionDialog.dismiss();
		}

	}


}
