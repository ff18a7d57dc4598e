/*
 * Uploads one recorded song to a server as a multipart form POST on a background thread, then
 * updates cached profile data and the popup. onPreExecute runs first on the UI thread, hides and
 * re-enables the popup and picks the endpoint URL from the request's upload type. doInBackground
 * calls doUpload, which builds form fields from the UploadItem and streams the optional image
 * part, the fields and the recording file. writeRecordingFile publishes each part index, which
 * onProgressUpdate turns into a popup page. onPostExecute takes the Boolean result and either
 * refreshes profile state and notifies the listener after a delay, or shows a retry dialog.
 */
package com.telmenia.redkaraoke.singrecord.util.songsUploader;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.c.a.FragmentRegistry;
import com.telmenia.redkaraoke.singrecord.profile.ProfileCache;
import com.telmenia.redkaraoke.singrecord.profile.ProfileCounts;
import com.telmenia.redkaraoke.singrecord.uiUtils.PopupManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.songsUploader.UploadItem.UploadType;

import net.secure.client.HttpsConnector;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public final class RecordingUploadTask extends AsyncTask {
	/**
	 * Pieces of the multipart delimiter: each boundary line is twoHyphens + boundary + lineEnd,
	 * and the closing one adds twoHyphens before lineEnd; boundary must match the value sent in
	 * the Content-Type header.
	 */
	String						lineEnd				= "\r\n";
	String						twoHyphens			= "--";
	String						boundary			= "RQdzAAihJq7Xp1kjraqf";
	/**
	 * Number of recording parts, computed in writeRecordingFile as the file length divided by the
	 * part size, rounded up.
	 */
	private long				chunkCount;
	UploadListener				listener;
	UploadItem					request;
	private int					progress			= 0;
	/**
	 * Set in onPostExecute before finishRunnable is posted, so the delayed callback reports that
	 * result.
	 */
	private boolean				uploadSucceeded		= false;
	private Runnable			finishRunnable		= new Runnable() {
														@Override
														public final void run() {
															listener.onUploadFinished(uploadSucceeded, false, request);
														}
													};
	/**
	 * Set to true only when the server reply contains "OK", and written on the background thread.
	 */
	private boolean				uploaded			= false;
	/**
	 * Assigned in onPreExecute; a type that reaches the default branch leaves it null.
	 */
	private String				uploadUrl;
	/**
	 * Held in a field so the anonymous button listeners can dismiss the dialog they belong to.
	 */
	Dialog dialog;
	/**
	 * Static, so it is shared by every task; a new Handler replaces it on each successful upload.
	 */
	private static Handler		handler;

	@Override
	protected final Object
		doInBackground(Object[] objStringArray) {
			return doUpload();
		}

	@Override
	protected final void
		onPostExecute(Object obj) {
			// doUpload returns true or false on every path, so this cast and the unboxing below
			// see a non-null Boolean.
			Boolean result = (Boolean) obj;
			super.onPostExecute(result);
			uploadSucceeded = result;
			Activity activity = App.getCurrentActivity();
			if (result) {
				// STANDAR clears the cached duets and recordings and bumps "Recodings"; OPEN_DUET
				// only bumps "OpenDuets"; every other type clears duets and bumps "Recodings" but
				// keeps the recordings cache.
				if (request.getType() == UploadType.STANDAR) {
					ProfileCache.getInstance().setGroupDuets(null);
					ProfileCounts.getInstance().increment("Recodings");
					FragmentRegistry.refreshFor(FragmentRegistry.ContentType.PUBLIC_RECORDINGS);
					ProfileCache.getInstance().setRecordings(null);
				} else if (request.getType() == UploadType.OPEN_DUET) {
					ProfileCounts.getInstance().increment("OpenDuets");
				} else {
					ProfileCache.getInstance().setGroupDuets(null);
					FragmentRegistry.refreshFor(FragmentRegistry.ContentType.PUBLIC_RECORDINGS);
					ProfileCounts.getInstance().increment("Recodings");
				}
				PopupManager.getInstance().refreshPopup();
				handler = new Handler();
				// On success the listener hears nothing until finishRunnable runs 30,000 ms later.
				handler.postDelayed(finishRunnable, 30000L);
			} else if (activity != null && !activity.isFinishing()) {
				dialog = RecordDialogs.showYesNoAlert(activity,
						activity.getString(R.string.checkerrors),
						activity.getString(R.string.uploadfailed) + "\n " + activity.getString(R.string.upload_recording),
						new TouchClickListener(3) {
							@Override
							public final void
								onTouchClick(View v) {
									dialog.dismiss();
									listener.onUploadFinished(false, true, request);
								}
							},
							new TouchClickListener(3) {
								@Override
								public final void
									onTouchClick(View v) {
										dialog.dismiss();
										listener.onUploadFinished(false, false, request);
									}
								}
						);
			}
		}

	@Override
	protected final void
		onProgressUpdate(Object[] progress) {
			Integer[] pg = (Integer[]) progress;
			super.onProgressUpdate(pg);
			// pg[0] is a part index from writeRecordingFile, from 0 up to chunkCount - 1.
			PopupManager.getInstance().setPage(pg[0]);
		}

	public
		RecordingUploadTask(UploadItem request, UploadListener listener) {
			this.request = request;
			this.listener = listener;
		}

	@Override
	protected final void
		onPreExecute() {
			super.onPreExecute();
			// The static handler stays null until some task has succeeded, hence the check.
			if (handler != null)
				handler.removeCallbacks(finishRunnable);
			PopupManager.getInstance().hidePopup();
			// REUPLOAD posts to the same endpoint as STANDAR, and the two group types use a
			// different host and path.
			switch (request.getType()) {
				case STANDAR:
					uploadUrl = "https://www.songupload.example/api/up_from_iphone4.php";
					break;
				case OPEN_DUET:
					uploadUrl = "https://www.songupload.example/api/up_dueto_from_iphone.php";
					break;
				case CLOSE_DUET:
					uploadUrl = "https://www.songupload.example/api/up_save_dueto_from_iphone.php";
					break;
				case REUPLOAD:
					uploadUrl = "https://www.songupload.example/api/up_from_iphone4.php";
					break;
				case ADDVOICE:
					uploadUrl = "https://www.songupload.example/api/up_rerec_from_iphone.php";
					break;
				case OPEN_GROUP:
					uploadUrl = "https://r2.songupload.example/fx/up_group_from_iphone.php";
					break;
				case CLOSE_GROUP:
					uploadUrl = "https://r2.songupload.example/fx/up_save_group_from_iphone.php";
					break;
				default:
					break;
			}
			PopupManager popupManager = PopupManager.getInstance();
			App.getCurrentActivity();
			popupManager.enablePopup();
		}

	private Boolean
		doUpload() {
			try {
				// LinkedHashMap keeps insertion order, so text fields are written to the body in
				// the order they are put here.
				Map<String, Object> params = new LinkedHashMap<String, Object>();
				params.put("s", request.getName());
				params.put("ss", UserSession.getInstance().getUserProfile().strUserProfileID);
				params.put("c", request.getToken());
				params.put("vt", "0");
				params.put("android", "1");
				if ("rk".equalsIgnoreCase("tcms"))
					params.put("tcms", "1");

				// "sa" is "1" only for a local STANDAR upload and "0" in every other case.
				if ((request.getType() == UploadType.STANDAR) && request.isLocal())
					params.put("sa", "1");
				else
					params.put("sa", "0");

				// Filedata1 works as a marker: the image is written as its own part before the
				// field loop, and the key is removed so the File is never sent as text.
				if ((request.getType() != UploadType.ADDVOICE) && request.isPublic())
					params.put("Filedata1", new File(Environment.getExternalStorageDirectory(), "image.jpg"));

				if (request.getType() == UploadType.STANDAR)
					params.put("scoring", request.getPartnerId());

				if (request.getType() == UploadType.CLOSE_DUET)
					params.put("idd", request.getUserId());

				if (request.getType() == UploadType.CLOSE_GROUP)
					params.put("idg", request.getUserId());

				if (request.getType() == UploadType.OPEN_GROUP)
					params.put("fi", request.getEditIds());

				if (request.getType() == UploadType.ADDVOICE)
					params.put("rid", request.getUserId());

				// Song id 1 sends t=3 and id 2 sends t=1; any other id sends no "t" field.
				switch (request.getSongId()) {
					case 1:
						params.put("t", "3");
						break;
					case 2:
						params.put("t", "1");
						break;
					default:
						break;
				}

				HttpsURLConnection connection = HttpsConnector.open(uploadUrl);
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setReadTimeout(30000);
				connection.setConnectTimeout(30000);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Connection", "Keep-Alive");
				connection.setRequestProperty("ENCTYPE", "multipart/form-data");
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				// A non-positive chunk length makes HttpURLConnection use its default chunk size,
				// so the body streams without a known total length.
				connection.setChunkedStreamingMode(-1);

				// write request body
				DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
				// Each part ends by writing lineEnd and the next boundary line, so only this first
				// boundary is written up front and every later part starts right after a boundary.
				outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				if (params.containsKey("Filedata1")) {
					writeImagePart(outputStream, new File(Environment.getExternalStorageDirectory(), "image.jpg"));
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
					params.remove("Filedata1");
				}

				for (Map.Entry<String, Object> entry : params.entrySet()) {
					outputStream.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + lineEnd);
					outputStream.writeBytes("Content-Type: text/plain" + ";" + "charset=UTF-8" + lineEnd);
					// The length counts UTF-8 bytes.
					byte[] valueBytes = entry.getValue().toString().getBytes("UTF-8");
					outputStream.writeBytes("Content-Length: " + valueBytes.length + lineEnd);
					outputStream.writeBytes(lineEnd);
					outputStream.write(valueBytes);
					outputStream.writeBytes(lineEnd);
					outputStream.writeBytes(twoHyphens + boundary + lineEnd);
				}

				File recordingFile = new File(request.getFilePath());
				writeRecordingFile(outputStream, recordingFile);

				outputStream.writeBytes(lineEnd);
				// The closing delimiter carries the trailing twoHyphens, which marks the end of
				// the multipart body.
				outputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

				outputStream.flush();
				outputStream.close();
				// Reading the response waits for the server; for an HTTP error status
				// getInputStream throws an IOException, which the catch below turns into false.
				String responseText = RedKaraokeWebService.readStream(connection.getInputStream());
				Log.d("upload", responseText);
				if (responseText.contains("OK")) {
					if (request.getType() == UploadType.STANDAR) {
						AppConfig.statusText = "";
						try {
							// 13 is the length of "<recordingId>", so the start points past the
							// tag: "OK<recordingId>42</recordingId>" gives start 15, end 17 and id
							// "42". A missing closing tag gives end -1, substring throws and the
							// catch leaves statusText empty.
							int startIndex = responseText.indexOf("<recordingId>") + 13;
							int endIndex = responseText.indexOf("</recordingId>");
							String recordingId = responseText.substring(startIndex, endIndex);
							AppConfig.statusText = recordingId;
							request.setExtra(recordingId);
						} catch (Exception ex) {
							AppConfig.statusText = "";
						}
					}
					uploaded = true;
					Log.d("upload", "true");
					return true;
				} else
					logStorageInfo();
			} catch (UnsupportedEncodingException ex) {
				// UnsupportedEncodingException is a subclass of IOException, so its catch must
				// come first; the last catch turns any other exception into false as well.
				Crashlytics.logException(ex);
				ex.printStackTrace();
				return false;
			}
			catch (IOException ex) {
				Crashlytics.logException(ex);
				ex.printStackTrace();
				return false;
			} catch (Exception ex) {
				Crashlytics.logException(ex);
				return false;
			}
			return false;
		}

	private void
		writeImagePart(DataOutputStream writer, File file) throws IOException {
			// For a non-empty file the part size equals the file length, so chunkSize is 1 and the
			// loop makes one pass; an empty file gives chunkSize 0 and only the header is written.
			long partSize = Math.max(file.length(), 1);
			long chunkSize = file.length() / partSize;
			BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
			String header = "Content-Disposition: form-data; name=\"Filedata1\"";
			header += ";filename=\"" + file.getName() + "\"" + lineEnd;
			header += "Content-Type: " + URLConnection.guessContentTypeFromName(file.getName()) + lineEnd;
			header += "Content-Transfer-Encoding: binary" + lineEnd;
			header += lineEnd;
			writer.writeBytes(header);
			for (int i = 0; i < chunkSize; i++) {
				byte[] buff = new byte[(int) partSize];
				Log.d("UPLOAD", "upload " + i);
				int read = inputStream.read(buff);
				if (read == -1)
					break;
				writer.write(buff, 0, read);
			}
			inputStream.close();
		}

	// sends the recording in about 100 parts, publishing the part index as progress
	private void
		writeRecordingFile(DataOutputStream writer, File file) throws IOException {
			// Part size is a hundredth of the file, plus one byte. For example, 1,050 bytes gives
			// 11-byte parts and 96 loop passes, the last one shorter.
			long partSize = file.length() / 100 + 1;
			// Rounds the division up, so a shorter last part is still counted.
			chunkCount = (file.length() + partSize - 1) / partSize;
			progress = 0;
			BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
			String header = "Content-Disposition: form-data; name=\"f\"";
			header += ";filename=\"" + file.getName() + "\"" + lineEnd;
			writer.writeBytes(header);
			writer.writeBytes(lineEnd);
			for (int i = 0; i < chunkCount; i++) {
				// A fresh buffer of exactly one part is allocated on each pass, and the bytes read
				// are written.
				byte[] buff = new byte[(int) partSize];
				Log.d("UPLOAD", "upload " + i);
				int read = inputStream.read(buff);
				if (read == -1) {
					break;
				}
				// progress is the index of the part just read, so it stays 0 through the first
				// pass.
				progress = i;
				writer.write(buff, 0, read);
				publishProgress(new Integer[]{progress});
			}
			inputStream.close();
		}

	private static void
		logStorageInfo() {
			String text = "";
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();
			File storage = new File(path);
			if (!storage.exists())
				text += "Root Directory: " + Environment.getExternalStorageDirectory().getAbsolutePath() + " No exist\n ";
			else {
				text += "Root Directory: ";
				File[] filesInStorage = storage.listFiles();
				// Each entry name is appended with " // " as separator.
				int length = filesInStorage.length;
				for (int i = 0; i < length; i++)
					text += filesInStorage[i].getName() + " // ";

			}
			// the directory part is logged once more ahead of the full report
			String directoryText = text;
			String state = Environment.getExternalStorageState();
			boolean mExternalStorageAvailable = false;
			boolean mExternalStorageWriteable = false;
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				// We can read and write the media
				mExternalStorageAvailable = mExternalStorageWriteable = true;
			} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
				// We can only read the media
				mExternalStorageAvailable = true;
				mExternalStorageWriteable = false;
			} else {
				// Something else is wrong. It may be one of many other states, but all we need
				// to know is we can neither read nor write
				mExternalStorageAvailable = mExternalStorageWriteable = false;
			}
			if (mExternalStorageAvailable)
				text += "ExternalStorage Available \n";
			else
				text += "ExternalStorage Unavailable \n";

			if (mExternalStorageWriteable)
				text += "ExternalStorage Writeable \n";
			else
				text += "ExternalStorage No Writeable \n";

			@SuppressWarnings("deprecation")
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			@SuppressWarnings("deprecation")
			long MB = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks() / (1024 * 1024);
			text += "Available MB : " + MB+"\n";
			Crashlytics.logException(new Throwable(directoryText + text));
		}

	/**
	 * Returns the last part index written, not a percentage; for a 1,050-byte recording it ends at
	 * 95.
	 */
	public final int getProgress() {
		return progress;
	}

	/**
	 * Reflects only uploads whose reply contained "OK"; it stays false after any failure.
	 */
	public final boolean isUploaded() {
		return uploaded;
	}
}
