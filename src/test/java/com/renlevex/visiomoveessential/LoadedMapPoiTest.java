/*
 * Tests POIs and categories of the sample venue through the controller: reading them, adding and
 * changing them with setCategories and setPois, moving, resizing, removing, colouring and
 * selecting them. What the engine holds is checked through EngineProbe via the point, pin and
 * poiInfo helpers; engine updates arrive asynchronously, so checks of engine state first wait with
 * idleUntil. Controller-side reads such as getPoi are checked right after the call.
 */
package com.renlevex.visiomoveessential;

import static com.renlevex.visiomoveessential.SampleMapHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renlevex.visiomove.EngineProbe;
import com.renlevex.visiomoveessential.listeners.VMELifeCycleListener;
import com.renlevex.visiomoveessential.listeners.VMEPoiListener;
import com.renlevex.visiomoveessential.models.VMECameraUpdateBuilder;
import com.renlevex.visiomoveessential.models.VMEPoi;
import com.renlevex.visiomoveessential.models.VMEPoiSize;
import com.renlevex.visiomoveessential.models.VMEPosition;
import com.renlevex.visiomoveessential.models.VMESceneContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The POIs of the sample venue, read, styled, moved, added, removed and selected. */
@RunWith(RobolectricTestRunner.class)
public class LoadedMapPoiTest {
	/**
	 * A POI with one image feature; its position array is ordered longitude, latitude, altitude,
	 * as the VMEPosition expected later shows (latitude 48.8602, longitude 2.3003, altitude 0.5).
	 */
	private static final String KIOSK = "{\"kiosk\":{\"name\":\"Kiosk\",\"categories\":[\"food\"],"
			+ "\"features\":{\"image\":{\"position\":[2.3003,48.8602,0.5],\"floor\":\"B1-0\"}}}}";

	/**
	 * Rebuilt before each test, so POIs added or changed in one test do not leak into another.
	 */
	private SampleMapHost host;

	@Before
	public void setUp() throws Exception {
		host = new SampleMapHost();
	}

	@Test
	public void poisAndCategoriesAreRead() throws Exception {
		VMEPoi poi = host.controller.getPoi("shop02");
		assertEquals("Cafe Lumiere", poi.getName());
		assertEquals(Set.of("food"), poi.getCategories());
		VMEPosition position = host.controller.getPoiPosition("shop02");
		// Coordinates are compared to within 1e-8 degrees.
		assertEquals(48.86035933, position.getLatitude(), 1e-8);
		assertEquals(2.30054617, position.getLongitude(), 1e-8);
		assertEquals(new VMESceneContext("B1", "B1-0"), position.getScene());
		List<VMEPosition> bounds = host.controller.getPoiBoundingPositions("shop02");
		// A POI's bounding positions are four corners.
		assertEquals(4, bounds.size());
		assertEquals(2.30040963, bounds.get(0).getLongitude(), 1e-8);
		assertTrue(host.controller.queryAllPoiIDs().containsAll(List.of("outside", "B1", "shop01", "shop08")));
		// Category ids come back in the venue's order.
		assertEquals(List.of("food", "fashion", "electronics"), host.controller.queryAllCategoryIDs());
		assertEquals("Fashion", host.controller.getCategory("fashion").getName());
	}

	@Test
	public void categoriesAreAddedAndChanged() {
		// Categories can be wrapped in a "categories" object; the answer maps each id to "Added"
		// for a new one and "Updated" for an existing one.
		Map<String, Object> answer = host.controller.setCategories(
				"{\"categories\":{\"toys\":{\"name\":\"Toys\"},\"food\":{\"name\":\"Eat\"}}}");
		assertEquals(Map.of("toys", "Added", "food", "Updated"), answer);
		// An unwrapped object of categories is accepted too.
		assertEquals(Map.of("kids", "Added"), host.controller.setCategories("{\"kids\":{\"name\":\"Kids\"}}"));
		// A JSON array is refused, and the error is reported under the "global" key instead of per
		// id.
		assertTrue(((String) host.controller.setCategories("[]").get("global")).startsWith("errors : issue with json format"));
		assertEquals("Eat", host.controller.getCategory("food").getName());
		// New ids are appended after the venue's own ones, in the order they were added.
		assertEquals(List.of("food", "fashion", "electronics", "toys", "kids"), host.controller.queryAllCategoryIDs());
	}

