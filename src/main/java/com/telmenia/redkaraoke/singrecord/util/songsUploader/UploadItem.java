/*
 * Holds the data for one recording upload: file path, song, user token, visibility, partner, type,
 * label, comment and the selected friends' ids. The constructor sets every field except extra,
 * which stays empty unless setExtra changes it. The friend list is reduced to a comma-separated id
 * string.
 */
package com.telmenia.redkaraoke.singrecord.util.songsUploader;

import com.telmenia.redkaraoke.singrecord.edit.FriendItem;

import java.util.ArrayList;

public final class UploadItem
{
	private String comment;
	private String editIds;
	private String extra = "";
	private String label;
	/**
	 * The constructor always overwrites this default, along with isPublic and isLocal.
	 */
	private String partnerId = "0";
	private String token;
	private String userId;
	private UploadType type;
	private boolean isPublic = true;
	private boolean isLocal = false;
	private String filePath;
	private String name;
	private int songId;

	public enum UploadType
	{
		STANDAR,
		OPEN_DUET,
		CLOSE_DUET,
		ADDVOICE,
		REUPLOAD,
		OPEN_GROUP,
		CLOSE_GROUP
	}

	public UploadItem(String file,
					  String name,
					  String userId,
					  int songId,
					  String token,
					  boolean isPublic,
					  String partnerId,
					  UploadType type,
					  String label,
					  String comment,
					  boolean isLocal,
					 ArrayList<FriendItem> editIds
				     ){
		this.filePath = file;
		this.name = name;
		this.songId = songId;
		this.token = token;
		this.type = type;
		this.isPublic = isPublic;
		this.partnerId = partnerId;
		this.userId = userId;
		this.label = label;
		this.comment = comment;
		this.isLocal = isLocal;
		// A null friend list leaves editIds null.
		if( editIds!=null )
			this.editIds = joinEditIds(editIds);
	}

	/**
	 * Builds the string on the field itself and also returns it. Friends with ids 5 and 9 give
	 * "5,9" once the trailing comma is cut. An empty list leaves nothing to cut and returns null,
	 * so the constructor stores null.
	 */
	private String joinEditIds(ArrayList<FriendItem> editIds)
	{
		this.editIds = "";
		for( FriendItem oppIds : editIds )
		{
			this.editIds += oppIds.getId();
			this.editIds += ",";
		}
		if( this.editIds.length()>0 )
		{
			this.editIds = this.editIds.substring(0, this.editIds.length() - 1);
			return this.editIds;
		}
		return null;
	}

	public final String getFilePath(){
		return this.filePath;
	}

	public final String getName(){
		return this.name;
	}

	public final int getSongId(){
		return this.songId;
	}

	public final String getToken(){
		return this.token;
	}

	public final UploadType getType(){
		return this.type;
	}

	public final boolean isPublic(){
		return this.isPublic;
	}

	public final String getPartnerId(){
		return this.partnerId;
	}

	public final String getUserId(){
		return this.userId;
	}

	public final String getLabel(){
		return label;
	}

	public final String getComment(){
		return comment;
	}

	public final String getExtra(){
		return extra;
	}

	public final void setExtra(String extra){ this.extra = extra; }

	public final boolean isLocal(){
		return isLocal;
	}

	public final String getEditIds(){
		return editIds;
	}
}
