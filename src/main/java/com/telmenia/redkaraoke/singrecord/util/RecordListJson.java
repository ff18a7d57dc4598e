/*
 * Converts a list of SongItem objects to a JSON object holding one "List" array, and parses that
 * shape back. toJson writes each getter under a fixed key, and parseList reads the same keys into
 * the SongItem constructor in argument order. A round trip holds only while the key-to-getter
 * pairing in toJson and the key-to-argument pairing in parseList stay in step.
 */
package com.telmenia.redkaraoke.singrecord.util;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import com.telmenia.redkaraoke.singrecord.home.SongItem;

public final class RecordListJson {

	/**
	 * json-simple's JSONObject and JSONArray are raw Map and List types, so every put and add is
	 * an unchecked call.
	 */
	@SuppressWarnings("unchecked")
	public static JSONObject toJson(List<SongItem> songItems) {
		JSONObject json = new JSONObject();
		JSONArray list = new JSONArray();
		
		for(int i=0;i < songItems.size();i++){
			JSONObject item = new JSONObject();
			
			item.put("id", songItems.get(i).getSongId());
			item.put("songTitle", songItems.get(i).getArtist());
			item.put("songArtist", songItems.get(i).getAlbum());
			item.put("username1", songItems.get(i).getGenre());
			item.put("username2", songItems.get(i).getStyle());
			// The four counts are written as Java ints but come back from the parser as Long,
			// which parseList converts back to int.
			item.put("num_comments", songItems.get(i).getLineCount());
			item.put("num_likes", songItems.get(i).getPitch());
			item.put("num_playbacks", songItems.get(i).getTempo());
			item.put("num_recs", songItems.get(i).getLevel());
			item.put("userPhoto1", songItems.get(i).getLyrics());
			item.put("userPhoto2", songItems.get(i).getSubtitle());
			item.put("rec_image", songItems.get(i).getLyricsPath());
			item.put("type", songItems.get(i).getMediaType());
			item.put("access", songItems.get(i).getPath());
			item.put("quality", songItems.get(i).getThumbnail());
			// The only boolean field; parseList unboxes it, so the key must be present there.
			item.put("isYoutube", songItems.get(i).isFinished());
			item.put("username", songItems.get(i).getVideoPath());
			item.put("duet_days_left", songItems.get(i).getAudioPath());
			
			
			list.add(item);
			
		}
		json.put("List", list);
		
		return json;
	}
	
	/**
	 * Expects the shape toJson produces; a missing "List" key, a missing boolean or a missing
	 * count makes the parse throw rather than skip the item. An empty array gives an empty list.
	 */
	public static List<SongItem> parseList(String jsonString) {
		List<SongItem> songItems = new ArrayList<SongItem>();
		JSONObject json = (JSONObject) JSONValue.parse(jsonString);
		JSONArray list = (JSONArray)json.get("List");
		
		for(int i=0;i < list.size();i++){
			list.get(i);
			// Each element is turned back into JSON text and parsed again into a fresh JSONObject
			// before its fields are read.
			JSONObject item = (JSONObject)JSONValue.parse(list.get(i).toString());

			String id = (String)item.get("id");
			String songTitle = (String)item.get("songTitle");
			String songArtist = (String)item.get("songArtist");
			String username1 = (String)item.get("username1");
			String username2 = (String)item.get("username2");
			// Going through the decimal string turns e.g. 12L into int 12; a value outside the int
			// range makes parseInt throw.
			int num_comments = Integer.parseInt(String.valueOf((Long)item.get("num_comments")));
			int num_likes = Integer.parseInt(String.valueOf((Long)item.get("num_likes")));
			int num_playbacks = Integer.parseInt(String.valueOf((Long)item.get("num_playbacks")));
			int num_recs = Integer.parseInt(String.valueOf((Long)item.get("num_recs")));
			String userPhoto1 = (String)item.get("userPhoto1");
			String userPhoto2 = (String)item.get("userPhoto2");
			String rec_image = (String)item.get("rec_image");
			String type = (String)item.get("type");
			String access = (String)item.get("access");
			String quality = (String)item.get("quality");
			boolean isYoutube = (Boolean)item.get("isYoutube");
			String username = (String)item.get("username");
			String duet_days_left = (String)item.get("duet_days_left");
			
			SongItem songItem = new SongItem(id, songTitle, songArtist, username1, username2, num_comments, num_likes, num_playbacks, num_recs, userPhoto1, userPhoto2, rec_image, type, access, quality, isYoutube, username, duet_days_left);
			
			songItems.add(songItem);
		}
		
		return songItems;
	}

}
