package com.telmenia.redkaraoke;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telmenia.api.ApiClient;
import com.telmenia.api.Recording;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.helpers.DialogHelper;
import com.telmenia.redkaraoke.singrecord.util.NetworkUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows two ranking blocks whose ImageButtons are bound to recordings fetched in the background.
 */
public class RankingActivity extends Activity{


	Activity activity;

	Boolean rankingLoaded = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		//set horizontal mode
		if(Build.VERSION.SDK_INT<9){
			// Below API 9 the orientation is forced to landscape here; newer devices get no
			// request from code.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}



		//check for network connectivity
		boolean isConnected = NetworkUtils.isNetworkAvailable(RankingActivity.this);

		// With no connection the flag is raised and the screen closes before any layout or thread
		// exists.
		if(!isConnected){
			//set the global login required flag
			AppConfig.loginRequired = true;
			//simply close the activity
			this.finish();
		}else{
			//set the global login required flag
			AppConfig.loginRequired = false;


			//set the layout
			setContentView(R.layout.recordingsranking);

			//save a reference to the activity
			activity = this;

			//set back button
			View btn_close = findViewById(R.id.btnBack);
			// The back button is hidden, so the device back key is the only way out of this
			// screen.
			btn_close.setVisibility(View.GONE);
			btn_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			//start to download api info
			Thread t = new Thread(new Runnable() {
				public void run() {

					//load the ranking from the api
					final ApiClient apiClient = new ApiClient();

					//download error
					if(apiClient.loadRanking() == -1){
						// Dialogs and finish() must run on the UI thread; this worker thread may
						// only post to it.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								DialogHelper.showAlert(activity, R.string.recordings, R.string.noresults);
								activity.finish();
							}
						});
					}

					// Set even after a failed load, and the button pass below still runs, so a
					// failure shows the alert and wires any buttons whose id the cache happens to
					// hold.
					rankingLoaded = true;

					//get all views in the relative layout
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// Each ImageButton in this layout carries its recording id as a String
							// tag; a tag that is not a whole number makes parseInt throw and stops
							// the loop.
							ViewGroup rl = (ViewGroup)activity.findViewById(R.id.relativeLayoutRankingRKBotContents);
							for(int i=0; i<rl.getChildCount(); i++) {
								View nextChild = rl.getChildAt(i);

								//check if its an image button, if so, make it able to be clicked
								if(nextChild instanceof ImageButton) {

									//get the recording id associated to that button, based on the tag value
									int recID = Integer.parseInt((String) nextChild.getTag());

									//get the recording object
									final Recording recording = (Recording) ApiClient.findRecording(recID);

									//add click event
									if(recording != null){
										nextChild.setOnClickListener(new View.OnClickListener() {
											public void onClick(View view){

												//open the ListItemsActivity class
												Intent intent = new Intent(view.getContext(), ListItemsActivity.class);
												intent.putExtra("recID", recording.id);
												// ListType 13 selects the listing that
												// ListItemsActivity opens for one recording id.
												intent.putExtra("ListType", 13);
												activity.startActivityForResult(intent, 0);

											}
										});

										//check image
										//dont load image when contains special thumbAudio.jpg
										if(!recording.imageUrl.contains("thumbAudio.jpg")){
											// This download runs on its own thread and only the
											// bitmap is set on the UI thread; any failure, null
											// imageUrl aside, leaves the button's default image.
											final ImageButton imageButton = (ImageButton) nextChild;
											new Thread(new Runnable() {
												public void run() {
													try {
														URL aURL = new URL(recording.imageUrl);
														HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
														conn.setDoInput(true);
														conn.connect();
														InputStream is = conn.getInputStream();
														final Bitmap bm = BitmapFactory.decodeStream(is);

														activity.runOnUiThread(new Runnable() {
															public void run() {
																imageButton.setImageBitmap(bm);
															}
														});
													} catch (Exception e2) {
														e2.printStackTrace();
													}
												}
											}).start();


										}
									}
								}
							}

						}
					});


					//get all views in the relative layout
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// Same pass as the one above, over the popular-recordings block; both
							// read from the recordings that loadRanking just fetched.
							ViewGroup rl = (ViewGroup)activity.findViewById(R.id.relativeLayoutRankingPopularContents);
							for(int i=0; i<rl.getChildCount(); i++) {
								View nextChild = rl.getChildAt(i);

								//check if its an image button, if so, make it able to be clicked
								if(nextChild instanceof ImageButton) {

									//get the recording id associated to that button, based on the tag value
									int recID = Integer.parseInt((String) nextChild.getTag());

									//get the recording object
									final Recording recording = (Recording) ApiClient.findRecording(recID);

									//add click event
									if(recording != null){
										nextChild.setOnClickListener(new View.OnClickListener() {
											public void onClick(View view){

												//open the ListItemsActivity class
												Intent intent = new Intent(view.getContext(), ListItemsActivity.class);
												intent.putExtra("recID", recording.id);
												intent.putExtra("ListType", 13);
												activity.startActivityForResult(intent, 0);

											}
										});


										//check image
										//dont load image when contains special thumbAudio.jpg
										if(!recording.imageUrl.contains("thumbAudio.jpg")){
											final ImageButton imageButton = (ImageButton) nextChild;
											new Thread(new Runnable() {
												public void run() {
													try {
														URL aURL = new URL(recording.imageUrl);
														HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
														conn.setDoInput(true);
														conn.connect();
														InputStream is = conn.getInputStream();
														final Bitmap bm = BitmapFactory.decodeStream(is);

														activity.runOnUiThread(new Runnable() {
															public void run() {
																imageButton.setImageBitmap(bm);
															}
														});
													} catch (Exception e2) {
														e2.printStackTrace();
													}
												}
											}).start();


										}
									}
								}
							}

						}
					});


				}
			});
			t.start();
		}

	}

	@Override
	public void onResume(){
		super.onResume();

		DialogHelper.setup(this, true);
		//search for the credits label and hide it
		try{
			// Either view may be absent from this layout; the empty catch lets a missing one be
			// skipped without failing resume.
			TextView lblCredits = (TextView)findViewById(R.id.lblCredits);
			lblCredits.setVisibility(View.INVISIBLE);
			ImageView imgCredit = (ImageView)findViewById(R.id.imgCredit);
			imgCredit.setVisibility(View.INVISIBLE);
		} catch(Exception e){

		}

	}

	@Override
	protected void onStart(){
		super.onStart();

		//start the Flurry session
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop(){
		super.onStop();

		//end the Flurry session
		FlurryAgent.onEndSession(this);
	}

}
