package com.telmenia.redkaraoke.singrecord.util;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Environment;

import com.telmenia.redkaraoke.singrecord.home.SongItem;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.RecordingPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/** 
 * Helper Class for managing local recordings for a specified user. 
 */
public final class LocalRecordingManager {

	private final Context context;
	
	/** 
	 * Local Recording Manager that keeps the given context.
	 * @param context the context to be used when saving the recording 
	 */
	public LocalRecordingManager(Context context) {
		this.context = context;
	}

    /**
     * Saves a recording and optionally associates it with the user account.
     * 
     * @param belongsToUser whether the recording must be tied to the user's account.
     * @param trackno the track identifier as retrieved by the tracks sources.
     * @param trackname the track title.
     * @param artistname the artist name.
     * @param vocalCount the recording type stored in the database; 2 saves a .3gp file, any other value an .mp4 file.
     * @return the absolute file path for the saved recording.
     */
    public final String saveRecording(Boolean belongsToUser, String trackno, String trackname, String artistname,
            int vocalCount) {
        String filepath;
        if (vocalCount == 2) {
            String tmp = RecordingPaths.getTempFilePath();
            // Calls getTempFilePath again instead of reusing tmp; both must return the same path.
            File tmpFile = new File(RecordingPaths.getTempFilePath());
            if (!tmpFile.exists()) {
                AppLog.logError("LocalRecording Manager", "File " + tmp + " does not seem to exist");
                return "";
            }

            // Add current date to sd Filename: "/rkmedia/file" 
            Date da = new Date();
            filepath = buildStoragePath("/rkmedia/" + da.getTime(), ".3gp");
            // The renameTo result is ignored, so the returned path may not exist; the rename fails
            // across file systems.
            tmpFile.renameTo(new File(filepath));

        } else {
            String tmp = RecordingPaths.getTempFilePath();
            File tmpFile = new File(RecordingPaths.getTempFilePath());
            if (!tmpFile.exists()) {
                AppLog.logError("LocalRecording Manager", "File " + tmp + " does not seem to exist");
                return "";
            }

            // Add current date to sd Filename: "/rkmedia/file" 
            Date da = new Date();
            filepath = buildStoragePath("/rkmedia/" + da.getTime(), ".mp4");
            
            tmpFile.renameTo(new File(filepath));
        }
        
        AppLog.info("SaveLocalRecording", "Saving Local Recording:" + filepath);

        // Unboxes the Boolean, so null throws a NullPointerException.
        if (belongsToUser) {
            DatabaseHelper dh = new DatabaseHelper(context);
            try {
                dh.openDatabase();
            } catch (SQLException e) {
                // Copying database from  application assets..
                try {
                    // If the database cannot be opened, the bundled copy is restored once and
                    // opened again; if that also fails, the file stays saved but unrecorded.
                    dh.copyFromAssets();
                    dh.openDatabase();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return filepath;
                }
            }

            boolean dbstatus = true;
            // Quotes are doubled because the values are concatenated into SQL; filepath and the
            // user id are inserted without that doubling.
            trackname = trackname.replace("'", "''");
            artistname = artistname.replace("'", "''");
            String sqlinsert = "insert into myrecordings (song_id, song_title, song_artist," +
                    "recording_type, recording_filename, recording_length, userid) values ('" +
                    String.valueOf(trackno).replace("'", "''") + "','" + trackname + "','" + artistname + "'," + vocalCount + ",'" +
                    filepath + "',0,'" + UserSession.getInstance().getUserProfile().strUserProfileID + "')";
            try {
                dbstatus = dh.executeSql(sqlinsert);
            } catch (SQLException e) {
                AppLog.logError("SQL INSERT", e.getMessage());
                AppLog.logError("SQL INSERT", sqlinsert);
                // This path returns without closing the helper.
                return filepath;
            }

            if (!dbstatus)
                AppLog.info("savelocalrecording", "Recording not saved in database");
            dh.close();

        }

        return filepath;
    }

    /**
     * Builds a filepath to the recorded file on external storage and, if the filename
     * contains no dot, appends the extension passed as argument.
     * @param filename the filename without any extension suffix
     * @param extension the extension to be appended if the filename has no dot
     * @return the recording path and filename
     */
    private static String buildStoragePath(String filename, String extension) {
        // Keeps a leading slash so the name joins correctly to the storage root.
        if (filename.startsWith("/") == false) {
            filename = "/" + filename;
        }
        
        // A dot anywhere in the path, including directories, suppresses the extension.
        if (filename.contains(".") == false) {
            return Environment.getExternalStorageDirectory().getAbsolutePath() + filename + extension;
        }
        
        return Environment.getExternalStorageDirectory().getAbsolutePath() + filename;
    }

