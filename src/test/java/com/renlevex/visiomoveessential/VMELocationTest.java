/*
 * Checks how the controller turns Android Location fixes into map positions, and how it handles
 * location updates and tracking modes on the sample venue. A fix inside the venue that has an
 * altitude gets its building and floor. Updates appear as engine points, read back through
 * EngineProbe, and the tracker button's enabled state shows which updates were taken. Real sleeps
 * of 1100 ms separate updates, because one that comes within a second of the last one taken is
 * dropped.
 */
package com.renlevex.visiomoveessential;

import static com.renlevex.visiomoveessential.SampleMapHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.view.View;

import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode;
import com.renlevex.visiomoveessential.listeners.VMELocationTrackingModeListener;
import com.renlevex.visiomoveessential.models.VMELocation;
import com.renlevex.visiomoveessential.models.VMEPosition;
import com.renlevex.visiomoveessential.models.VMESceneContext;

import com.renlevex.visiomove.EngineProbe;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The user's location on the map (positions from Android locations, updates, tracking modes). */
@RunWith(RobolectricTestRunner.class)
public class VMELocationTest {
	/**
	 * The scene given to every VMELocation built by at(): building B1, floor B1-0.
	 */
	private static final VMESceneContext GROUND = new VMESceneContext("B1", "B1-0");

	private SampleMapHost host;

	@Before
	public void setUp() throws Exception {
		host = new SampleMapHost();
	}

	/**
	 * Bearing 90 and accuracy 4 are set on every fix, so the conversion test can check both are
	 * carried over; a null altitude leaves the Location without one.
	 */
	private static Location fix(double latitude, double longitude, Double altitude) {
		Location location = new Location("gps");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		if (altitude != null) {
			location.setAltitude(altitude);
		}
		location.setBearing(90f);
		location.setAccuracy(4f);
		return location;
	}

	/** Scales of the engine's points at a position, largest first. */
	private List<Double> markersAt(double latitude, double longitude) throws JSONException {
		List<Double> scales = new ArrayList<>();
		// A point matches when it lies within 1e-7 degrees of the position; the engine stores
		// longitude first, then latitude.
		for (JSONObject point : EngineProbe.objects(host.mapView, "point")) {
			JSONArray position = point.getJSONArray("position");
			if (Math.abs(position.getDouble(0) - longitude) < 1e-7 && Math.abs(position.getDouble(1) - latitude) < 1e-7) {
				scales.add(point.getDouble("scale"));
			}
		}
		// Sorted largest first, so the expected list does not depend on the order in which the
		// engine keeps its points.
		scales.sort(Collections.reverseOrder());
		return scales;
	}

	private static VMELocation at(double latitude, double longitude) {
		// Altitude 0.0, bearing 0.0 and accuracy 5.0; the 5 m accuracy shows as a point of scale
		// 10.0.
		return new VMELocation(new VMEPosition(latitude, longitude, 0.0, GROUND), 0.0, 5.0);
	}

	@Test
	public void androidLocationsBecomeMapPositionsWithTheirFloorFromTheGeofences() throws Exception {
		// Inside the venue with altitude 1.0, the fix gets building B1 and floor B1-0 and keeps
		// its longitude.
		VMEPosition inside = host.controller.createPositionFromLocation(fix(48.86022, 2.30054, 1.0));
		assertEquals("B1", inside.getScene().getBuildingID());
		assertEquals("B1-0", inside.getScene().getFloorID());
		assertEquals(2.30054, inside.getLongitude(), 1e-9);

		// Further west, or without an altitude, a position is still made but with an empty floor
		// id; far off the map, at 10,10, no position is made.
		VMEPosition outside = host.controller.createPositionFromLocation(fix(48.86022, 2.2996, 0.0));
		assertEquals("", outside.getScene().getFloorID());
		VMEPosition noAltitude = host.controller.createPositionFromLocation(fix(48.86022, 2.30054, null));
		assertEquals("", noAltitude.getScene().getFloorID());
		assertNull(host.controller.createPositionFromLocation(fix(10.0, 10.0, 0.0)));

		// createLocationFromLocation also carries over the fix's bearing and accuracy.
		VMELocation location = host.controller.createLocationFromLocation(fix(48.86022, 2.30054, 1.0));
		assertEquals("B1-0", location.getPosition().getScene().getFloorID());
		assertEquals(90.0, location.getBearing(), 0);
		assertEquals(4.0, location.getAccuracy(), 0);
	}

