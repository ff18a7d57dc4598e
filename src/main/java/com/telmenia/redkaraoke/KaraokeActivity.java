package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.helpers.DialogHelper;

import java.util.ArrayList;
import java.util.Random;

/**
 * Karaoke tab screen; it wires the list buttons, the search and the ad banner to other screens.
 */
public class KaraokeActivity extends Activity {

	Activity activity;
	AlertDialog alertDialog;
	Dialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         // Landscape is forced only on devices below API 9.
         if (Build.VERSION.SDK_INT < 9) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
         }

		setContentView(R.layout.karaokes);
		
		activity = this;
		
		// Free
		View freekaraoke = findViewById(R.id.btnShowKaraokesFree);
		freekaraoke.setOnClickListener(new KaraokeActivity$1(this));	
		
		// New
		View newkaraoke = findViewById(R.id.btnShowKaraokesNew);
		newkaraoke.setOnClickListener(new KaraokeActivity$2(this));
		
		// Categories
		View categories = findViewById(R.id.btnShowKaraokesCategories);
		categories.setOnClickListener(new KaraokeActivity$3(this));
		
		
    	// Recommended
		View recommended = findViewById(R.id.btnShowKaraokesSearch);
        recommended.setOnClickListener(new KaraokeActivity$4(this));
        
		
    	// Smart Search
    	AutoCompleteTextView searchView = (AutoCompleteTextView) findViewById((R.id.txtSearch));
    	searchView.setHint(this.getString(R.string.karaokesearch));
    	    	
     	ArrayList<String> searchHistoryClone = (ArrayList<String>)AppConfig.searchHistory.clone();
    	
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,searchHistoryClone);
    	searchView.setAdapter(adapter);
    	searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

    	searchView.setOnEditorActionListener(new KaraokeActivity$5(this, searchView));
    	
        View v = findViewById(R.id.btnShowInfo);
        v.setOnClickListener(new KaraokeActivity$6(this));
        
        View rlayout = findViewById(R.id.RelativeLayoutAd);
        rlayout.setOnClickListener(new KaraokeActivity$7(this));
    }
    
	@Override
	public void onResume() {
		super.onResume();

		// DialogHelper.setup runs on every resume here, not once in onCreate.
		DialogHelper.setup(this,true);
		TextView freekaraokeText = (TextView)findViewById(R.id.lblfreekaraokes); 

		// userGroup must be non-null; non-VIP users get one of two upsell texts chosen at random.
		if (AppConfig.userGroup.equalsIgnoreCase("VIP"))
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
	}

	 @Override
	    protected void onStart() {
	        super.onStart();
	        // Each onStartSession is paired with onEndSession in onStop.
	        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	        
	 }

	    @Override
	    public void onStop() {
	        super.onStop();
	        FlurryAgent.onEndSession(this);
	        
	    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	/**
	 * Back switches the host to tab 0 instead of finishing this activity.
	 */
	@Override
	  public void onBackPressed() {
	    // tabHost is static on RedKaraokeActivity and must be set before back is pressed.
	    RedKaraokeActivity.tabHost.setCurrentTab(0);
	    return;
	}
	
	/**
	 * Both the alert and the subscription dialog are dismissed so neither outlives the paused
	 * window.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (alertDialog != null)
		{
			alertDialog.dismiss();
		}
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}

}
