/*
 * Keeps one shared interstitial ad that callers assign before loading; each load attaches a close
 * listener, which starts the next load.
 */
package com.telmenia.redkaraoke.singrecord.util.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

//Singleton for Interstitial ads; reloads the ad whenever it is closed.
public final class InterstitialManager {
	private static InterstitialManager instance;
	
	public InterstitialAd interstitial;
	
	private InterstitialManager(){
	}
	
	public static InterstitialManager getInstance() {
		if (instance == null) {
			instance = new InterstitialManager();
		}
		return instance;
	}
	
	/**
	 * The interstitial field must be set first: setAdListener runs outside the try, so a null
	 * field throws here instead of being caught.
	 */
	public final void loadInterstitial() {
		interstitial.setAdListener(new AdListener() {
		  @Override
		  public final void onAdClosed() {
			  loadInterstitial();
		  }
		});
		
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		try {
			interstitial.loadAd(adRequest);
		} catch (Exception e){
		}
	}
}
