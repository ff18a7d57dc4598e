/*
 * Signs a user in through Facebook. onCreate opens a Facebook session that asks for email,
 * birthday, location and friends permissions. Once the session is open, it requests the user's id,
 * name, email, birthday and gender. A background thread parses the reply into day, month, year and
 * a numeric gender, then hands it to UserSession: first by Facebook id, and if that fails, as a
 * new registration built from the profile data. Either success clears the task and starts
 * HomeActivity. onActivityResult passes results back to the Facebook session so the login begun by
 * openActiveSession can finish.
 */
package com.telmenia.redkaraoke.singrecord;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.telmenia.redkaraoke.singrecord.analytics.AnalyticsDispatcher;
import com.telmenia.redkaraoke.singrecord.analytics.LoginEvent2;
import com.telmenia.redkaraoke.singrecord.analytics.SignUpEvent2;
import com.telmenia.redkaraoke.singrecord.dialogs.TermsDialog;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.util.ActivityUtils;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.AppPreferences;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFacebookActivity extends Activity {
	
	
	private RedKaraokeWebService webService;
    private ProgressDialog progressDialog;
    /**
     * Holds this activity so the nested callbacks, where this means the callback object, can pass
     * it to UserSession and to Intents.
     */
    private LoginFacebookActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		webService = new RedKaraokeWebService();
		super.onCreate(savedInstanceState);
		activity=this;
		
	    ActivityUtils.applyScreenOrientation(this);
	    // Passing true lets the SDK show its login UI when no session is cached. The callback
	    // fires on each session state change, so the profile request is only made once isOpened is
	    // true.
	    Session.openActiveSession(this, true, Arrays.asList("email", "user_birthday", "user_location", "user_friends"), new Session.StatusCallback() {

	      @Override
	      public void call(final Session session, SessionState state, Exception exception) {
	        if (session.isOpened()) {
	          // make request to the /me API
	          Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
	    	  public void onCompleted(final GraphUser user, Response response) {
	    		Log.d("FACEBOOK_BOX","FACEBOOK_BOX");
	    		// Work goes ahead only for a non-null user, only while this session is still the
	    		// active one, and only while AppConfig.isTablet is false. Setting the flag to true
	    		// here and back to false at the end of the thread stops a second callback from
	    		// starting another parse-and-login pass while one is running.
	    		if (user != null && session == Session.getActiveSession() && !AppConfig.isTablet) {
	    			AppConfig.isTablet = true;
	    			 new Thread(new Runnable() {
	 	                public void run() {
	 	                	  String name = "";
	 	                      String emailStr  = "";
	 	                      String birthDay  = "";
	 	                      String gender    = "";
	 	                      String gendernum = "";
	 	                      String facebookId = "";
	 	                      String day = "";
	 	                      String month = "";
	 	                      String year = "";
	 	                      
	 	                      // getString throws JSONException for a missing key. Later keys are
	 	                      // then skipped and keep their "" defaults; a missing email stays "".
	 	                      try {
	 	                            facebookId = user.getId();
	 	                            name = user.getName();
	 	                            JSONObject temp = user.getInnerJSONObject();
	 	                            emailStr = temp.optString("email", "");
	 	                            birthDay = temp.getString("birthday");
	 	                            gender = temp.getString("gender");
	 	                            
	 	                            
	 	                      } catch (JSONException e) {
	 	                            e.printStackTrace();
	 	                      }
	     	    			    
	     	    			    // LLAMAR CON EL CALLBACK
	 	                        if(facebookId!="")
	 	                        {	 
	 	                        	
	 	                        	 // Check birthday
	 	                             if(!birthDay.equals(""))
	 	                             {
	 	                                    try
	 	                                    {
	 	                                          // Splits on '/' and assigns by piece count:
	 	                                          // "03/15/1990" gives month 03, day 15 and year 1990;
	 	                                          // "03/15" gives month and day and leaves year "";
	 	                                          // "1990" gives year only. Any other count leaves all
	 	                                          // three empty.
	 	                                          String[] bd = birthDay.split("/");
	 	                                          if(bd.length==3)
	 	                                          {
	 	                                                month = bd[0];
	 	                                                day = bd[1];
	 	                                                year = bd[2];
	 	                                          }
	 	                                          else if(bd.length==2)
	 	                                          {
	 	                                                month = bd[0];
	 	                                                day = bd[1];
	 	                                          }
	 	                                          else if(bd.length==1)
	 	                                          {
	 	                                                year = bd[0];
	 	                                          }
	 	                                    }
	 	                                    catch (Exception e) {
	 	                                          
	 	                                    }
	 	                             }
	 	                             
	 	                             // Check gender
	 	                             if(gender.equalsIgnoreCase("male"))
	 	                                    gendernum="1";
	 	                             else if(gender.equalsIgnoreCase("female"))
	 	                                    gendernum="2";
	 	                             else
	 	                                    gendernum="0";
	 	                             
	 	                             // Copied into final locals so the anonymous callbacks below
	 	                             // can read them.
	 	                             final String finalEmail = emailStr;
	 	                             final String finalDay = day;
	 	                             final String finalMonth = month;
	 	                             final String finalYear = year;
	 	                             final String finalGender = gendernum;
	 	                             
	 	                             // Tries the Facebook id with type 1 first. A true result
	 	                             // counts as an existing account and goes straight to
	 	                             // HomeActivity; a false one falls through to registration
	 	                             // with the profile data.
	 	                             UserSession.getInstance().loginByType(activity, facebookId, 1, new UserSession.ResultCallback() {
	 	            										@Override
	 	            										public void onResult(boolean result) {
	 	            											if(!result) {
	 	            												// When the stored registration count is 9999 or
	 	            												// more, no registration is attempted and the dialog
	 	            												// is dismissed and the screen is closed.
	 	            												if(AppPreferences.getNumRegistrations()>=9999) {
	 	            													if (progressDialog!=null && !isFinishing()) progressDialog.dismiss();
	 	            													finish();
	 	            												}
	 	            												else {
	 	            													 String language = AppPreferences.getLanguage(); 
	 	            													 
	 	    																// Registers with the parsed profile. Empty strings
	 	    																// fill the arguments this path has no value for, and
	 	    																// the same type 1 is passed as in the first call.
	 	    																UserSession.getInstance().loginWithProfileData(activity, user.getName(), finalEmail, "", finalDay, finalMonth, finalYear, "", finalGender, user.getId(), language, false, "", "", 1,new UserSession.ResultCallback() {
	 	    																	
	 	    																	@Override
	 	    																	public void onResult(boolean result) {
	 	    																		if (progressDialog!=null && !isFinishing()) progressDialog.dismiss();
	 	    																		// A failed registration just closes this screen,
	 	    																		// returning to whatever started it.
	 	    																		if (!result) finish();
	 	    																		if (result) {
	 	    																			 // Pantalla de nuevo registro
	 	    																	        AnalyticsTracker.trackScreen("[PFX]sign_up[SFX]", activity);
	 	    																	        AnalyticsDispatcher.dispatch(new SignUpEvent2("Facebook", true));

	 	    																			TermsDialog.acceptTerms(false);
	 	    																			
	 	    																	     	Intent i = new Intent(activity, HomeActivity.class);
	 	    																	     	// NEW_TASK together with CLEAR_TASK empties the back
	 	    																	     	// stack, so Back from HomeActivity does not return
	 	    																	     	// to the login screens.
	 	    																	     	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	 	    																            startActivityForResult(i, 0);
	 	    																            finish();	 
	 	    																		}
	 	    																	}
	 	    																});  
	 	            													}
	 	            											}
	 	            											else {
	 	            											    // Existing-account path, logged as a Facebook login
	 	            											    // with reason None rather than as a sign-up.
	 	            											    AnalyticsDispatcher.dispatch(new LoginEvent2("Facebook", true, "None"));
	 	            												Intent i = new Intent(activity, HomeActivity.class);
	   	    												        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	   	    												        activity.startActivityForResult(i, 0);
	   	    												        finish();
	 	    												    }
	 	            										}
	 	                             			});   							
	 	                             

	 	  		    		  	}
	 	          			AppConfig.isTablet = false;
	 	                }

	    			 }).start();
	    		}
	    	  }
	      });
	          // Limits the /me reply to the fields parsed above. executeAsync returns at once, and
	          // onCompleted runs when the reply arrives.
	          Bundle params = new Bundle();
	         params.putString("fields", "id,name,email,birthday,gender");
	          request.setParameters(params);
	          request.executeAsync();
	        }
	      }
	    });

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    try {
	        // Hands the login UI's result back to the Facebook session so its pending open can
	        // complete and fire the StatusCallback. Any exception here is ignored.
	        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	    }
	    catch (Exception e) {
	        
	    }
	}
	
	@Override
    public void onPause() {
         super.onPause();
        // Closes the progress dialog when the screen pauses, unless the screen is already
        // finishing.
        if (progressDialog!=null && !isFinishing()) progressDialog.dismiss();
    }
	

	
}