	@Test
	public void setPoisAddsAndChangesPois() throws Exception {
		// The answer maps each POI id to a map with a "status" entry.
		Map<String, Object> added = host.controller.setPois(KIOSK);
		assertEquals("Ok", ((Map<?, ?>) added.get("kiosk")).get("status"));
		VMEPoi kiosk = host.controller.getPoi("kiosk");
		// A POI added through setPois is not static.
		assertFalse(kiosk.isStatic());
		assertEquals(Set.of("food"), kiosk.getCategories());
		assertEquals(new VMEPosition(48.8602, 2.3003, 0.5, new VMESceneContext("B1", "B1-0")), kiosk.getPosition());
		assertTrue(host.controller.queryAllPoiIDs().contains("kiosk"));
		// The controller knows the kiosk at once, but the engine receives it later, so the test
		// waits for its engine info.
		idleUntil(() -> poiInfo("kiosk") != null);
		assertNotNull(poiInfo("kiosk"));
		// A second setPois on the same id updates its image feature; the new visibilityRamp
		// reaches the engine's point.
		host.controller.setPois("{\"kiosk\":{\"name\":\"Kiosk\",\"features\":{\"image\":{\"visibilityRamp\":[0,0,300,500]}}}}");
		idleUntil(() -> point("kiosk").has("visibilityRamp"));
		assertEquals("[0,0,300,500]", point("kiosk").getJSONArray("visibilityRamp").toString());

		// Renaming a venue POI updates both the controller's POI and the engine's info, both read
		// straight after the call.
		host.controller.setPois("{\"shop02\":{\"name\":\"Cafe Soleil\"}}");
		assertEquals("Cafe Soleil", host.controller.getPoi("shop02").getName());
		assertEquals("Cafe Soleil", poiInfo("shop02").getString("name"));
	}

	@Test
	public void setPoisReportsWhatItCannotUse() throws Exception {
		// For malformed JSON the answer holds one entry, whose key is the error message.
		Map<String, Object> broken = host.controller.setPois("{\"kiosk\":");
		assertEquals(1, broken.size());
		assertTrue(broken.containsKey("errors : issue with json format: "));

		// A POI with bad feature fields is still accepted with status "Ok"; each problem becomes
		// an entry in its "warning" set.
		Map<?, ?> answer = (Map<?, ?>) host.controller.setPois("{\"shop03\":{\"name\":\"Style\",\"features\":{\"image\":"
				+ "{\"scale\":0,\"floor\":3,\"size\":2}}}}").get("shop03");
		assertEquals("Ok", answer.get("status"));
		assertEquals(Set.of("Image scale undefined", "Floor must be a string", "Bad format for image feature"),
				answer.get("warning"));
	}

	@Test
	public void poisAreMovedResizedAndRemoved() throws Exception {
		host.controller.setPois(KIOSK);
		assertEquals(new JSONArray("[2.3003,48.8602,0.5]").toString(), point("kiosk").getJSONArray("position").toString());
		VMEPosition upstairs = new VMEPosition(48.8603, 2.3004, 0.0, new VMESceneContext("B1", "B1-1"));
		// With animate false the move applies at once: the engine point gets position [lon, lat,
		// alt] and the layer of floor B1-1.
		assertTrue(host.controller.setPoiPosition("kiosk", upstairs, false));
		// The first value of the size becomes the engine point's scale, here 2.0.
		assertTrue(host.controller.setPoiSize("kiosk", new VMEPoiSize(2.0, 30.0), false));
		assertEquals("[2.3004,48.8603,0]", point("kiosk").getJSONArray("position").toString());
		assertEquals("B1-1", point("kiosk").getString("layerName"));
		assertEquals(2.0, point("kiosk").getDouble("scale"), 0);
		// An unknown id returns false.
		assertFalse(host.controller.setPoiPosition("nowhere", upstairs, false));

		// a POI of the venue, animated
		VMEPosition nearby = new VMEPosition(48.8603, 2.3004, 0.0, new VMESceneContext("B1", "B1-0"));
		// With animate true the change lands later, so the test waits until the engine scale
		// reaches 3.0 before checking the position.
		assertTrue(host.controller.setPoiPosition("shop01", nearby, true));
		assertTrue(host.controller.setPoiSize("shop01", new VMEPoiSize(3.0), true));
		idleUntil(() -> point("shop01").optDouble("scale") == 3.0);
		assertEquals("[2.3004,48.8603,0]", point("shop01").getJSONArray("position").toString());

		// Removing shop04 returns false and the POI stays, while the kiosk added through setPois
		// is removed from both the controller and the engine.
		assertFalse(host.controller.removePoi("shop04"));
		assertNotNull(host.controller.getPoi("shop04"));
		assertTrue(host.controller.removePoi("kiosk"));
		assertNull(host.controller.getPoi("kiosk"));
		assertNull(poiInfo("kiosk"));
		// removePois answers one boolean per id, in the order given.
		assertEquals(List.of(false, false), host.controller.removePois(List.of("shop05", "nowhere")));
	}

