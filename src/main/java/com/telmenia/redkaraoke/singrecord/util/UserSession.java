/*
 * Holds the signed-in user's profile for the whole app and runs the logins that fill it.
 * getUserProfile returns the profile held in memory. Otherwise it reloads the profile from JSON
 * saved in preferences and, outside the loading and login screens, starts one background
 * auto-login from the saved credentials. Successful logins end in loginByType, which fetches the
 * profile, writes ids and the profile JSON to the SFTBLT.CFG preferences and reports to the
 * callback on the UI thread. logout clears those preferences and resets AppConfig fields.
 */
package com.telmenia.redkaraoke.singrecord.util;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.LoadingScreenActivity;
import com.telmenia.redkaraoke.singrecord.LoginEmailActivity;
import com.telmenia.redkaraoke.singrecord.LoginFacebookActivity;
import com.telmenia.redkaraoke.singrecord.LoginUserPassActivity;
import com.telmenia.redkaraoke.singrecord.notifications.NotificationState;
import com.telmenia.redkaraoke.singrecord.profile.ProfileCache;
import com.telmenia.redkaraoke.singrecord.util.api.UserXmlParser;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;
import com.telmenia.redkaraoke.singrecord.webservice.UserProfile;

import java.util.List;
import java.util.Locale;

public final class UserSession {
	   /**
	    * loginByType and a failed login deliver the result on the UI thread; refreshNotifications,
	    * a failed registration and the auto-login fallback call it on their worker thread.
	    */
	   public interface ResultCallback {
	        void onResult(boolean success);
	    }
	
	private UserSession() {}

	
	/**
	 * Set while an auto-login started by getUserProfile is pending, so repeated profile lookups do
	 * not start more; that attempt's callback clears it.
	 */
	boolean autoLoginRunning = false;

	// Singleton pattern
	private static UserSession instance = null;
    public static UserSession getInstance() {
        if (instance == null) {
           instance = new UserSession();
        }
        return instance;
    }

    private UserProfile userProfile = null;
    
    /**
     * With no profile in memory this may start an auto-login in the background, and meanwhile
     * reads the last saved profile JSON synchronously. If the stored text is null or empty, Gson
     * yields null, so callers must handle a null profile, as the getters below do.
     */
    public UserProfile getUserProfile() {
    	
    	if(null != userProfile) {
    		return userProfile;
    	} else {
    		if (
    			!(App.getCurrentActivity() instanceof LoadingScreenActivity) && !(App.getCurrentActivity() instanceof LoginEmailActivity) && !(App.getCurrentActivity() instanceof LoginUserPassActivity) && !(App.getCurrentActivity() instanceof LoginFacebookActivity)
				) {
    			final Activity activity = App.getCurrentActivity(); 
    			if(autoLoginRunning == false) {
        			autoLoginRunning = true;
        			new Thread(new Runnable() { public void run() { 
        				try {
            				String username = AppPreferences.getUsername();
            				String password = AppPreferences.getPassword();
            				String facebookId = AppPreferences.getFacebookId();
            				String googleEmail = AppPreferences.getGoogleEmail();
            				String instagramId = AppPreferences.getInstagramId();
    						ResultCallback resultCallback = new ResultCallback() {
    							@Override
    							public void onResult(boolean success) {
    								autoLoginRunning = false;
    							}
    						};
            				// Saved credentials are tried in order: password, then Facebook id,
            				// Google email, Instagram id, each only with a non-empty username;
            				// types 1 to 3 match the cases in loginByType.
            				if(username.length() > 0 && password.length() > 0) {
            					UserSession.getInstance().login(activity, username, password, resultCallback);
            				} else if(username.length() > 0 && facebookId.length() > 0) {
            					UserSession.getInstance().loginByType(activity, facebookId, 1, resultCallback);
            				} else if(username.length() > 0 && googleEmail.length() > 0) {
            					UserSession.getInstance().loginByType(activity, googleEmail, 2, resultCallback);
            				} else if(username.length() > 0 && instagramId.length() > 0) {
            					UserSession.getInstance().loginByType(activity, instagramId, 3, resultCallback);
            				} else {
            					resultCallback.onResult(false); // no preferences. Force user need to login again
            				}
        				} catch(Exception e) {}
    				} }).start();
    			}
    		}
    		
    		Gson gson = new Gson();
    		userProfile = gson.fromJson(AppPreferences.getUserProfile(), UserProfile.class);
    		return userProfile;
    	}

    }

    
    // Functions to get users information
    public String getUserId() {
    	// Each getter may trigger the reload and auto-login in getUserProfile; a null profile
    	// gives an empty string.
    	return getUserProfile() == null? "" : getUserProfile().strUserProfileID;
    }

