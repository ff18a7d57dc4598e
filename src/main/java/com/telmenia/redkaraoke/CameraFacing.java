package com.telmenia.redkaraoke;

/** The camera KaraokePlayer records with: none, the front one or the back one. */
public enum CameraFacing {
	/**
	 * CameraSwitchListener moves through these in the cycle OFF, FRONT, BACK, OFF.
	 */
	OFF, FRONT, BACK
}
