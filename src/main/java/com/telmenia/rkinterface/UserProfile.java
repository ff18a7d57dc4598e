/*
 * Plain public-field holder for one user's profile: identity, picture and site links, biography,
 * counts of recordings, comments and fans, and details such as occupation and location.
 */
package com.telmenia.rkinterface;

// User profile class
public class UserProfile {
	// Definitions
	public String strUserProfileID;
	public String strUserProfileName;
	public String strUserProfilePictureURL;
	public String strUserProfileSite;
	public String strUserProfileHomePage;
	public String strUserProfileBIO;
	public int iNumRecordings;
	public int iNumComments;
	public int iNumFans;
	public String strUserProfileOccupation;
	public String strUserProfileGroup;
	public String strUserProfileGenre;
	public String strUserProfileCity;
	public String strUserProfileCountry;
	public String strUserProfileLikes;
}
