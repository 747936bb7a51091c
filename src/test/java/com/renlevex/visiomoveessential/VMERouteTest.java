/*
 * Computes routes on the sample venue through SampleMapHost's controller and checks the
 * VMERouteResult: destinations, length, maneuver sequence, floor transitions and the lines drawn
 * for the shown route. compute() hands a fresh Outcome to computeRoute and pumps the main looper
 * until either callback sets done. VMENavigationTest also uses request() and Outcome. Excluded
 * modalities and attributes are set on the controller before computing and still hold for later
 * requests in the same test. The last test drives the route setup view by clicks, from a POI's go
 * button through the search list to the start button.
 */
package com.renlevex.visiomoveessential;

import static com.renlevex.visiomoveessential.SampleMapHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renlevex.visiomove.EngineProbe;
import com.renlevex.visiomoveessential.callbacks.VMEComputeRouteCallback;
import com.renlevex.visiomoveessential.enums.VMEFloorTransitionType;
import com.renlevex.visiomoveessential.enums.VMEManeuverType;
import com.renlevex.visiomoveessential.enums.VMERouteDestinationsOrder;
import com.renlevex.visiomoveessential.enums.VMERouteRequestType;
import com.renlevex.visiomoveessential.internal.features.overlay.VMELayoutSpecification.VMEZIndexOrder;
import com.renlevex.visiomoveessential.models.VMEPoi;
import com.renlevex.visiomoveessential.models.VMEPosition;
import com.renlevex.visiomoveessential.models.VMERouteRequest;
import com.renlevex.visiomoveessential.models.VMERouteResult;
import com.renlevex.visiomoveessential.models.VMESceneContext;
import com.renlevex.visiomoveessential.models.VMESegment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Computing a route through VMEMapController, and the route setup view. */
@RunWith(RobolectricTestRunner.class)
public class VMERouteTest {
	private SampleMapHost host;

	/** Records the outcome; keeps (displays) the route as the host asks. */
	static final class Outcome implements VMEComputeRouteCallback {
		/**
		 * Set on success; stays null after a failure.
		 */
		VMERouteResult result;
		/**
		 * The failure message, which the tests compare to exact strings.
		 */
		String error;
		/**
		 * Set by either callback; it is what compute() waits on.
		 */
		boolean done;

		@Override
		public boolean computeRouteDidFinish(VMERouteRequest request, VMERouteResult result) {
			this.result = result;
			done = true;
			// Returning true lets the route reach the map; mapDidDisplayRoute and the navigation
			// indices are awaited after this.
			return true;
		}

		@Override
		public void computeRouteDidFail(VMERouteRequest request, String error) {
			this.error = error;
			done = true;
		}
	}

	@Before
	public void setUp() throws Exception {
		host = new SampleMapHost();
	}

	static VMERouteRequest request(boolean accessible, VMERouteDestinationsOrder order, String... destinations) {
		// Every request is FASTEST, and the last two constructor arguments are the same for every
		// test.
		VMERouteRequest request = new VMERouteRequest(VMERouteRequestType.FASTEST, order, accessible, false, -1.0);
		for (String destination : destinations) {
			// Destinations are added in argument order, which IN_ORDER keeps and OPTIMAL may
			// change.
			request.addDestination(destination);
		}
		return request;
	}

	private Outcome compute(VMERouteRequest request) throws InterruptedException {
		Outcome outcome = new Outcome();
		host.controller.computeRoute(request, outcome);
		// Blocks until one of the two callbacks has run.
		idleUntil(() -> outcome.done);
		return outcome;
	}

	/**
	 * Segment maneuvers in result order, used to check the first, last and contained maneuvers.
	 */
	private static List<VMEManeuverType> maneuvers(VMERouteResult result) {
		List<VMEManeuverType> out = new ArrayList<>();
		for (VMESegment segment : result.getSegments()) {
			out.add(segment.getManeuverType());
		}
		return out;
	}

	@Test
	public void routeBetweenPoisTakesTheStairsWhenTheLiftIsExcludedAndIsDisplayed() throws Exception {
		host.controller.setExcludedModalities(List.of("lift"));
		VMERouteRequest request = request(false, VMERouteDestinationsOrder.IN_ORDER, "shop06");
		request.setOrigin("shop01");
		Outcome outcome = compute(request);

		VMERouteResult result = outcome.result;
		assertNull(outcome.error);
		assertEquals(List.of("shop06"), result.getDestinations());
		// Only rough bounds are checked: longer than 100 and a positive duration.
		assertTrue(result.getLength() > 100 && result.getDuration() > 0);
		List<VMEManeuverType> maneuvers = maneuvers(result);
		assertEquals(VMEManeuverType.START, maneuvers.get(0));
		assertEquals(VMEManeuverType.END, maneuvers.get(maneuvers.size() - 1));
		// The first GO_UP segment; with the lift excluded it has to be a stairway.
		VMESegment up = result.getSegments().get(maneuvers.indexOf(VMEManeuverType.GO_UP));
		assertEquals(VMEFloorTransitionType.STAIRWAY, up.getFloorTransitionType());

		idleUntil(() -> host.calls.contains("mapDidDisplayRoute"));
		// The displayed route is the very object handed to the callback.
		assertSame(result, host.displayedRoute);
		// the current instruction's path: all five zoom bands of its track above the others
		int currentTracks = 0;
		// EngineProbe lists the engine's line objects as JSON. The count keeps the lines at the
		// current-instruction z-index that are not drawn on top.
		for (JSONObject line : EngineProbe.objects(host.mapView, "line")) {
			if (!line.optBoolean("drawOnTop") && line.optInt("zIndex") == VMEZIndexOrder.ROUTE_TRACK_CURRENT_OVERLAY.getValue()) {
				currentTracks++;
			}
		}
		assertEquals(5, currentTracks);
	}

