/*
 * Stand-in for Google Play services' LocationRequest: holds the interval that the LocationClient
 * stand-in asks the platform LocationManager for.
 */
package com.google.android.gms.location;

public class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private long interval;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	/** A plataforma entrega as posições do GPS, a prioridade não muda nada aqui. */
	public LocationRequest setPriority(int priority) {
		return this;
	}

	public LocationRequest setInterval(long millis) {
		this.interval = millis;
		return this;
	}

	/** O LocationManager não tem intervalo mínimo separado. */
	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public long getInterval() {
		return interval;
	}
}