	@Test
	public void poiColorsReachTheEngine() throws Exception {
		// The ARGB int 0xFFFF0000 reaches the engine as "#FF0000" with hasCustomColor set; an
		// unknown id returns false.
		assertTrue(host.controller.setPoiColor("shop01", 0xFFFF0000));
		assertFalse(host.controller.setPoiColor("nowhere", 0xFFFF0000));
		idleUntil(() -> "#FF0000".equals(poiInfo("shop01").optString("color")));
		assertTrue(poiInfo("shop01").optBoolean("hasCustomColor"));

		HashMap<String, Integer> colors = new HashMap<>();
		colors.put("shop03", 0xFF00FF00);
		assertTrue(host.controller.setPoisColor(colors));
		idleUntil(() -> poiInfo("shop03").optBoolean("hasCustomColor"));
		assertTrue(poiInfo("shop03").optBoolean("hasCustomColor"));

		// Both resets clear hasCustomColor in the engine, checked for both POIs once the wait
		// ends.
		assertTrue(host.controller.resetPoiColor("shop01"));
		assertTrue(host.controller.resetPoisColor(new ArrayList<>(List.of("shop03"))));
		idleUntil(() -> !poiInfo("shop01").optBoolean("hasCustomColor") && !poiInfo("shop03").optBoolean("hasCustomColor"));
		assertFalse(poiInfo("shop01").optBoolean("hasCustomColor"));
		assertFalse(poiInfo("shop03").optBoolean("hasCustomColor"));
	}

	@Test
	public void selectedPoiGoesToListenerThenPoiInfo() throws Exception {
		List<String> selected = new ArrayList<>();
		List<String> shown = new ArrayList<>();
		host.controller.setPoiListener(new VMEPoiListener() {
			@Override
			public boolean mapDidSelectPoi(String poiID, VMEPosition position) {
				selected.add(poiID);
				// Returning true for shop06 means the listener handles it, so no POI info view is
				// shown; for shop07 it returns false and the SDK shows its POI info.
				return poiID.equals("shop06");
			}
		});
		host.controller.setLifeCycleListener(new VMELifeCycleListener() {
			@Override
			public void mapDidDisplayPoiInfo(String poiId) {
				shown.add(poiId);
			}
		});
		// showPoiInfo first offers the POI to the POI listener.
		host.controller.showPoiInfo("shop06");
		SampleMapHost.settle();
		assertEquals(List.of("shop06"), selected);
		assertNull(host.mapView.findViewById(R.id.poiInfoView));

		host.controller.showPoiInfo("shop07");
		idleUntil(() -> !shown.isEmpty());
		assertEquals(List.of("shop07"), shown);
		assertNotNull(host.mapView.findViewById(R.id.poiInfoView));
		// the SDK's pin marks the POI on the map
		idleUntil(() -> pin() != null);
		// The pin sits at shop07's position, [lon, lat, alt] with altitude 5, on floor B1-1's
		// layer.
		assertEquals("[2.30020481,48.86008983,5]", pin().getJSONArray("position").toString());
		assertEquals("B1-1", pin().getString("layerName"));

		// a user's tap on the map selects the POI the engine finds under the finger
		host.controller.animateCamera(new VMECameraUpdateBuilder().setTargets(List.of("shop03")).build());
		SampleMapHost.settle();
		// The tap is the third selection, after shop06 and shop07, so the test reads selected
		// index 2.
		MapTaps.tapCentre(host.mapView);
		idleUntil(() -> shown.size() == 2);
		// shop03 is under the finger, with shop07 above it on the first floor
		assertTrue(List.of("shop03", "shop07").contains(selected.get(2)));
		// The POI info shown for the tap is the one the listener was offered.
		assertEquals(selected.get(2), shown.get(1));
	}

	/** The engine's point (icon and label anchor) of a POI. */
	private JSONObject point(String poiId) {
		// Returns the first engine feature of type "Point", or null when the POI has none; checked
		// JSON exceptions are rethrown unchecked so callers, including idleUntil conditions, need
		// no throws clause.
		try {
			for (JSONObject feature : EngineProbe.featureInfos(host.mapView, poiId)) {
				if (feature.getString("type").equals("Point")) {
					return feature;
				}
			}
			return null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The engine point of the SDK's POI marker: a point of no POI, with an image. */
	private JSONObject pin() {
		try {
			for (JSONObject point : EngineProbe.objects(host.mapView, "point")) {
				// The marker is told apart from POI points by a poiHandle whose first element is
				// "None" and by having at least one feature.
				if (point.getJSONArray("poiHandle").getString(0).equals("None") && point.getJSONArray("features").length() > 0) {
					return point;
				}
			}
			return null;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Null when the engine has no such POI, e.g. after removal.
	 */
	private JSONObject poiInfo(String poiId) {
		try {
			return EngineProbe.poiInfo(host.mapView, poiId);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
