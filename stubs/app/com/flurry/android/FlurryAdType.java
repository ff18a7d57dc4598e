// Stand-in for the Flurry ads SDK, which can't be had here: the ad type handed to shouldDisplayAd.
package com.flurry.android;

public enum FlurryAdType {}
