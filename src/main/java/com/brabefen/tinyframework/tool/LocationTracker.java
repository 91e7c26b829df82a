/*
 * Registers one LocationListener with the system LocationManager for a chosen provider and removes
 * it again, using a configurable minimum interval and distance.
 */
package com.brabefen.tinyframework.tool;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import com.brabefen.framework.util.SystemServiceHelper;

public class LocationTracker {

	private LocationManager	locationManager	= null;
	private LocationListener listener		= null;
	private LocationListener registeredListener	= null;
	
	private long			interval		= 3000;		// ms
	private float			minDistance		= 10;		// m
	/**
	 * True means no listener is registered. start clears it and stop sets it, so a repeated call
	 * to either does nothing.
	 */
	private boolean			active			= true;
	
	public LocationTracker(Context context) {
		this.locationManager = SystemServiceHelper.getLocationManager(context);
	}
	
	public void setInterval(long interval) {
		this.interval = interval;
	}
	
	public void setMinDistance(long minDistance) {
		this.minDistance = minDistance;
	}
	
	public void start(String provider) {
		if (this.active == true) {
			this.active = false;
			
			// Remembered so that stop removes the listener that was actually registered, even if
			// setListener is called in between.
			this.registeredListener = this.listener;
			this.locationManager.requestLocationUpdates(provider, this.interval, this.minDistance, this.registeredListener);
		}
	}
	
	public void stop() {
		if (this.active == false) {
			this.active = true;
			
			this.locationManager.removeUpdates(this.registeredListener);
		}
	}
	
	public void setListener(LocationListener listener) {
		this.listener = listener;
	}
}