    public String getUserName() {
    	return getUserProfile() == null? "" : getUserProfile().strUserProfileName;
    }

    public String getBackgroundUrl() {
    	return getUserProfile() == null? "" : getUserProfile().strUserProfileBackgroundURL;
    }

    public String getPictureUrl() {
    	return getUserProfile() == null? "" : getUserProfile().strUserProfilePictureURL;
    }

    public String getBio() {
    	return getUserProfile() == null? "" : getUserProfile().strUserProfileBIO;
    }

    public String getGenderLocation(Activity activity) {
    	if(getUserProfile() == null) { 
    		return "";
    	}

    	// An empty gender gives "city, country"; the stored value "Hombre" picks the localized
    	// male string and any other value the female one.
    	if("".equals(getUserProfile().strUserProfileGenre)) {
        	return getUserProfile().strUserProfileCity + ", " + getUserProfile().strUserProfileCountry;
    	} else {
        	if(getUserProfile().strUserProfileGenre.equals("Hombre")) {
        		return activity.getString(R.string.male) + ", " + getUserProfile().strUserProfileCity + ", " + getUserProfile().strUserProfileCountry;
        	} else {
        		return activity.getString(R.string.female) + ", " + getUserProfile().strUserProfileCity + ", " + getUserProfile().strUserProfileCountry;
        	}
    	}
    }
    
    public boolean isVip() {
    	return getUserProfile() == null? false: (getUserProfile().strUserProfileGroup == null? false : getUserProfile().strUserProfileGroup.equals("VIP"));        	
    }
    
