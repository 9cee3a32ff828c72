/*
 * Stand-in for Google Play services' old fused LocationClient. It hands on to the platform
 * LocationManager: connect() reports onConnected, requestLocationUpdates delivers the GPS
 * provider's fixes at the request's interval, disconnect() stops them.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {

	private final LocationManager locationManager;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private android.location.LocationListener ouvinte;
	private boolean conectado;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener falha) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.callbacks = callbacks;
	}

	public void connect() {
		conectado = true;
		callbacks.onConnected(null);
	}

	public boolean isConnected() {
		return conectado;
	}

	/** A conexão do stand-in é imediata, nunca fica pendente. */
	public boolean isConnecting() {
		return false;
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		removeUpdates();
		ouvinte = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, ouvinte,
				Looper.getMainLooper());
	}

	public void disconnect() {
		removeUpdates();
		if (conectado) {
			conectado = false;
			callbacks.onDisconnected();
		}
	}

	private void removeUpdates() {
		if (ouvinte != null) {
			locationManager.removeUpdates(ouvinte);
			ouvinte = null;
		}
	}
}
