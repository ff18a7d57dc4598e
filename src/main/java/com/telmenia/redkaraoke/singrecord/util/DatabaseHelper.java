package com.telmenia.redkaraoke.singrecord.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local SQLite database of saved recordings (table myrecordings).
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "myrecordings.db";
    private final Context context;
    private SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        // Version 1, and onUpgrade does nothing: raising the version keeps the existing table
        // unchanged.
        super(context, NAME, null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // recording_date is filled by SQLite when an insert leaves it out.
        db.execSQL("create table myrecordings (_id integer primary key autoincrement, song_id text, song_title text,"
                + " song_artist text, recording_type integer, recording_filename text, recording_length integer,"
                + " recording_date timestamp default current_timestamp, userid text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Opens the database, creating it with an empty table when it does not exist yet. */
    public void openDatabase() {
        // The first call creates the file and runs onCreate.
        db = getWritableDatabase();
    }

    /** Puts back the database as the app ships it: an empty table, made on the next open. */
    public void copyFromAssets() {
        // Closed before deletion so no open handle remains; call openDatabase again before any
        // query.
        close();
        context.deleteDatabase(NAME);
    }

    /**
     * Errors surface as SQLException from execSQL; true is the only return.
     */
    public boolean executeSql(String sql) {
        db.execSQL(sql);
        return true;
    }

    /**
     * No bound arguments; the caller closes the cursor.
     */
    public Cursor querySql(String sql) {
        return db.rawQuery(sql, null);
    }
}
