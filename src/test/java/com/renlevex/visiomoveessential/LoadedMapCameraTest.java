/*
 * Tests camera and scene control of the sample venue through a SampleMapHost's controller. Each
 * scene update is recorded as a "viewMode building/floor" string and each camera-listener call is
 * counted; because the controller delivers these asynchronously, every check first waits with
 * idleUntil for the expected count. The tests cover scene updates, animated and immediate camera
 * moves to POIs, the floor selector, focus returning to the map, and building taps.
 */
package com.renlevex.visiomoveessential;

import static com.renlevex.visiomoveessential.SampleMapHost.idleUntil;
import static com.renlevex.visiomoveessential.SampleMapHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.renlevex.visiomoveessential.enums.VMEViewMode;
import com.renlevex.visiomoveessential.listeners.VMEBuildingListener;
import com.renlevex.visiomoveessential.listeners.VMEMapListener;
import com.renlevex.visiomoveessential.models.VMECameraHeading;
import com.renlevex.visiomoveessential.models.VMECameraUpdateBuilder;
import com.renlevex.visiomoveessential.models.VMEPosition;
import com.renlevex.visiomoveessential.models.VMESceneContext;
import com.renlevex.visiomoveessential.models.VMESceneUpdate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Camera and scene on the sample venue, through VMEMapController and the floor selector. */
@RunWith(RobolectricTestRunner.class)
public class LoadedMapCameraTest {
	/**
	 * Rebuilt in setUp, so each test gets its own map and controller.
	 */
	private SampleMapHost host;
	/**
	 * Scene updates in the order they arrive; tests read it by index and by sublist, so that order
	 * is part of what they check.
	 */
	private final List<String> scenes = new ArrayList<>();
	/**
	 * Counts camera-listener calls; JUnit creates a new instance for each test, so it starts at 0.
	 */
	private int cameraMoves;

	@Before
	public void setUp() throws Exception {
		host = new SampleMapHost();
		host.controller.setMapListener(new VMEMapListener() {
			@Override
			public void mapSceneDidUpdate(VMESceneContext scene, VMEViewMode viewMode) {
				// Recorded as, e.g., "FLOOR B1/B1-1" for floor mode on building B1, floor B1-1.
				scenes.add(viewMode + " " + scene.getBuildingID() + "/" + scene.getFloorID());
			}
		});
		host.controller.addCameraListener(() -> cameraMoves++);
	}

	/**
	 * A camera update builder aimed at a single target id; callers can add a heading or a view
	 * mode before build().
	 */
	private static VMECameraUpdateBuilder to(String target) {
		return new VMECameraUpdateBuilder().setTargets(Collections.singletonList(target));
	}

	@Test
	public void cameraAndSceneMoveToTargets() throws Exception {
		// Three scene requests give three updates; the GLOBAL request and the FLOOR-by-building
		// request keep floor B1-1 from the first, as the expected list shows.
		host.controller.animateScene(VMESceneUpdate.Companion.newViewModeFloorID(VMEViewMode.FLOOR, "B1-1"));
		host.controller.updateScene(VMESceneUpdate.Companion.newViewMode(VMEViewMode.GLOBAL));
		host.controller.updateScene(VMESceneUpdate.Companion.newViewModeBuildingID(VMEViewMode.FLOOR, "B1"));
		idleUntil(() -> scenes.size() == 3);
		assertEquals(List.of("FLOOR B1/B1-1", "GLOBAL B1/B1-1", "FLOOR B1/B1-1"), scenes);

		// A one-element array holds the flag because the completion lambda can only capture
		// effectively final locals.
		boolean[] finished = {false};
		host.controller.animateCamera(to("shop02").build(), 1.0f, () -> finished[0] = true);
		idleUntil(() -> finished[0]);
		// Aiming at shop02 switches the scene to its floor, B1-0, and moves the camera exactly
		// once.
		assertEquals("FLOOR B1/B1-0", scenes.get(3));
		assertEquals(1, cameraMoves);

		host.controller.animateCamera(to("shop05").build());
		idleUntil(() -> cameraMoves == 2);
		// The heading is passed in degrees; the bearing read back afterwards must be within 1 of
		// 180.
		host.controller.updateCamera(to("shop04").setHeading(VMECameraHeading.Companion.newHeading(180)).build());
		idleUntil(() -> cameraMoves == 3);
		// The scene entries at indices 4 and 5 come from the shop05 and shop04 moves: shop05 is on
		// B1-1 and shop04 back on B1-0.
		assertEquals(List.of("FLOOR B1/B1-1", "FLOOR B1/B1-0"), scenes.subList(4, 6));
		assertEquals(180, host.controller.getCameraContext().getBearing(), 1);
	}

	@Test
	public void floorSelectorSwitchesFloors() throws Exception {
		host.controller.animateCamera(to("shop02").build());
		idleUntil(() -> scenes.size() == 1);
		ViewGroup floors = host.mapView.findViewById(R.id.selectorFloorList);
		// After the camera reaches shop02 the first floor button reads "0" and is selected.
		assertEquals("0", ((TextView) floors.getChildAt(0)).getText().toString());
		assertTrue(floors.getChildAt(0).isSelected());

		// Clicking the second floor button issues a scene update to floor B1-1.
		floors.getChildAt(1).performClick();
		idleUntil(() -> scenes.size() == 2);
		assertEquals("FLOOR B1/B1-1", scenes.get(1));
		floors = host.mapView.findViewById(R.id.selectorFloorList);
		assertTrue(floors.getChildAt(1).isSelected());
	}

	@Test
	public void focusOnMapClosesPoiInfo() throws Exception {
		host.controller.showPoiInfo("shop01");
		idleUntil(() -> host.mapView.findViewById(R.id.poiInfoView) != null);
		host.controller.setFocusOnMap();
		// host.calls records the listener callbacks that reached the host; once mapDidGainFocus
		// has arrived, the POI info view must be gone.
		idleUntil(() -> host.calls.contains("mapDidGainFocus"));
		assertEquals(null, host.mapView.findViewById(R.id.poiInfoView));
	}

	@Test
	public void tapOnBuildingAsksBuildingListener() throws Exception {
		List<String> buildings = new ArrayList<>();
		List<VMEPosition> taps = new ArrayList<>();
		host.controller.setBuildingListener(new VMEBuildingListener() {
			@Override
			public boolean mapDidSelectBuilding(String buildingID, VMEPosition position) {
				buildings.add(buildingID);
				return true;
			}
		});
		host.controller.setMapListener(new VMEMapListener() {
			@Override
			public void mapDidReceiveTapGesture(VMEPosition position) {
				taps.add(position);
			}
		});
		// A GLOBAL view of building B1, settled, so that a tap at the centre of the map view lands
		// on the building.
		host.controller.animateCamera(to("B1").setViewMode(VMEViewMode.GLOBAL).build());
		settle();
		MapTaps.tapCentre(host.mapView);
		// The building listener returns true, yet the tap listener still gets exactly one tap,
		// whose longitude is checked to within 1e-6.
		idleUntil(() -> !buildings.isEmpty());
		assertEquals(List.of("B1"), buildings);
		assertEquals(1, taps.size());
		assertEquals(2.3005461, taps.get(0).getLongitude(), 1e-6);
	}
}
