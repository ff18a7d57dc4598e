/*
 * Uploads a finished duet recording, together with an optional comment and a visibility choice,
 * then reports whether the server accepted it. onCreate reads the song and recording details from
 * the launching Intent. It wires Cancel to close the screen and Upload to a worker thread that
 * calls uploadRecording and posts the boolean outcome back to the UI thread. The dialog field
 * holds the alert currently shown, so onPause can dismiss it. A wake lock keeps the screen on from
 * onStart until onPause or onStop, whichever runs first.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.helpers.CommentFormatter;
import com.telmenia.helpers.DialogHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class CloseDueto extends Activity {

	private String
		songId;
	private int
		recordingType;
	private String
		duetoId;
	String
		recordingFile;
	private String
		songTitle;
	Activity
		activity;
	WakeLock
		wakeLock;
	AlertDialog
		dialog;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Below API level 9 the screen is forced to landscape; from 9 up the requested orientation
		// is left unchanged.
		if (Build.VERSION.SDK_INT < 9)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		setContentView(R.layout.uploadrecording);
		
		this.activity = this;
		
		// The launching Intent must carry extras; SongID, RecordingFile and IdDueto become upload
		// fields, and the RecordingType int picks the value of the "t" part.
		this.songId = this.getIntent().getExtras().getString("SongID");
		this.recordingFile = this.getIntent().getExtras().getString("RecordingFile");
		this.songTitle = this.getIntent().getExtras().getString("SongTitle");
		this.recordingType = this.getIntent().getExtras().getInt("RecordingType");
		this.duetoId = this.getIntent().getExtras().getString("IdDueto");
		
		((TextView)this.findViewById(R.id.lblSongTitle)).setText(this.songTitle + " (" + getString(R.string.guardandodueto) + ")");
		
		this.findViewById(R.id.btnCancel).setOnClickListener(
			new OnClickListener() {
				@Override
				public void onClick(final View v) {
					finish();
				}
			}
		);
		this.findViewById(R.id.btnUpload).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The progress dialog is indeterminate and cannot be cancelled, so it
						// stays up until the worker thread dismisses it.
						final ProgressDialog progress = ProgressDialog.show(v.getContext(), "Sing Studio", getString(R.string.uploading), true, false);
						new Thread(
								new Runnable() { 
									public void run() {
										// The upload does network I/O, so it runs off the UI
										// thread, and the result is handed back through
										// runOnUiThread so the dialogs are built on the UI thread.
										final boolean success = uploadRecording();
										activity.runOnUiThread(new Runnable() {
											public void run() {
												if (!success) {
													dialog = DialogHelper.showAlert(activity, R.string.upload, R.string.uploadfailed);
												} else {
													// Delete the recording
													new File(recordingFile).delete();
													// The local file is deleted only after the server
													// answered OK, so a failed upload keeps the
													// recording and Upload can be pressed again.
													dialog = DialogHelper.showFatalAlert(activity, R.string.upload, R.string.uploadsuccessful);
												}
											}
										});
										progress.dismiss();
									}
								}
							).start();
					}
				}
			);
		
	}


	@Override
	public void onStart()
	{
	  // A new lock is created and acquired on every onStart; the isHeld checks in onPause and
	  // onStop let either one release it without a double release.
	  this.wakeLock = ((PowerManager)this.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Playing Lock");
	  this.wakeLock.acquire();
	  
	  super.onStart();
	  
      FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onPause() {
	    if (this.wakeLock.isHeld())
	        this.wakeLock.release();
	    // Dismissing the current alert here keeps it from outliving the paused window.
	    if (this.dialog != null)
	    	this.dialog.dismiss();
	    super.onPause();
	}
	
	@Override
	public void onStop() {
	    if (this.wakeLock.isHeld())
	        this.wakeLock.release();
	    super.onStop();
	    
	    FlurryAgent.onEndSession(this);
	}



	/**
	 * Returns true only when the response body contains the OK result tag; an encoding failure, a
	 * protocol or I/O error, or any other reply gives false.
	 */
	public final boolean uploadRecording()
	{
		boolean result = false;

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("http://www.music-app.example/api/up_save_dueto_from_iphone.php");
        
		String comments = ((EditText)this.findViewById(R.id.txtComments)).getText().toString();
		try {
			// The comment is URL-encoded as UTF-8 before it is sent, e.g. "hola mundo" becomes
			// "hola+mundo".
			comments = URLEncoder.encode(((EditText)this.findViewById(R.id.txtComments)).getText().toString(),"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			this.dialog = DialogHelper.showAlert(this, R.string.commentsnotcolon, R.string.wrongcharacters);
			return result;
		}
		
		// Checked allows comments and gives 0, unchecked gives 1; the "vt" part below sends this
		// same value as "0" or "1".
		int visibiltype = (((CheckBox)CloseDueto.this.findViewById(R.id.chkAllowComments)).isChecked() ? 0 : 1);
		
		try {
			
			MultipartEntity mpEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

			// Añadimos la grabación a subir
			mpEntity.addPart("f", new FileBody(new File(this.recordingFile)));

			// Song id
			mpEntity.addPart("s", new StringBody(this.songId));

			// Session id
			mpEntity.addPart("ss", new StringBody(AppConfig.userId));

			// Dueto id
			mpEntity.addPart("idd", new StringBody(this.duetoId));
			
			// RecordingType 1 sends t=3 and 2 sends t=1; any other value leaves the "t" part out
			// entirely.
			switch (this.recordingType)
			{
				case 1:
					mpEntity.addPart("t", new StringBody("3"));
					break;
				case 2:
					mpEntity.addPart("t", new StringBody("1"));
					break;
			}

			mpEntity.addPart("vt", new StringBody(visibiltype != 0 ? "1" : "0"));
			
			mpEntity.addPart("c", new StringBody(comments));
			
			mpEntity.addPart("android", new StringBody("1"));
			
			httppost.setEntity(mpEntity);
			HttpResponse response = httpclient.execute(httppost);
			
		    // The whole body is read into a string and checked with a plain substring match, not
		    // parsed as XML.
		    String response_xml = CommentFormatter.readStream(response.getEntity().getContent());

			if (response_xml.contains("<result>OK</result>"))
				result = true;				

		} catch (ClientProtocolException e) {
			
		} catch (IOException e) {
			
		}
		
		return result;
	}

    @Override
    public void onResume()
    {
        super.onResume();
        DialogHelper.setup(this, true);
    }
	
}
