/*
 * Static getters and setters for app settings kept in one SharedPreferences file, SFTBLT.CFG,
 * opened in mode 0 (private): the language, the login name and password, social account ids, promo
 * and notification state, and several counters. Every method opens that file, wraps it with the
 * activity in a new PreferencesWrapper, and reads or writes one key through the wrapper. All
 * methods except setLanguage take the activity from App.getCurrentActivity(). Each body catches
 * every Exception. On failure most getters return the value their local variable started with, and
 * a setter writes nothing.
 */
package com.telmenia.redkaraoke.singrecord.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.telmenia.redkaraoke.singrecord.App;

/**
 * The class holds no state of its own. The file is reopened on every call, so a value one setter
 * commits is what the next getter of the same key reads.
 */
public final class AppPreferences {
	
    /**
     * @param lang New language
     * @param baseContext Activity context
     */
    public static void setLanguage(String lang, Activity baseContext) {
        // Writes through the activity it is given rather than App.getCurrentActivity(). The file
        // name, mode and key match getLanguage, so getLanguage reads this value back.
        try{
            SharedPreferences settings = baseContext.getSharedPreferences("SFTBLT.CFG", 0);
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(baseContext, settings);
            Editor editor = preferencesWrapper.edit();
            editor.putString("myLanguage", lang);
            // commit() writes synchronously on the calling thread, and its boolean result is not
            // checked here.
            editor.commit();
        }catch(Exception e){          
        }
    }
      
