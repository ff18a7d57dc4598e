/*
 * Keeps one row per downloaded karaoke in the mysongs table of a private SQLite database. Each
 * operation opens the database, creating the table if it is missing, runs its one statement and
 * closes it again. Rows are keyed by id, so saving the same id twice replaces the earlier row.
 */
package com.telmenia.redkaraoke;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telmenia.api.KaraokeItem;

import java.util.Vector;

/** The karaokes saved on the device for singing offline (their files are /rkmedia/rktmp<id>.abm and .abl). */
public class LocalSongStore {
	/**
	 * Column order shared by saveSong's values and the cursor indexes used in getSongs; reordering
	 * it changes which value lands in which field.
	 */
	private static final String[] COLUMNS = { "id", "userid", "title", "artist", "genre", "composer", "image", "rating",
			"duration", "extra", "format", "year" };
	private final Context context;

	public LocalSongStore(Context context) {
		this.context = context;
	}

	private static SQLiteDatabase open(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase("mysongs.db", Context.MODE_PRIVATE, null);
		db.execSQL("create table if not exists mysongs (id text primary key, userid text, title text, artist text, genre text,"
				+ " composer text, image text, rating text, duration text, extra text, format text, year text)");
		return db;
	}

	/**
	 * values must follow the COLUMNS order with at least twelve entries; fewer throws
	 * ArrayIndexOutOfBoundsException, and any extra entries are ignored.
	 */
	public void saveSong(String... values) {
		ContentValues row = new ContentValues();
		for (int i = 0; i < COLUMNS.length; i++)
			row.put(COLUMNS[i], values[i]);
		SQLiteDatabase db = open(context);
		// replace inserts the row, or overwrites the existing one with the same id.
		db.replace("mysongs", null, row);
		db.close();
	}

	public static void removeSong(Context context, String id) {
		SQLiteDatabase db = open(context);
		db.delete("mysongs", "id = ?", new String[] { id });
		db.close();
	}

	/**
	 * Returns the saved songs sorted by title; only some columns are copied into each KaraokeItem,
	 * and every item is marked downloaded.
	 */
	public Vector<KaraokeItem> getSongs() {
		Vector<KaraokeItem> songs = new Vector<KaraokeItem>();
		SQLiteDatabase db = open(context);
		Cursor c = db.query("mysongs", COLUMNS, null, null, null, null, "title");
		while (c.moveToNext()) {
			KaraokeItem k = new KaraokeItem();
			k.id = c.getString(0);
			k.title = c.getString(2);
			k.artist = c.getString(3);
			k.genre = c.getString(4);
			k.imageUrl = c.getString(6);
			k.rating = c.getString(7);
			k.duration = c.getString(8);
			k.year = c.getString(11);
			k.downloaded = "1";
			songs.add(k);
		}
		c.close();
		db.close();
		return songs;
	}
}
