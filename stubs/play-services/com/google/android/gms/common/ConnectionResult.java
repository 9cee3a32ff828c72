/*
 * Stand-in for Google Play services' ConnectionResult (no served version holds the old
 * LocationClient API). Only the members the app calls.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;

	/** O stand-in não oferece resolução para nenhuma falha. */
	public boolean hasResolution() {
		return false;
	}
}
