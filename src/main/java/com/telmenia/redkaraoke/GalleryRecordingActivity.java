package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.helpers.DialogHelper;

import java.util.ArrayList;

/**
 * Grid screen of recordings; the "iListType" extra picks the title and is handed to
 * RecordingAdapter, with 1 to 4 each setting a title and image.
 */
public class GalleryRecordingActivity extends Activity {
	int listType;
	public static Activity current;
	RecordingAdapter adapter;
	private ProgressDialog progressDialog = null;
	AlertDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The permit-all thread policy lifts StrictMode's checks on this thread from API 10
		// upward.
		if (Build.VERSION.SDK_INT > 9) {
        	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        	StrictMode.setThreadPolicy(policy);
    	}
	    
		Bundle extras = getIntent().getExtras();
		// extras is null when the launching intent carries no extras, so a caller must always put
		// "iListType".
		listType = extras.getInt("iListType");

		// Landscape is forced only below API 9.
		if (Build.VERSION.SDK_INT < 9) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
		DialogHelper.setup(this,true);
		
		// requestWindowFeature must run before setContentView or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.galleryrecordings);

		// The static current is overwritten by each new instance and is what the adapter below
		// receives.
		current = this;

		GridView listItems = (GridView) findViewById(R.id.gridview);
		listItems.setBackgroundColor(Color.WHITE);
		
		adapter = new RecordingAdapter(GalleryRecordingActivity.current,listType);

		listItems.setAdapter(adapter);
		// The cast works only while the grid's adapter implements OnScrollListener.
		listItems.setOnItemClickListener(new GalleryRecordingActivity$1(this));
		// the adapter also handles the grid's scroll events
		listItems.setOnScrollListener((AbsListView.OnScrollListener)listItems.getAdapter());
		
		AutoCompleteTextView searchView = (AutoCompleteTextView) findViewById((R.id.txtSearch));
    	searchView.setHint(this.getString(R.string.recordingsearch));
    	// The history is cloned so the suggestion list is not the shared AppConfig list; sadapter
    	// is built but never attached to the search view here.
    	ArrayList<String> searchHistoryClone = (ArrayList<String>)AppConfig.searchHistory.clone();
    	ArrayAdapter<String> sadapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,searchHistoryClone);
    	
    	searchView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    	
    	searchView.setOnEditorActionListener(new GalleryRecordingActivity$2(this, searchView));
    	
    	View v = findViewById(R.id.btnShowInfo);
        v.setOnClickListener(new GalleryRecordingActivity$3(this));
        TextView titleText = (TextView)findViewById(R.id.textrecs);
        ImageView titleImage = (ImageView)findViewById(R.id.imagerecord);

        // Any other listType leaves the layout's own title and image.
        if (listType == 1)
        {
			titleText.setText(this.getString(R.string.duetospopulares));
			titleImage.setImageResource(R.drawable.duoinfo_ranking);
        }
		else if (listType == 2)
		{
			titleText.setText(this.getString(R.string.grabacionespopulares));
			titleImage.setImageResource(R.drawable.record_ranking);
        }
        else if (listType == 3)
        {
			titleText.setText(this.getString(R.string.recordingsearch));
			titleImage.setImageResource(R.drawable.record_ranking);
        }
        else if (listType == 4)
        {
			titleText.setText(this.getString(R.string.lastrecordings));
			titleImage.setImageResource(R.drawable.record_ranking);
        }

	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
    
	}
	
	

	/**
	 * The adapter is released on every pause, and onResume does not rebuild it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		adapter.release();
		
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}

    /**
     * For 12 the label reads "(12)".
     */
    public final void setRecordingCount(int recordingCount) {
        TextView textreclrds = (TextView)findViewById(R.id.textrecsnum);
        textreclrds.setText("(" + String.valueOf(recordingCount)+ ")");
    }
    
}
