package com.telmenia.redkaraoke;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.os.Environment;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.helpers.DialogHelper;
import com.telmenia.redkaraoke.singrecord.util.DatabaseHelper;
import com.telmenia.redkaraoke.singrecord.util.AppLog;
import com.telmenia.rkinterface.LocalRecordingEntry;

import java.io.File;
import java.util.Date;
import java.util.Vector;

/**
 * Moves finished recordings from their temporary file into /rkmedia on external storage and keeps
 * one myrecordings row per recording.
 */
public class LocalRecordings {
	// Activity related variables
	private final Context thisContext;
	// Extension of the temporary recording
	static String fileExtension = ".mp4";

	// Constructor
	public LocalRecordings(Context parent) {
		thisContext = parent;
	}

	/**
	 * Saves a local recording for posterior preview
	 * 
	 * @param strSongID
	 *            The ID of the song the recording was made with
	 * @param strSongTitle
	 *            The title of the song
	 * @param strSongArtist
	 *            The artist of the song
	 * @param iRecType
	 *            The type of recording (2 is stored as .3gp, others as .mp4)
	 * @param strFilename
	 *            The filename of the recording (temporary filename)
	 * @param iLength
	 *            The length of the recording
	 * @return The final filename (Moved from temporary to a proper location)
	 */
	public String saveLocalRecording(String strSongID, String strSongTitle,
			String strSongArtist, int iRecType, String strFilename, int iLength) {
		String strRecordingFile;
		File sourceFile;
		if (iRecType == 2) {
			String strLocalFile = sanitizePath(strFilename, ".3gp");
			sourceFile = new File(strLocalFile);
			if (!sourceFile.exists()) {
				AppLog.logError("LocalRecording Manager", "File " + strLocalFile
						+ " does not seem to exist");
				return "";
			}
			Date date = new Date();
			// The name is the current time in milliseconds and has no dot, so the extension is
			// added. For example, 12345 gives <external root>/rkmedia/12345.3gp.
			strRecordingFile = sanitizePath("/rkmedia/" + date.getTime(), ".3gp");
			sourceFile.renameTo(new File(strRecordingFile));
		} else {
			String strLocalFile = sanitizePath(strFilename, ".mp4");
			sourceFile = new File(strLocalFile);
			if (!sourceFile.exists()) {
				AppLog.logError("LocalRecording Manager", "File " + strLocalFile
						+ " does not seem to exist");
				return "";
			}
			Date date = new Date();
			strRecordingFile = sanitizePath("/rkmedia/" + date.getTime(), ".mp4");
			sourceFile.renameTo(new File(strRecordingFile));
		}

		AppLog.info("SaveLocalRecording", "Saving Local Recording:"
				+ strRecordingFile);

		// Get access to the database
		DatabaseHelper dbHelper = new DatabaseHelper(thisContext);
		// The file has already been moved by this point, so an early return leaves it under the
		// new name with no database row.
		try {
			dbHelper.openDatabase();
		} catch (SQLException sqle) {
			DialogHelper.showAlert(thisContext, R.string.database,
					R.string.cannotopendatabase);
			return "";
		}

		// Save the recording in the DB
		String strSQL = "insert into myrecordings (song_id, song_title, song_artist,recording_type, recording_filename, recording_length, userid) values ("
				+ DatabaseUtils.sqlEscapeString(strSongID)
				+ ","
				+ DatabaseUtils.sqlEscapeString(strSongTitle)
				+ ","
				+ DatabaseUtils.sqlEscapeString(strSongArtist)
				+ ","
				+ iRecType
				+ ","
				+ DatabaseUtils.sqlEscapeString(strRecordingFile)
				+ ","
				+ iLength + ","
				+ DatabaseUtils.sqlEscapeString(AppConfig.userId)
				+ ")";

		boolean bRet;
		try {
			bRet = dbHelper.executeSql(strSQL);
		} catch (SQLException sqle) {
			AppLog.logError("SQL INSERT", sqle.getMessage());
			AppLog.logError("SQL INSERT", strSQL);
			return "";
		}

		// A false result is only logged; the moved filename is still returned to the caller.
		if (!bRet) {
			AppLog.info("savelocalrecording", "Recording not saved in database");
		}
		dbHelper.close();

		return strRecordingFile;
	}

	/**
	 * Saves the temporary recording (file plus the current extension) under a new name that keeps
	 * the options (camera rotation, audio delay) and adds it to the database
	 * 
	 * @return The final filename, or "" when the file cannot be moved
	 */
	public String saveRecording(String strSongID, String strSongTitle,
			String strSongArtist, int iRecType, String strFilename, int iLength,
			String strRotated, String strDelay) {
		// The options are appended to the timestamp, so 12345 with "a" and "b" gives
		// /rkmedia/12345ab plus fileExtension. A dot in either option stops the extension from
		// being added.
		String strRecordingFile = sanitizePath("/rkmedia/"
				+ System.currentTimeMillis() + strRotated + strDelay, fileExtension);
		// Nothing is written to the database unless the move succeeds.
		if (!new File(sanitizePath(strFilename, fileExtension))
				.renameTo(new File(strRecordingFile)))
			return "";
		ContentValues values = new ContentValues();
		values.put("song_id", strSongID);
		values.put("song_title", strSongTitle);
		values.put("song_artist", strSongArtist);
		values.put("recording_type", iRecType);
		values.put("recording_filename", strRecordingFile);
		values.put("recording_length", iLength);
		values.put("userid", AppConfig.userId);
		DatabaseHelper dbHelper = new DatabaseHelper(thisContext);
		dbHelper.getWritableDatabase().insert("myrecordings", null, values);
		dbHelper.close();
		return strRecordingFile;
	}

