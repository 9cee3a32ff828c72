/*
 * Stand-in for Google Play services' GooglePlayServicesUtil. The location stand-in hands on to the
 * platform LocationManager, so it is always available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