	/**
	 * Checks the credentials on a new thread, sending the advertising id when it can be read and
	 * an empty one otherwise. Success needs both the service result and AppConfig.isLoggedIn; the
	 * profile is then loaded by loginByType type 0 with the username from AppPreferences. Username
	 * and password are saved to preferences whatever the outcome.
	 */
	public void login(final Activity activity, final String username, final String password, final ResultCallback callback) {			
		new Thread(new Runnable() { public void run() { 
			
			RedKaraokeWebService webService = new RedKaraokeWebService();

			String adId = "";

			try {
				AdvertisingIdClient.Info adIdInfo = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(activity);
				adId = adIdInfo.getId();
			} catch (Exception e) {			    	
			}  
			
			if(webService.login(username, password, adId) && AppConfig.isLoggedIn) {
				UserSession.getInstance().loginByType(activity, AppPreferences.getUsername(), 0, callback);
			} else {
				AppLog.info("Login", "Login unsuccessful");
				
			    activity.runOnUiThread(new Runnable() { 
		            public void run() {
	    				if(callback != null) {
	    					callback.onResult(false);
	    				}
		            } 
		        });
			}
			
			// Save in preferences
			try {
				PreferencesWrapper preferencia = new PreferencesWrapper(App.getCurrentActivity(), App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0));

				preferencia.edit().putString("rk_username", username).commit();
				preferencia.edit().putString("rk_password", password).commit();
			} catch(Exception e) {}
		}}).start();			
    }

	/**
	 * Registers the account, then on a non-empty user id logs in with the identifier for
	 * loginType: 0 username, 1 Facebook id, 2 Google email, 3 Instagram id. Any other type leaves
	 * the identifier empty, and loginByType then reports failure.
	 */
	public void loginWithProfileData(final Activity activity, final String username, final String emailGoogle, final String password, final String email, final String datebirth, final String location, final String country, final String gender, final String facebookId, final String bio, final boolean isFan, final String instagramId, final String twitterId, final int loginType, final ResultCallback callback) {			
		new Thread(new Runnable() { public void run() { 
			RedKaraokeWebService webService = new RedKaraokeWebService();
			String userID = webService.register(activity, username, emailGoogle, password, email, datebirth, location, country, gender, facebookId, bio, isFan, instagramId, twitterId);
			
			if(!userID.equals("")) {

				String data = "";

				switch(loginType) {
					case 0:
						data = username;
						break;
					case 1:
						data = facebookId;
						break;
					case 2:
						data = emailGoogle;
						break;
					case 3:
						data = instagramId;
						break;
				}
				
				
				// Save in preferences
				try {
					PreferencesWrapper preferencia = new PreferencesWrapper(App.getCurrentActivity(), App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0)); 
					preferencia.edit().putString("rk_password", password).commit();
				} catch(Exception e) {}
				
				
				loginByType(activity, data, loginType, callback);
				
				
			} else {
				callback.onResult(false);
			}
		}}).start();

	}

    /**
     * Returns at once, without calling the callback, while another loginByType is running.
     * Otherwise a worker thread fetches the profile for the type, saves ids and profile on
     * success, then posts the result.
     */
    public void loginByType(final Activity activity, final String data, final int type, final ResultCallback callback) {

    	if(loginInProgress) {
    		return;
    	}

		loginInProgress = true;
		
		new Thread(new Runnable() { public void run() { 

			
			boolean statusOK = false;
			
        	switch(type) {
        		case 0:
        			// Type 0 tries the full profile lookup first and falls back to building the
        			// profile from the parsed XML user; an empty username fails both.
        			if(!data.equals("")) {
        				RedKaraokeWebService webService = new RedKaraokeWebService();    				
        				if(webService.getUserProfile(data)) {
        					statusOK = true;
        					userProfile = webService.userProfile;
        				} else {
        			        UserXmlParser userXmlParser = RedKaraokeWebService.getUserByUsername(data);
        					if(userXmlParser != null) {
        						if(userXmlParser.getUser() != null) {
        							userProfile = new UserProfile(userXmlParser);
        			    			statusOK = true;
        			    		}
        					}
        				}
        			}
        			break;
        		case 1:
        			statusOK = loginByFacebook(activity, data);
        			break;
            	case 2:
            		RedKaraokeWebService webService = new RedKaraokeWebService();
        			if(webService.getUserProfileByGoogle(data)) {
        				statusOK = true;
    					userProfile = webService.userProfile;
        			}
            		break;
            	case 3:
        			statusOK = loginByInstagram(activity, data);
            		break;
        	}

        	if(statusOK) {
            	
            	// Save in preferences
            	try {
            		
					// Reads back the profile just set in the switch; being non-null, it is
					// returned without any reload.
					UserProfile userProfile = UserSession.getInstance().getUserProfile();
					PreferencesWrapper preferencia = new PreferencesWrapper(App.getCurrentActivity(), App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0)); 
					preferencia.edit().putString("rk_username", userProfile.strUserProfileName).commit();
					preferencia.edit().putString("rk_usergroup", userProfile.strUserProfileGroup).commit();
					preferencia.edit().putString("rk_userid", userProfile.strUserProfileID).commit();
					preferencia.edit().putFloat("c2dm_registrationVersion", 0).commit();	// Indicar valor para borrar el id de registro de google			
					preferencia.edit().putString("c2dm_registrationId", "").commit(); 	// Borrar el c2dm_registrationId
					        	
            		// For type 0 the login name used overwrites the rk_username value taken from
            		// the profile just above.
            		switch(type) {
            			case 0:
            				preferencia.edit().putString("rk_username", data).commit();            				
            				break;
            			case 1:
            				preferencia.edit().putString("rk_facebookid", data).commit();
            				break;
            			case 2:
            				preferencia.edit().putString("rk_googleemail", data).commit();
            				break;
            			case 3:
            				preferencia.edit().putString("rk_instagramid", data).commit();
            				break;
            		}
            	} catch(Exception e) {}  
        		
            	
            	// Save user profile in preferences
            	saveProfile();
        	}
        	
        	// The result is posted through runOnUiThread, so without an activity no callback is
        	// delivered.
        	if(callback != null && activity != null) {
        		final boolean resultSuccess = statusOK;
        	    activity.runOnUiThread(new Runnable() { 
                    public void run() {
                    	callback.onResult(resultSuccess);
                    } 
                });
        	}

        	loginInProgress = false;

        }}).start();
	}
	
	/**
	 * Guards loginByType against overlapping runs; set on the calling thread and cleared on the
	 * worker thread after the result is posted.
	 */
	private boolean loginInProgress = false;
    
    /**
     * Fails at once when the advertising id cannot be read, unlike login, which continues with an
     * empty id; on a service hit the held profile is replaced.
     */
    private boolean loginByInstagram(Activity activity, String data) {
    	boolean statusOK = false;
    	String adId = "";
    	
		try {
			AdvertisingIdClient.Info adIdInfo = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(activity);
			adId = adIdInfo.getId();
		} catch (Exception e) {
			return false;
		}  
    	
    	RedKaraokeWebService webService = new RedKaraokeWebService();
    	if(webService.getUserProfileByInstagram(data, adId)) {
			statusOK = true;
			userProfile = webService.userProfile;
    	}
    	
		return statusOK;
	}

    
    /**
     * Same flow as loginByInstagram, using the Facebook lookup.
     */
    private boolean loginByFacebook(Activity activity, String data) {
		boolean statusOK = false;
		RedKaraokeWebService webService = new RedKaraokeWebService();

		String adId = "";
		
		try {
			AdvertisingIdClient.Info adIdInfo = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(activity);
			adId = adIdInfo.getId();
		} catch (Exception e) {
			return false;
		}  
			
		if(webService.getUserProfileByFacebook(data, adId)) {
			statusOK = true;
			userProfile = webService.userProfile;
    	} 
		    		
		return statusOK;
    }

    // Functions for the current logged user
    public boolean isCurrentUserName(String username) {
        return username.equalsIgnoreCase(getUserProfile().strUserProfileName);
    }

    /**
     * On a worker thread, reads counts for the held profile's id, using the field directly, so no
     * reload happens. The first entry's action type becomes the notification count and its read
     * status the message count, and the total is their sum, e.g. 3 and 2 give 5. Any exception,
     * including a missing profile, reports false.
     */
    public void refreshNotifications(final ResultCallback callback) {
    	
		new Thread(new Runnable() { public void run() { 
			try{
			

	    		List<NotificationState> notificationState = RedKaraokeWebService.getNotificationsCount(userProfile.strUserProfileID).getNotifications();

	    		userProfile.setNumNotifications(Integer.valueOf(notificationState.get(0).getActionType()));
	    		userProfile.setNumPrivateMessages(Integer.valueOf(notificationState.get(0).getReadStatus()));
	    		userProfile.setNumTotalNotMess((userProfile.numNotifications + userProfile.numPrivateMessages));
	    		
			   	callback.onResult(true);	    
	    		
			   	// Save user profile in preferences
			   	saveProfile();
			} catch (Exception e) {
				callback.onResult(false);	    		
			}
		}}).start();
    		
    		 
	}

	/**
	 * Removes saved names, password and ids. It then marks the user logged out and sets songTitle
	 * and songArtist to the device language in lower case, e.g. "en", with empty device model and
	 * name.
	 */
	public void logout() {
		try {
			
			PreferencesWrapper preferencia = new PreferencesWrapper(App.getCurrentActivity(), App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0)); 
			
			// Clean saved user and password
			preferencia.edit().remove("rk_username").commit();
			preferencia.edit().remove("rk_password").commit();
			
			// Clean saved user ids
			preferencia.edit().remove("rk_facebookid").commit();
			preferencia.edit().remove("rk_googleemail").commit();
			preferencia.edit().remove("rk_usergroup").commit();
			preferencia.edit().remove("rk_userid").commit();
			preferencia.edit().remove("rk_instagramid").commit();
			
		} catch(Exception e) {
			
		}


		// Clean other preferences
		AppConfig.isLoggedIn = false;
		AppConfig.songTitle = Locale.getDefault().getLanguage().toLowerCase();
		AppConfig.songArtist = Locale.getDefault().getLanguage().toLowerCase();
		AppConfig.deviceModel = "";
		AppConfig.deviceName = "";
		
		if("rk".equalsIgnoreCase("tcms"))
		{
			AppConfig.songTitle = "es";
			AppConfig.songArtist = "es";
		}
		
		userProfile = null;
		// the next user's profile tabs must not show this user's lists
		ProfileCache.getInstance().clear();
	}

    public String getSiteUrl() {
        return getUserProfile().strUserProfileSite;
    }

	/**
	 * Saves the held profile as Gson JSON under user_profile, the text getUserProfile reloads when
	 * nothing is in memory; does nothing without a profile.
	 */
	public void saveProfile() {
		if(userProfile != null) {
			Gson gson = new Gson();
			String userProfileString = gson.toJson(userProfile);
			
	    	// Save in preferences
	     	try {
				PreferencesWrapper preferencia = new PreferencesWrapper(App.getCurrentActivity(), App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0)); 
				preferencia.edit().putString("user_profile", userProfileString).commit();
	     	} catch(Exception e) {}
		}
	}
    
    /**
     * Checks only the field, so unlike getUserProfile it never reloads or starts an auto-login.
     */
    public boolean hasProfile() {
    	return userProfile != null;
    }

	public String getUserGroup() {
    	return getUserProfile() == null? "VIP" : getUserProfile().strUserProfileGroup;
    }

}
