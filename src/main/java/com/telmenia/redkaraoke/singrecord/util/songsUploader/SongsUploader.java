/*
 * Runs queued recording uploads one at a time through a shared instance. enqueue appends an item
 * and, when idle, startNext takes the head of the queue and runs a RecordingUploadTask. The task
 * reports back through onUploadFinished, which clears the busy flag, removes or keeps the item and
 * starts the next one. Uploads only start while an activity has been passed in.
 */
package com.telmenia.redkaraoke.singrecord.util.songsUploader;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import com.telmenia.redkaraoke.singrecord.analytics.AnalyticsDispatcher;
import com.telmenia.redkaraoke.singrecord.analytics.KaraokeInfo2;
import com.telmenia.redkaraoke.singrecord.uiUtils.PopupManager;
import com.telmenia.redkaraoke.singrecord.util.LocalRecordingManager;

import java.io.File;
import java.util.ArrayList;

public final class SongsUploader implements UploadListener
{
	private static SongsUploader instance;

	private boolean busy;
	private ArrayList<UploadItem> queue;
	private UploadItem currentItem;
	private Activity activity;
	private RecordingUploadTask task;

	public SongsUploader(){
		busy = false;
		queue = new ArrayList<UploadItem>();
	}

	public static SongsUploader getInstance(){
		if (instance == null)
			instance = new SongsUploader();
		return instance;
	}

	public final void enqueue(Activity activity, UploadItem item)
	{
		// The latest caller's activity is kept and is later used to delete local recordings.
		this.activity = activity;

		if( !busy )
		{
			queue.add(item);
			startNext();
		} else {
			queue.add(item);
		}
	}

	/**
	 * Reports the current item as a success, so it is removed and its file or local recording is
	 * deleted, like a finished upload.
	 */
	public final void finishCurrent(){
		onUploadFinished(true, false, currentItem);
	}

	private void startNext()
	{
		// The else branch runs when the queue is empty or no activity is set, and it also hides
		// the popup.
		if (!busy && queue.size() > 0 && activity != null)
		{
			busy = true;
			currentItem = queue.get(0);
			task = new RecordingUploadTask( currentItem, this );
			// On API 11 and above, the task runs on the thread pool instead of the default serial
			// executor.
			if (Build.VERSION.SDK_INT >= 11)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				task.execute();
		}
		else{
			PopupManager.getInstance().disablePopup();
		}
	}

	public final UploadItem  getCurrentItem(){
		return currentItem;
	}

	public final int getProgress(){
		if( task != null )
			return task.getProgress();
		return 0;
	}

	public final boolean isUploading(){
		if( task != null ){
			return task.isUploaded();
		}
		return false;
	}

	@Override
	public final void onUploadFinished(boolean isOK, boolean error, UploadItem refItem)
	{
		busy = false;
		if( isOK )
		{
			queue.remove(refItem);
			if( refItem.getType()== UploadItem.UploadType.REUPLOAD ){
				// For a reupload, the user id string is parsed as an int and passed to
				// LocalRecordingManager; text that is not numeric throws NumberFormatException.
				int userId = Integer.valueOf( refItem.getUserId() );
				LocalRecordingManager.deleteRecording( activity, userId );
			} else{
				String path = refItem.getFilePath();
				File file = new File(path);
				file.delete();
			}
			startNext();
		} else{
			// A failure with error set leaves the item at the head of the queue, so startNext
			// retries it. Without error, the item is dropped.
			if( error ){
				UploadItem.UploadType type = UploadItem.UploadType.REUPLOAD;
				startNext();
			} else {
				queue.remove(refItem);
				startNext();
			}
		}

		if (isOK) {
			KaraokeInfo2 info = AnalyticsDispatcher.getInfo();
			info.setPrivacy("Public");
			info.markPlayed();
			AnalyticsDispatcher.dispatch( info );
		}
	}
}
