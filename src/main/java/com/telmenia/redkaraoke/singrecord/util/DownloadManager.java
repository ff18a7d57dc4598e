/*
 * Downloads a video in the background to external storage and shows its progress and completion in
 * a status-bar notification. One shared manager keeps each started task under an increasing id.
 * The task callbacks use the activity, notification manager and builder set by attachActivity, so
 * that method must run before a download reports progress or finishes. On success the notification
 * becomes a tap-to-open chooser and the media scanner is asked to index the file.
 */
package com.telmenia.redkaraoke.singrecord.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public final class DownloadManager {

	public static DownloadManager instance = null;
	/**
	 * Returns the shared manager, creating it on first use, so every caller shares the same task
	 * map and notification setup.
	 */
	public static DownloadManager getInstance() {
		if (instance == null) {
		   instance = new DownloadManager();
		}
		return instance;
	}
	
	private HashMap<Integer, AsyncTask> activeTasks = new HashMap<Integer, AsyncTask>();
	private int nextTaskId = 0;

	private Activity activity;
	private NotificationManager notificationManager; 
	private NotificationCompat.Builder notificationBuilder;
	
	private DownloadManager() { }
	
	/**
	 * Stores a new task under the current id and starts it, with listId used as the file-name
	 * suffix; the id then advances, so the first download gets 0, the next 1. doInBackground
	 * ignores the three null params.
	 */
	public void startDownload(String urlVideo, String listId) {

		String[] params = new String[3];
		params[0] = null;
		params[1] = null;
		params[2] = null;

		if(activeTasks != null) {
			activeTasks.put(nextTaskId, new DownloadTask(urlVideo, listId, nextTaskId));
			if(activeTasks.get(nextTaskId) != null) {
				activeTasks.get(nextTaskId).execute(params);	
			}
		}
			
		nextTaskId++;
	}
	
	/**
	 * The background result is a String: null when the download failed, an empty string when the
	 * file was written.
	 */
	public final class DownloadTask extends AsyncTask {

		private int taskId;

		private String filePath;
		private String url;
		private String fileSuffix;
		/**
		 * Byte count reported by the server, used as the progress maximum; getContentLength gives
		 * -1 when the length is unknown.
		 */
		private int totalLength = 0;

		public DownloadTask(String url, String fileSuffix, int taskId) {
			this.taskId = taskId;
			this.url = url;
			this.fileSuffix = fileSuffix;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			return downloadFile();
		}

	    @Override
		protected void onPostExecute(Object result)
	    {
	        super.onPostExecute((String)result);
	        // A null result means downloadFile caught an exception, so the progress notification
	        // is removed instead of becoming a completion notice.
	        if (result == null) {
	        	notificationManager.cancel(nextTaskId);
	        	return;
	        }
	        
	        notificationBuilder.setContentTitle("RedKaraoke_" + fileSuffix + ".mp4");
	        notificationBuilder.setContentText(activity.getResources().getString(R.string.download_finish)).setProgress(0,0,false);

	        
	        Uri uri = Uri.fromFile(new File(filePath)); 
	        Intent intent = new Intent(Intent.ACTION_VIEW);    
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	        intent.setDataAndType(uri, "video/*");    
	        Intent intent2 = Intent.createChooser(intent, "Open");
	        PendingIntent pIntent = PendingIntent.getActivity(activity, 0, intent2, Intent.FLAG_ACTIVITY_NEW_TASK);
	        
	        notificationBuilder.setContentIntent(pIntent);
	        notificationManager.notify(nextTaskId, notificationBuilder.build());

			// Refresh player file list
	        try {
	        	MediaScannerConnection.scanFile(activity, new String[] { filePath }, null, null);
	        } catch(Exception e) {}
	    }

	    @Override
		protected void onProgressUpdate(Object... values) 
	    { 
	    	Integer[] progress = (Integer[])values;
	    	
	    	super.onProgressUpdate(progress);

	        notificationBuilder.setProgress(totalLength, progress[0], false);
	        
	        notificationManager.notify(nextTaskId, notificationBuilder.build());

	    }      

		
	    private String downloadFile() {
	    	
	    	try {
	    		// Stored in the field so onPostExecute opens and scans the same file; e.g. suffix
	    		// 42 gives rkmedia/RedKaraoke_42.mp4 under external storage.
	    		filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/rkmedia/RedKaraoke_" + fileSuffix + ".mp4";
	    		URL videoUrl = new URL(url);
	    		HttpURLConnection ucon = (HttpURLConnection)videoUrl.openConnection();
	    		ucon.setRequestMethod("GET");    			
	    		ucon.setDoInput(true);    			
	    		ucon.connect();

	    		File outputFile = new File(filePath);
	    		outputFile.getParentFile().mkdirs(); // rkmedia is made by the first recording; a download may come first
	    		FileOutputStream fos = new FileOutputStream(outputFile); 
	    		InputStream is = ucon.getInputStream();

	    		totalLength = ucon.getContentLength();
	    			
	    		byte[] buffer = new byte[1024];
	    	    int len;
	    		int downloaded = 0;

	    		// read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
	    		// bytes is written and added to the running total.
	    		while ((len = is.read(buffer)) > 0) {
	    			fos.write(buffer, 0, len);
	    			downloaded += len;
	    					
	    		    // The flag lives on the manager, not the task, so concurrent downloads share
	    		    // one throttle; it is cleared here and set back by a helper thread after its
	    		    // sleep.
	    		    if(progressUpdateAllowed  == true)
	    		    {
	    		    	progressUpdateAllowed = false;
	        			publishProgress(new Integer[]{downloaded});

	        			// Throttle progress updates to one every 500 ms
	        			new Thread(new Runnable() { public void run() {
							try {
								Thread.sleep(500);
								progressUpdateAllowed = true;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
	        			} }).start();
	    			}
	    		}
	    		fos.close();
	    	} catch (MalformedURLException e) {
	    		e.printStackTrace();
	    		return null;
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    		return null;
	    	} catch (Exception e) {
	    		Crashlytics.getInstance();
	    		Crashlytics.logException(e);
	    		return null;
	    	}

	    	// An empty string marks success for onPostExecute, which only checks for null; the
	    	// file location is kept in filePath.
	    	return "";
	     }
	}
	


	/**
	 * Builds the shared notification whose title starts as the downloading string until
	 * onPostExecute replaces it with the file name; the activity also supplies resources and the
	 * pending intent.
	 */
	public void attachActivity(Activity activity) {
		this.activity = activity;
		notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationBuilder = new NotificationCompat.Builder(activity);
		notificationBuilder.setContentTitle(activity.getResources().getString(R.string.downloading)) .setShowWhen(true)
	    .setSmallIcon(R.drawable.ic_rk);
	}

	boolean progressUpdateAllowed = true;
	
}
