/*
 * Screen that uploads a saved recording. Tapping upload reads the comment and the allow-comments
 * box and shows a progress dialog. It then runs upload on a new thread as a multipart POST and,
 * back on the UI thread, replaces the progress with a result dialog. Cancel only finishes the
 * screen.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telmenia.helpers.CommentFormatter;
import com.telmenia.helpers.DialogHelper;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;

import java.io.File;
import java.net.URLEncoder;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Publishes a recording kept on the device (extras SongID, SongTitle, RecordingFile and
 * RecordingType: 1 video, 2 audio) with a comment, as CloseDueto does for duets.
 */
public class UploadRecording extends Activity {
	/**
	 * Latest result dialog, kept so that onPause can dismiss it.
	 */
	AlertDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploadrecording);
		// The extras are captured as final so the upload thread can read them after onCreate
		// returns.
		final Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.lblSongTitle)).setText(extras.getString("SongTitle"));
		findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btnUpload).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final String comment = ((EditText) findViewById(R.id.txtComments)).getText().toString();
				final boolean allowComments = ((CheckBox) findViewById(R.id.chkAllowComments)).isChecked();
				// The progress dialog is indeterminate and not cancelable, so the user waits until
				// the upload thread finishes.
				final ProgressDialog progress = ProgressDialog.show(v.getContext(), "", getString(R.string.uploading), true, false);
				new Thread(new Runnable() {
					public void run() {
						// The network call runs off the UI thread; dialogs are touched only inside
						// the runOnUiThread block.
						final boolean success = upload(extras, comment, allowComments);
						runOnUiThread(new Runnable() {
							public void run() {
								progress.dismiss();
								dialog = success ? DialogHelper.showFatalAlert(UploadRecording.this, R.string.upload, R.string.uploadsuccessful)
										: DialogHelper.showAlert(UploadRecording.this, R.string.upload, R.string.uploadfailed);
							}
						});
					}
				}).start();
			}
		});
	}

	/**
	 * Returns true only when the server's reply contains <result>OK</result>. Any exception, such
	 * as a missing RecordingFile extra or a network error, gives false.
	 */
	final boolean upload(Bundle extras, String comment, boolean allowComments) {
		try {
			MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			entity.addPart("f", new FileBody(new File(extras.getString("RecordingFile"))));
			entity.addPart("s", new StringBody(extras.getString("SongID")));
			entity.addPart("ss", new StringBody(AppConfig.userId));
			// A RecordingType of 1 is sent as type "3" and any other value as "1". The vt part is
			// "0" when comments are allowed and "1" when they are not.
			entity.addPart("t", new StringBody(extras.getInt("RecordingType") == 1 ? "3" : "1"));
			entity.addPart("vt", new StringBody(allowComments ? "0" : "1"));
			// The comment is URL-encoded as UTF-8 before it goes into a plain string part.
			entity.addPart("c", new StringBody(URLEncoder.encode(comment, "UTF-8")));
			entity.addPart("android", new StringBody("1"));
			HttpPost post = new HttpPost("http://www.music-app.example/api/up_from_iphone4.php");
			post.setEntity(entity);
			return CommentFormatter.readStream(new DefaultHttpClient().execute(post).getEntity().getContent())
					.contains("<result>OK</result>");
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void onPause() {
		// Dismisses a result dialog that is still showing, so it does not outlive the paused
		// activity.
		if (dialog != null)
			dialog.dismiss();
		super.onPause();
	}
}