    /**
     * Returns LocaleUtils.getLanguageCode() both when myLanguage was never written and when
     * anything in the read throws. A stored value, if present, takes precedence over it.
     */
    public static String getLanguage(){
        String language;
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            language = preferencesWrapper.getString("myLanguage", LocaleUtils.getLanguageCode());
        }
        catch(Exception e){
            language = LocaleUtils.getLanguageCode();
        }
        return language;
    }
    
    /**
     * Does the same lookup as getLanguage, but an exception gives "0" instead of the locale code.
     * A result of "0" can therefore mean a failed read, as long as no caller stores "0" itself.
     */
    public static String getLanguageOrDefault(){
        String language = "0";
        
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);	
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            language = preferencesWrapper.getString("myLanguage", LocaleUtils.getLanguageCode());
        }
        catch(Exception e){
        }
        return language;
    }
    
    /**
     * The two fallbacks differ here: a missing key gives "" from getString, while an exception
     * before the read gives the single-space initial value " ".
     */
    public static String getUsername(){
        String username = " ";
        
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);	
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            username = preferencesWrapper.getString("rk_username", "");
        }
        catch(Exception e){
        }
        return username;
    }
    
    /**
     * Returns "" both when nothing is stored and when the read fails, so an empty result cannot
     * tell the two apart.
     */
    public static String getPassword(){
        String password = "";
        
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);	
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            password = preferencesWrapper.getString("rk_password", "");
        }
        catch(Exception e){
        }
        return password;
    }
    
    /**
     * Returns "0" only when something throws before or during the read. A key that was never
     * written yields "" from the getString default.
     */
    public static String getFacebookId(){
        String fbid = "0";
        
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);	
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            fbid = preferencesWrapper.getString("rk_facebookid", "");
        }
        catch(Exception e){
        }
        return fbid;
    }
    
    /**
     * Unlike the Facebook and Instagram getters, this one returns "" both for an unset key and on
     * failure.
     */
    public static String getGoogleEmail(){
        String gEmail = "";
        
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);	
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            gEmail = preferencesWrapper.getString("rk_googleemail", "");
        }
        catch(Exception e){
        }
        return gEmail;
    }
    
    /**
     * Uses the same two defaults as getFacebookId: "0" on failure, "" when rk_instagramid is
     * unset.
     */
    public static String getInstagramId(){
        String instid = "0";
        
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);	
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            instid = preferencesWrapper.getString("rk_instagramid", "");
        }
        catch(Exception e){
        }
        return instid;
    }
    
    /**
     * @param username User username
     */
    public static void setUsername(String username) {
        // Writes to rk_username, the key getUsername reads, and replaces any earlier name.
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);	
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            Editor editor = preferencesWrapper.edit();
            editor.putString("rk_username", username);
            editor.commit();
        }catch(Exception e){          
        }
    }
    
    
    
    /**
     * The flag is stored as text, not as a boolean. Only the exact string "true" counts, so
     * "TRUE", any other text, a missing key (default "false") or an exception all give false.
     */
    public static boolean isPromoFriendsViewed(){
        
        boolean viewed = false;
        
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);	
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            String viewedString = preferencesWrapper.getString("promo_friends_is_viewed", "false");
            if(viewedString.equals("true")){
                viewed = true;
            }else{
                viewed = false;
            }
        }
        catch(Exception e){
        }
        
        return viewed;
    }
    
    /**
     * The date is kept as opaque text and never parsed here. It is "" when unset and "0" if the
     * read throws.
     */
    public static String getPromoFriendsDateLastTime(){
        String textDate = "0";
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);	
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            textDate = preferencesWrapper.getString("promo_friends_date_last_time", "");
        }catch(Exception e){
            
        }
        
        return textDate;
    }

    /**
     * Stores the given text unchanged, overwriting the previous value that
     * getPromoFriendsDateLastTime returns.
     */
    public static void setPromoFriendsDateLastTime(String textDate){
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);	
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            Editor editor = preferencesWrapper.edit();
            editor.putString("promo_friends_date_last_time", textDate);
            editor.commit();
        }catch(Exception e){          
        }
    }
    
    /**
     * The value is stored and returned as text. Both the unset default and the failure value are
     * "0", so Integer.parseInt on the result succeeds in those two cases.
     */
    public static String getHomeActivityTimes(){
        String text = "0";
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);	
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            text = preferencesWrapper.getString("home_activity_times", "0");
        }catch(Exception e){
            
        }
        
        return text;
    }

    /**
     * Any string is accepted, so whatever is written here comes back from getHomeActivityTimes
     * exactly as written.
     */
    public static void setHomeActivityTimes(String text){
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);	
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            Editor editor = preferencesWrapper.edit();
            editor.putString("home_activity_times", text);
            editor.commit();
        }catch(Exception e){          
        }
    }
 
    /**
     * An unset key and a failed read both return "0", so callers cannot tell them apart.
     */
    public static String getC2dmRegistrationId(){
       
       String registrationId = "0";
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);	
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            registrationId = preferencesWrapper.getString("c2dm_registrationId", "0");
        }catch(Exception e){
            
        }
        
        return registrationId;
    }
   
    /**
     * Keeps the message text under c2dm_message and its long value under c2dm_messageTime. These
     * are written by two separate setters, each with its own commit, so a read between the two
     * calls can pair a new text with the previous long.
     */
    public static String getC2dmMessage(){
       
       String textMessage = "";
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);	
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            textMessage = preferencesWrapper.getString("c2dm_message", "");
        }catch(Exception e){
            
        }
        
        return textMessage;
    }
    
    public static void setC2dmMessage(String textMessage){
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);	
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            Editor editor = preferencesWrapper.edit();
            editor.putString("c2dm_message", textMessage);
            editor.commit();
        }catch(Exception e){          
        }
    }
    
    /**
     * Reads the value setC2dmMessageTime stores with putLong, and returns 0 when the key is unset
     * or the read fails.
     */
    public static long getC2dmMessageTime(){
        long time = 0;
       
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);	
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            time = preferencesWrapper.getLong("c2dm_messageTime", 0);
        }catch(Exception e){
            
        }
        
        return time;
    }
   
    
    /**
     * putLong keeps the full 64-bit value, matching the getLong read in getC2dmMessageTime.
     */
    public static void setC2dmMessageTime(long time){
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);	
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            Editor editor = preferencesWrapper.edit();
            editor.putLong("c2dm_messageTime", time);
            editor.commit();
        }catch(Exception e){          
        }
    }
    
    /**
     * Returns 0f when the key is unset or on any failure, so 0f cannot be told apart from a stored
     * zero.
     */
    public static float getC2dmRegistrationVersion(){
       
        float registrationVersion = 0f;
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);	
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            registrationVersion = preferencesWrapper.getFloat("c2dm_registrationVersion", 0f);
        }catch(Exception e){
            
        }
        
        return registrationVersion;
    }
    
    /**
     * An int under key isRatingUs, or 0 when unset or on failure. setIsRatingUs overwrites it with
     * whatever int it receives.
     */
    public static int getIsRatingUs(){
        
        int isRatingUsackTimes = 0;
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);	
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            isRatingUsackTimes = preferencesWrapper.getInt("isRatingUs", 0);
        }catch(Exception e){
            
        }
        
        return isRatingUsackTimes;
    }
    
    public static void setIsRatingUs(int isRatingUsackTimes){
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);	
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            Editor editor = preferencesWrapper.edit();
            editor.putInt("isRatingUs", isRatingUsackTimes);
            editor.commit();
        }catch(Exception e){          
        }  
    }
    
    /**
     * No method in this class writes numExec, numRecordingsNovip or numRegistrations. Each of the
     * three getters returns 0 when its key is unset or on failure.
     */
    public static int getNumExec(){
        
        int result = 0;
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);	
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            result = preferencesWrapper.getInt("numExec", 0);
        }catch(Exception e){
            
        }
        
        return result;
    }
    
    
    public static int getNumRecordingsNovip(){
        
        int result = 0;
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);	
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            result = preferencesWrapper.getInt("numRecordingsNovip", 0);
        }catch(Exception e){
            
        }
        
        return result;
    }
    
    public static int getNumRegistrations(){
        
        int result = 0;
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);	
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            result = preferencesWrapper.getInt("numRegistrations", 0);
        }catch(Exception e){
            
        }
        
        return result;
    }
    
    /**
     * Returns the raw stored string without parsing it, or "" when the key is unset or on failure.
     * getUserProfile below follows the same rule.
     */
    public static String getCurrentKaraoke(){
        
        String video = "";
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);	
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            video = preferencesWrapper.getString("current_karaoke", "");
        }catch(Exception e){
            
        }
        
        return video;
    }
    
    public static String getUserProfile(){
        
        String profile = "";
        try{
            SharedPreferences settings = App.getCurrentActivity().getSharedPreferences("SFTBLT.CFG", 0);	
            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(App.getCurrentActivity(), settings);
            profile = preferencesWrapper.getString("user_profile", "");
        }catch(Exception e){
            
        }
        
        return profile;
    }
    
}
