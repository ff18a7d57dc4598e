/*
 * Application subclass that sets up the process. onCreate stores the singleton, registers
 * lifecycle callbacks, initializes Fresco and caches three Gotham Rounded typefaces in static
 * fields of util.AppSettings. It keeps a weak reference to the current activity, which
 * saveKaraokeInfo uses to reach shared preferences. It also keeps an in-memory KaraokeInfo that
 * loadKaraokeInfo fills lazily from the stored JSON.
 */
package com.telmenia.redkaraoke.singrecord;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.telmenia.redkaraoke.singrecord.player.KaraokeInfo;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.PopupManager;
import com.telmenia.redkaraoke.singrecord.util.AppPreferences;
import com.telmenia.redkaraoke.singrecord.util.PreferencesWrapper;

import java.lang.ref.WeakReference;

public class App extends MultiDexApplication
{


	private static App instance;
	private static boolean enabledFlag = true;

	/**
	 * 0 is a development build and 2 a staging build for the checks below; nothing here changes
	 * it.
	 */
	private static int buildMode = 0;
	public static boolean isTcms()
	{
		return "rk".equalsIgnoreCase( "tcms" );
	}
	
	public static boolean isStagingBuild()
	{
		return buildMode == 2;
	}
	
	public static boolean isDevelopmentBuild()
	{
		return buildMode == 0;
	}
	
	private WeakReference<Activity> currentActivity;
	
	@Override
	public void onCreate() {
		super.onCreate();

		// A builder with nothing enabled yields a VM policy with no checks and no penalties.
		StrictMode.setVmPolicy( new StrictMode.VmPolicy.Builder().build() );
		
		instance = this;

		registerActivityLifecycleCallbacks(new AppSettings());
		
		Fresco.initialize( this );

		// Typefaces of the GothamRounded text views
		FontManager fonts = FontManager.getInstance();
		com.telmenia.redkaraoke.singrecord.util.AppSettings.BOOK_TYPEFACE = fonts.getTypeface( this, FontManager.BOOK );
		com.telmenia.redkaraoke.singrecord.util.AppSettings.MEDIUM_TYPEFACE = fonts.getTypeface( this, FontManager.MEDIUM );
		com.telmenia.redkaraoke.singrecord.util.AppSettings.boldTypeface = fonts.getTypeface( this, FontManager.BOLD );
	}

    @Override
    public void onTerminate()
    {
        super.onTerminate();
        try
        {
            PopupManager.getInstance().removePopup();
        }
        catch (Exception e)
        {

        }
    }

	  public static boolean isLowMemoryDevice( Activity activity )
	  {
			// Devices below API 18 skip the memory check and are always reported as low memory.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 )
			{
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				
				((ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
				

				// total memory in megabytes
				final double capacity = ( ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) ? ( mi.totalMem / 0x100000L ) : 0 );
				
				// totalMem is in bytes, and the integer division by 0x100000 gives whole
				// megabytes; a 2 GiB device gives 2048, which is over 650 and returns false, while
				// a 512 MiB device returns true.
				final boolean s = ( capacity > 650 );
				
				if ( s )
				{
					return ( false );
				}
			}
			return ( true );
	  }
	  
	public static App getInstance()
	{
		return ( instance );
	}
	
	public static boolean isEnabled()
	{
		return ( enabledFlag );
	}

	public static Activity getCurrentActivity()
	{
		// Because the reference is weak, a finished activity can be collected, and after that this
		// returns null.
		return ( App.getInstance().currentActivity.get() );
	}

	public final void setCurrentActivity( Activity activity )
	{
        currentActivity = new WeakReference<Activity>( activity );
	}

	private KaraokeInfo karaokeInfo = null;

	public final void saveKaraokeInfo( KaraokeInfo mKaraokeInfo ) {
		Gson gson = new Gson();
		// The object is stored as JSON under current_karaoke; any failure while opening or
		// committing preferences is swallowed, and the in-memory copy is updated anyway.
		String mJson = gson.toJson(mKaraokeInfo);
		try {
			PreferencesWrapper prefs = new PreferencesWrapper(getCurrentActivity(),
					getCurrentActivity().getSharedPreferences("SFTBLT.CFG",
							Context.MODE_PRIVATE));
			prefs.edit().putString("current_karaoke", mJson).commit();
		} catch (Exception e) {
		}
		karaokeInfo = mKaraokeInfo;
	}

	public final KaraokeInfo loadKaraokeInfo() {
		// The cached object wins over storage, so once saved or loaded the stored JSON is not read
		// again in this process.
		if (karaokeInfo != null) {
			return karaokeInfo;
		} else {
			String currentKaraoke = AppPreferences.getCurrentKaraoke();
			// A null or empty stored string means nothing was saved, so null is returned and
			// nothing is cached.
			if (currentKaraoke==null || currentKaraoke.equals("")){
				return null;
			}else{
				KaraokeInfo mKaraokeInfo = new Gson().fromJson(
						AppPreferences.getCurrentKaraoke(), KaraokeInfo.class);
				karaokeInfo = mKaraokeInfo;
				return mKaraokeInfo;
			}

		}
	}

}