	@Test
	public void accessibleRoutesAndExcludedAttributesAvoidTheStairs() throws Exception {
		host.controller.setExcludedModalities(List.of("lift"));
		VMERouteRequest accessible = request(true, VMERouteDestinationsOrder.IN_ORDER, "shop06");
		accessible.setOrigin("shop01");
		// An accessible request with the lift excluded leaves no way up, so the route fails.
		assertEquals("Route failed: Route not available", compute(accessible).error);

		// Excluding the stairway attribute has the same effect on a plain request while the lift
		// stays excluded.
		host.controller.setExcludedAttributes(List.of("stairway"));
		VMERouteRequest plain = request(false, VMERouteDestinationsOrder.IN_ORDER, "shop06");
		plain.setOrigin("shop01");
		assertEquals("Route failed: Route not available", compute(plain).error);

		// Clearing the modality list lets the accessible route use the lift: a modality change and
		// no GO_UP.
		host.controller.setExcludedModalities(List.of());
		VMERouteRequest byLift = request(true, VMERouteDestinationsOrder.IN_ORDER, "shop06");
		byLift.setOrigin("shop01");
		List<VMEManeuverType> maneuvers = maneuvers(compute(byLift).result);
		assertTrue(maneuvers.contains(VMEManeuverType.CHANGE_MODALITY));
		assertTrue(!maneuvers.contains(VMEManeuverType.GO_UP));
	}

	@Test
	public void routeFromAPositionVisitsTheDestinationsInTheOrderAsked() throws Exception {
		// With OPTIMAL, the result lists shop02 before shop06 even though shop06 was added first.
		VMERouteRequest request = request(false, VMERouteDestinationsOrder.OPTIMAL, "shop06", "shop02");
		request.setOrigin(new VMEPosition(48.86022458, 2.30020481, 0.0, new VMESceneContext("B1", "B1-0")));
		VMERouteResult result = compute(request).result;
		assertEquals(List.of("shop02", "shop06"), result.getDestinations());
		// The first destination reached shows up as a WAYPOINT maneuver.
		assertTrue(maneuvers(result).contains(VMEManeuverType.WAYPOINT));

		// a destination that can't be routed is left out before the engine orders the others
		VMERouteRequest withUnknown = request(false, VMERouteDestinationsOrder.OPTIMAL, "nowhere", "shop06", "shop02");
		withUnknown.setOrigin(new VMEPosition(48.86022458, 2.30020481, 0.0, new VMESceneContext("B1", "B1-0")));
		// The order matches the request without the unknown id.
		assertEquals(List.of("shop02", "shop06"), compute(withUnknown).result.getDestinations());
	}

	@Test
	public void unknownDestinationFails() throws Exception {
		VMERouteRequest request = request(false, VMERouteDestinationsOrder.IN_ORDER, "nowhere");
		request.setOrigin("shop01");
		// An unknown destination leaves no valid destination, and the message names no id.
		assertEquals("Route failed: No valid destinations", compute(request).error);

		VMERouteRequest fromNowhere = request(false, VMERouteDestinationsOrder.IN_ORDER, "shop06");
		fromNowhere.setOrigin("nowhere");
		// An unknown origin fails with its id quoted in the message.
		assertEquals("Route failed: Origin not valid \"nowhere\"", compute(fromNowhere).error);
	}

	/** From the POI info view's route button: the setup view picks the origin and starts the route. */
	@Test
	public void routeSetupViewPicksTheOriginAndStartsTheRoute() throws Exception {
		host.controller.showPoiInfo("shop06");
		// The POI info view opens asynchronously, and the go button exists only once it has.
		idleUntil(() -> host.mapView.findViewById(R.id.goButton) != null);
		host.mapView.findViewById(R.id.goButton).performClick();
		idleUntil(() -> host.calls.contains("mapDidDisplayRouteSetup"));

		// The waypoint ListView is the first child of the routeWaypointList container; clicking
		// row 0 opens the search view to pick the origin.
		ListView waypoints = (ListView) ((ViewGroup) host.mapView.findViewById(R.id.routeWaypointList)).getChildAt(0);
		waypoints.performItemClick(null, 0, 0);
		idleUntil(() -> host.calls.contains("mapDidDisplaySearch"));
		ListView places = host.mapView.findViewById(R.id.listView);
		int food = 2; // categories first: electronics, fashion, food
		// Clicking a category replaces the rows with its POIs, so the list settles before it is
		// searched for shop01.
		places.performItemClick(places.getAdapter().getView(food, null, places), food, food);
		SampleMapHost.settle();
		int freshMarket = -1;
		// The position of shop01 depends on sorting, so it is looked up rather than fixed; it
		// stays -1 if absent.
		for (int i = 0; i < places.getAdapter().getCount(); i++) {
			if ("shop01".equals(((VMEPoi) places.getAdapter().getItem(i)).getId())) {
				freshMarket = i;
			}
		}
		places.performItemClick(places.getAdapter().getView(freshMarket, null, places), freshMarket, freshMarket);
		// The start button is enabled once the preview route is ready, and its summary is then
		// shown.
		idleUntil(() -> host.mapView.findViewById(R.id.startRouteButton).isEnabled());
		assertEquals("2 min (110 m)", ((TextView) host.mapView.findViewById(R.id.routeInfoText)).getText().toString());

		host.mapView.findViewById(R.id.startRouteButton).performClick();
		idleUntil(() -> host.calls.contains("mapDidDisplayRoute"));
		assertEquals(List.of("shop06"), host.displayedRoute.getDestinations());
	}
}
