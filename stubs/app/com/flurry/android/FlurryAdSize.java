// Stand-in for the Flurry ads SDK, which can't be had here: ad sizes.
package com.flurry.android;

public enum FlurryAdSize { FULLSCREEN }
