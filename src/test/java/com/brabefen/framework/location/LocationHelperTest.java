/*
 * Drives LocationHelper against Robolectric's shadow LocationManager and Geocoder. The last known
 * fix is turned into an address at once, while a simulated update arrives through the registered
 * listener and produces two callbacks: one address, then the whole list. Turning the GPS provider
 * off adds a third callback, and stopUpdates must leave no listener registered.
 */
package com.brabefen.framework.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.brabefen.framework.Loop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {

	private static Location location(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Each fix is stamped with the current time.
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static Address address(String locality) {
		Address address = new Address(Locale.CHINA);
		address.setLocality(locality);
		return address;
	}

	@Test
	public void reportsTheAddressOfTheGivenLocation() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowLocationManager manager = shadowOf(app.getSystemService(LocationManager.class));
		// Location and the GPS provider are both turned on before the helper asks for a fix or
		// registers for updates.
		manager.setLocationEnabled(true);
		manager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		List<String> seen = new ArrayList<>();
		LocationHelper helper = new LocationHelper(app);
		// the geocoder answers for any point; the helper asks it about the locations it gets
		Geocoder geocoder = ReflectionHelpers.getField(helper, "geocoder");
		// The shadow returns these two addresses for any point, in this order, so the
		// single-address callback expects Beijing.
		shadowOf(geocoder).setFromLocation(Arrays.asList(address("Beijing"), address("Chaoyang")));
		helper.setCallback(new LocationHelper.LocationCallback() {
			public void onAddressFound(Address address) {
				seen.add("address " + address.getLocality());
			}

			public void onAddressesFound(List<Address> addresses) {
				seen.add("addresses " + addresses.size());
			}

			public void onProviderDisabled2() {
				seen.add("disabled");
			}

			public void onProviderEnabled2() {
				seen.add("enabled");
			}
		});

		manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(39.9, 116.4));
		// The address is computed synchronously from the last known fix, with no looper needed.
		assertEquals("Beijing", helper.getLastAddress().getLocality());

		helper.startUpdates();
		manager.simulateLocation(location(39.91, 116.41));
		// The callbacks come through the main looper; the address callback comes before the list
		// callback, which holds both entries.
		Loop.until(() -> seen.size() >= 2);
		assertEquals("[address Beijing, addresses 2]", seen.toString());
		// Disabling the provider is expected to produce the third entry, "disabled".
		manager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Loop.until(() -> seen.size() >= 3);
		assertEquals("disabled", seen.get(2));

		helper.stopUpdates();
		// After stopUpdates, the shadow manager holds no listeners.
		assertTrue(manager.getLocationUpdateListeners().isEmpty());
	}
}