	/**
	 * Renames the temporary recording (file plus the current extension) to carry the options
	 * (camera rotation, audio delay) for the upload
	 * 
	 * @return The new filename
	 */
	public static String buildTempFilePath(int iRecType, String strFilename,
			String strRotated, String strDelay) {
		// The file is renamed in place with the options appended, so "rktmp" with "a" and "b"
		// becomes rktmpab plus fileExtension. The new path is returned whether or not the rename
		// succeeded.
		String strFile = sanitizePath(strFilename + strRotated + strDelay,
				fileExtension);
		new File(sanitizePath(strFilename, fileExtension)).renameTo(new File(
				strFile));
		return strFile;
	}

	/**
	 * Sets the extension of the temporary recording
	 */
	public static void setFileExtension(String strExtension) {
		// This is static, so it changes the extension for every instance and for
		// buildTempFilePath. It is appended as given, so include the leading dot.
		fileExtension = strExtension;
	}

	/**
	 * Removes a recording from disk and database
	 * 
	 * @param cntx
	 *            The Activity context
	 * @param id
	 *            The DB id of the file to remove
	 * @return The result of the deletion
	 */
	public static boolean DeleteLocalRecording(Context cntx, int id) {
		boolean bRet = false;

		// Get access to the database
		DatabaseHelper dbHelper = new DatabaseHelper(cntx);
		Cursor myCursor;
		try {
			dbHelper.openDatabase();
			myCursor = dbHelper
					.querySql("select recording_filename from myrecordings where _id="
							+ id);
			// When no row has that id, nothing is deleted and false is returned.
			if (!myCursor.moveToFirst()) {
				myCursor.close();
				dbHelper.close();
				return false;
			}
		} catch (SQLException sqle) {
			DialogHelper.showAlert(cntx, R.string.database,
					R.string.cannotopendatabase);
			return false;
		}

		// Get the filename
		String strFilename = myCursor.getString(myCursor
				.getColumnIndex("recording_filename"));
		// The file is deleted first. The row is removed even when the file delete fails or the
		// file is already gone.
		File pFile = new File(strFilename);
		pFile.delete();

		// Ok, now remove from DB
		bRet = dbHelper.executeSql("delete from myrecordings where _id=" + id);

		dbHelper.close();
		return bRet;
	}

	/**
	 * Returns the list of local recordings ready for preview
	 * 
	 * @return Vector with a list of local recordings
	 */
	public Vector<LocalRecordingEntry> getLocalRecordings() {
		// Get access to the database
		DatabaseHelper dbHelper = new DatabaseHelper(thisContext);
		Cursor myCursor;
		try {
			dbHelper.openDatabase();
			myCursor = dbHelper
					.querySql("select song_id, song_title, song_artist, recording_type, recording_filename, recording_length, recording_date, _id from myrecordings where userid="
							+ DatabaseUtils.sqlEscapeString(AppConfig.userId)
							+ " ORDER BY recording_date DESC");
			myCursor.moveToFirst();
		} catch (SQLException sqle) {
			DialogHelper.showAlert(thisContext, R.string.database,
					R.string.cannotopendatabase);
			// Callers get null when the database cannot be opened, and an empty vector when the
			// user has no recordings.
			return null;
		}

		// Create the list of recordings
		Vector<LocalRecordingEntry> vectorRecordingEntries = new Vector<LocalRecordingEntry>();
		// The loop is bounded by getCount, so an empty cursor adds nothing even though moveToFirst
		// failed.
		for (int i = 0; i < myCursor.getCount(); i++) {
			LocalRecordingEntry pRecordingEntry = new LocalRecordingEntry();
			pRecordingEntry.strSongID = myCursor.getString(myCursor
					.getColumnIndex("song_id"));
			pRecordingEntry.strSongTitle = myCursor.getString(myCursor
					.getColumnIndex("song_title"));
			pRecordingEntry.strSongArtist = myCursor.getString(myCursor
					.getColumnIndex("song_artist"));
			pRecordingEntry.iRecordingType = myCursor.getInt(myCursor
					.getColumnIndex("recording_type"));
			pRecordingEntry.strFilename = myCursor.getString(myCursor
					.getColumnIndex("recording_filename"));
			pRecordingEntry.iRecordingLength = myCursor.getInt(myCursor
					.getColumnIndex("recording_length"));
			pRecordingEntry.strRecordingDate = myCursor.getString(myCursor
					.getColumnIndex("recording_date"));
			pRecordingEntry.id = myCursor.getInt(myCursor
					.getColumnIndex("_id"));
			vectorRecordingEntries.add(pRecordingEntry);
			myCursor.moveToNext();
		}
		dbHelper.close();

		return vectorRecordingEntries;
	}

	/**
	 * Removes the temporary recording file
	 * 
	 * @param strExtension
	 *            The extension of the file to remove
	 */
	public void deleteTmpFile(String strExtension) {
		// The temporary recording has a fixed name. The extension is appended only because rktmp
		// has no dot.
		String strFile = sanitizePath("/rkmedia/rktmp", strExtension);

		File f = new File(strFile);
		f.delete();
	}

	// Helper methods
	private static String sanitizePath(String path, String extension) {
		// Every path is taken as relative to the external storage root, even with a leading slash.
		// The extension is appended only when no dot appears anywhere in the path, directories
		// included.
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		if (!path.contains(".")) {
			path += extension;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ path;
	}
}
