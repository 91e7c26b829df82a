/*
 * Checks that a location tracker asks the system LocationManager for updates from a chosen
 * provider, passes each reported fix to its listener, and unregisters on stop. The test switches
 * location and the GPS provider on in Robolectric's shadow manager, feeds it one simulated fix,
 * and reads what the listener saw.
 */
package com.brabefen.tinyframework.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.brabefen.framework.Loop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {

	@Test
	public void reportsTheLocationsTheManagerGives() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowLocationManager manager = shadowOf(app.getSystemService(LocationManager.class));
		// Location and the GPS provider are switched on before start, so the tracker requests
		// updates from an enabled provider.
		manager.setLocationEnabled(true);
		manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		List<Location> seen = new ArrayList<>();
		LocationTracker tracker = new LocationTracker(app);
		// The cast turns seen::add into a LocationListener through its one abstract method,
		// onLocationChanged, so each fix is appended to seen.
		tracker.setListener((LocationListener) seen::add);
		tracker.start(LocationManager.GPS_PROVIDER);

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		manager.simulateLocation(here);
		// Waits until at least one fix has arrived before reading it.
		Loop.until(() -> !seen.isEmpty());
		assertEquals(31.23, seen.get(0).getLatitude(), 1e-9);
		assertEquals(121.47, seen.get(0).getLongitude(), 1e-9);

		tracker.stop();
		// stop must leave no update listener registered with the manager.
		assertEquals(0, manager.getLocationUpdateListeners().size());
	}
}