    /**
     * Deletes a recording. 
     * 
     * @param context the context to be used to delete from the database.
     * @param recording_id the recording id in the database.
     * @return whether the deletion from the database was completed or not. It is not warranted that the
     * local recording is actually deleted from the filesystem when this result is true.
     */
    public static boolean deleteRecording(Context context, int recording_id) {
        Cursor c;
        boolean returnstatus = false;
        
        DatabaseHelper dh = new DatabaseHelper(context);        
        try {             
            dh.openDatabase();        
            // If the query returns no row, reading the column below throws, it is caught, and
            // false is returned.
            c = dh.querySql("select recording_filename from myrecordings where _id=" + recording_id);
            c.moveToFirst();
        } catch (SQLException e) {
            return returnstatus;
        }
        
        try {
            String strSQL = "";        
            String fname = c.getString(c.getColumnIndex("recording_filename"));   
            File f = new File(fname);
            // The delete result is ignored; the database row is removed even if the file stays.
            f.delete();         
            strSQL = "delete from myrecordings where _id=" + recording_id;
            boolean dbstatus = dh.executeSql(strSQL);
            
            if (dbstatus) 
                returnstatus = true;     
            
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        dh.close();   
        return returnstatus;
    }

    /**
     * Lists the locally saved recordings associated to this user.
     * @return the list of recordings tied to the user.
     */
    public final ArrayList<SongItem> listRecordings() {
        Cursor c = null;
        ArrayList<SongItem> recordings = null;
        
        DatabaseHelper dh = new DatabaseHelper(context);        
        try {
            dh.openDatabase();
        } catch (SQLException e) {            
            // Only an SQLException gives null; other open errors continue to the query.
            return null;
        } catch (Exception e) {
        }
	
        try {
            c = dh.querySql("select song_id, song_title, song_artist, " +
                            "recording_type, recording_filename, recording_length, " +
                            "recording_date, _id from myrecordings where userid='" + 
                            UserSession.getInstance().getUserProfile().strUserProfileID + "' ORDER BY recording_date DESC");
            c.moveToFirst();
            
        } catch (Exception e) {
        }
        
	    recordings = new ArrayList<SongItem>();
    
	    int i = 0;
	    // Null when the query fails, which yields an empty list instead of null.
	    while (c != null && i < c.getCount()) {
            int msource = 0;
            String sid;
            String mtitle;
            String martist;
            String musername;
            String mid;
            String mfilename;
            String mdate;
            
            int val = c.getInt(c.getColumnIndex("recording_type"));
            // Type 1 maps to source 3; 2 and every other value map to 1.
            switch (val) {
                case 1:
                    msource = 3;
                    break;
                case 2:
                    msource = 1;
                    break;
                default:
                    msource = 1;
                    break;
            }
                
            sid      = c.getString(c.getColumnIndex("_id"));
            mtitle   = c.getString(c.getColumnIndex("song_title"));
            martist  = c.getString(c.getColumnIndex("song_artist"));
            // Name comes from the session, not the row, since rows are filtered by the current
            // user id.
            musername= UserSession.getInstance().getUserProfile().strUserProfileName;
            mid      = c.getString(c.getColumnIndex("song_id"));
            mfilename= c.getString(c.getColumnIndex("recording_filename"));
            mdate    = c.getString(c.getColumnIndex("recording_date"));
            
            SongItem mi = new SongItem(sid,mtitle, martist, musername, mid, msource, mfilename);
            recordings.add(mi);    
            i++;
            c.moveToNext();
	    }
        
	    dh.close();        
        return recordings;
    }
	
    /**
     * Looks up a locally saved recording of this user by its id.
     * @return the last matching recording, or null if there is none.
     */
    public final SongItem getRecording(String id) {
        Cursor c;
        SongItem lasRecording = null;
        DatabaseHelper dh = new DatabaseHelper(context);        
        try {
            dh.openDatabase();
            c = dh.querySql("select song_id, song_title, song_artist, " +
                    "recording_type, recording_filename, recording_length, " +
                    "recording_date, _id from myrecordings where _id='" + 
                    String.valueOf(id).replace("'", "''") + "' and userid='" +
                    UserSession.getInstance().getUserProfile().strUserProfileID +
                    "' ORDER BY recording_date DESC");
            c.moveToFirst();
        } catch (SQLException e) {
            return lasRecording;
        }

        Vector<SongItem> recordings = new Vector<SongItem>();

        int i = 0 ;
        // The whole result is walked, so the last row wins; unique ids should give at most one.
        while (i < c.getCount()) {
            int msource = 0;
            String sid;
            String mtitle;
            String martist;
            String musername;
            String mid;
            String mfilename;
            String mdate;

            int val = c.getInt(c.getColumnIndex("recording_type"));
            switch (val) {
                case 1:
                    msource = 3;
                    break;
                case 2:
                default:
                    msource = 1;
                    break;
            }

            sid      = c.getString(c.getColumnIndex("_id"));
            mtitle   = c.getString(c.getColumnIndex("song_title"));
            martist  = c.getString(c.getColumnIndex("song_artist"));
            musername= UserSession.getInstance().getUserProfile().strUserProfileName;
            mid      = c.getString(c.getColumnIndex("song_id"));
            mfilename= c.getString(c.getColumnIndex("recording_filename"));
            mdate    = c.getString(c.getColumnIndex("recording_date"));

            lasRecording = new SongItem(sid,mtitle, martist, musername, mid, msource, mfilename);
            recordings.add(lasRecording);
            i++;
            c.moveToNext();
        }

        dh.close();
        return lasRecording;
    }

    /**
     * Counts the number of recordings in the database.
     * @return the number of recordings.
     */
    public final int getRecordingCount() {
        Cursor c;
        long size = 0;
        
        DatabaseHelper dh = new DatabaseHelper(context);    
        try {
            dh.openDatabase();
            // Counts every user's recordings, unlike listRecordings, which filters by user.
            c = dh.querySql("SELECT count(*) from myrecordings");
            c.moveToFirst();        
        } catch (SQLException e) {
            return 0;
        }
        size = c.getInt(0);    
        
        dh.close();
        return (int) size;            
    }
}
