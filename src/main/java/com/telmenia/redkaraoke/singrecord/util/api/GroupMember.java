package com.telmenia.redkaraoke.singrecord.util.api;

//Model for group member or group duet member.
public final class GroupMember {
	//Member username.
	private String username;
	
	//Member avatar.
	private String avatar;
	
	//Whether the member is VIP.
	private boolean vip = false;
	
	//Constructs a GroupMember with the parameters.
	//@param username member username.
	//@param avatar member avatar.
	//@param vip whether the member is VIP.
	public GroupMember(final String username, final String avatar, final boolean vip) {
		this.username = username;
		this.avatar = avatar;
		this.vip = vip;
	}
	
	//Return the username
	//@return The username.
	public final String getUsername() {
		return username;
	}
	
	//Return the member or partner avatar.
	//@return The avatar.
	public final String getAvatar() {
		return avatar;
	}
	
	//Return if the member is VIP.
	//@return The VIP status.
	public final boolean isVip() {
		return vip;
	}
	
	//Compares the username, ignoring case, with a String; any other object counts as empty.
	@Override
	public final boolean equals(final Object obj) {
		// Any non-String argument, including null or another GroupMember, is compared as the empty
		// string.
		String other = "";
		
		if (obj instanceof String) {
			other = (String)obj;
		}
		// Throws if username is null; hashCode is not overridden to match this equality.
		return username.equalsIgnoreCase(other);
	}
}