	/** The tracker button is enabled while the SDK holds a location: it shows which updates got in. */
	@Test
	public void updatesAreTakenOncePerSecondWithinTheMapAndNullClearsTheLocation() throws Exception {
		View tracker = host.mapView.findViewById(R.id.trackerButton);
		// Disabled before any update, while the SDK holds no location.
		assertFalse(tracker.isEnabled());

		host.controller.updateLocation(at(48.86022458, 2.30086022));
		idleUntil(tracker::isEnabled);
		// Sent within a second of the first update, so it is dropped and no points appear at its
		// position.
		host.controller.updateLocation(at(48.86022458, 2.30070)); // within a second of the last one
		SampleMapHost.settle();
		assertTrue(tracker.isEnabled());
		assertEquals(List.of(20.0, 10.0), markersAt(48.86022458, 2.30086022)); // the pin, the accuracy (2 x 5 m)
		assertEquals(List.of(), markersAt(48.86022458, 2.30070));

		// null clears the held location: the button turns off and the points are removed.
		host.controller.updateLocation(null);
		SampleMapHost.settle();
		assertFalse(tracker.isEnabled());
		assertEquals(List.of(), markersAt(48.86022458, 2.30086022));

		// Sleeping past the one-second window rules out timing, so the rejection below comes from
		// the position lying off the map.
		Thread.sleep(1100);
		host.controller.updateLocation(at(10.0, 10.0)); // outside the map
		SampleMapHost.settle();
		assertFalse(tracker.isEnabled());

		// Again past the window, an update on the map enables the button once more.
		Thread.sleep(1100);
		host.controller.updateLocation(at(48.86022458, 2.30086022));
		idleUntil(tracker::isEnabled);
		assertTrue(tracker.isEnabled());
	}

	@Test
	public void trackingModeFollowsTheUserFromTheButtonUntilTheMapIsTapped() throws Exception {
		List<VMELocationTrackingMode> modes = new ArrayList<>();
		host.controller.setLocationTrackingModeListener(new VMELocationTrackingModeListener() {
			@Override
			public void mapDidUpdateLocationTrackingMode(VMELocationTrackingMode mode) {
				modes.add(mode);
			}
		});
		int[] moves = {0};
		host.controller.addCameraListener(() -> moves[0]++);
		// The button needs a held location, so one is set and awaited first.
		host.controller.updateLocation(at(48.86022458, 2.30054617));
		View tracker = host.mapView.findViewById(R.id.trackerButton);
		idleUntil(tracker::isEnabled);

		// Clicking the button switches to FOLLOW and reports the change to the listener.
		tracker.performClick();
		idleUntil(() -> !modes.isEmpty());
		assertEquals(List.of(VMELocationTrackingMode.FOLLOW), modes);
		assertEquals(VMELocationTrackingMode.FOLLOW, host.controller.getLocationTrackingMode());
		// The count is taken after settling, so camera moves caused by the mode switch are left
		// out.
		SampleMapHost.settle();
		int before = moves[0];
		// A new position after the one-second window moves the camera while following.
		Thread.sleep(1100);
		host.controller.updateLocation(at(48.86010, 2.30090));
		idleUntil(() -> moves[0] > before);
		assertTrue(moves[0] > before);

		// A tap on the map goes back to NONE, reported as the second mode.
		MapTaps.tapCentre(host.mapView);
		idleUntil(() -> modes.size() == 2);
		assertEquals(VMELocationTrackingMode.NONE, modes.get(1));
		assertEquals(VMELocationTrackingMode.NONE, host.controller.getLocationTrackingMode());
	}
}
