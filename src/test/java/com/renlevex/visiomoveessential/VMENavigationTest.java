/*
 * Exercises navigation along a displayed route on the sample venue held by SampleMapHost. setUp
 * installs a navigation listener that records every instruction list (raw in given, as texts in
 * generated) and every index update in indices. display() computes a route with VMERouteTest's
 * Outcome and waits until index 0 has been reported. walkTo() feeds ground-floor locations,
 * sleeping over a second before each. Assertions compare instruction texts, the pager's page count
 * and current item, and whether indices keep growing.
 */
package com.renlevex.visiomoveessential;

import static com.renlevex.visiomoveessential.SampleMapHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.renlevex.visiomoveessential.enums.VMERouteDestinationsOrder;
import com.renlevex.visiomoveessential.listeners.VMENavigationListener;
import com.renlevex.visiomoveessential.models.VMEInstruction;
import com.renlevex.visiomoveessential.models.VMELocation;
import com.renlevex.visiomoveessential.models.VMEPosition;
import com.renlevex.visiomoveessential.models.VMERouteRequest;
import com.renlevex.visiomoveessential.models.VMESceneContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Navigating a displayed route (instructions, index, pages, progress, recomputation, leaving). */
@RunWith(RobolectricTestRunner.class)
public class VMENavigationTest {
	/**
	 * Building B1, floor B1-0; every simulated location uses this scene.
	 */
	private static final VMESceneContext GROUND = new VMESceneContext("B1", "B1-0");

	private SampleMapHost host;
	/**
	 * One entry per instructionsGenerated call, so its size counts how many times the route was
	 * computed.
	 */
	private final List<List<String>> generated = new ArrayList<>();
	/**
	 * The lists exactly as handed on, kept so the last test can check the first list did not
	 * change after delivery.
	 */
	private final List<List<VMEInstruction>> given = new ArrayList<>();
	/**
	 * Every reported index in order; lastIndex reads the newest one.
	 */
	private final List<Integer> indices = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		host = new SampleMapHost();
		host.controller.setNavigationListener(new VMENavigationListener() {
			@Override
			public void instructionsGenerated(List<VMEInstruction> instructions) {
				given.add(instructions);
				generated.add(texts(instructions));
			}

			@Override
			public void instructionIndexUpdated(int index) {
				indices.add(index);
			}
		});
	}

	private void display(VMERouteRequest request) throws InterruptedException {
		VMERouteTest.Outcome outcome = new VMERouteTest.Outcome();
		host.controller.computeRoute(request, outcome);
		// Outcome returns true and keeps the route, so navigation starts and reports instruction
		// 0.
		idleUntil(() -> indices.contains(0));
	}

	/** A location on the ground floor; the SDK takes one location a second at most. */
	private void walkTo(double latitude, double longitude, double accuracy) throws InterruptedException {
		// 1100 ms keeps successive updates more than one second apart.
		Thread.sleep(1100);
		host.controller.updateLocation(new VMELocation(new VMEPosition(latitude, longitude, 0.0, GROUND), 0.0, accuracy));
		// Called after each update so the caller's assertions see its effect.
		SampleMapHost.settle();
	}

	private static List<String> texts(List<VMEInstruction> instructions) {
		List<String> texts = new ArrayList<>();
		for (VMEInstruction instruction : instructions) {
			texts.add(instruction.getMText());
		}
		return texts;
	}

	private int lastIndex() {
		// Throws if no index has been reported yet; it is only used after display.
		return indices.get(indices.size() - 1);
	}

	@Test
	public void navigationFollowsTheRouteUntilTheUserLeavesIt() throws Exception {
		// With the lift excluded, the route from shop01 to shop06 takes the stairs and has eight
		// instructions.
		host.controller.setExcludedModalities(List.of("lift"));
		VMERouteRequest request = VMERouteTest.request(false, VMERouteDestinationsOrder.IN_ORDER, "shop06");
		request.setOrigin("shop01");
		display(request);
		assertEquals(1, generated.size());
		assertEquals(8, generated.get(0).size());
		ViewPager pages = host.mapView.findViewById(R.id.instructionPager);
		assertEquals(8, pages.getAdapter().getCount());

		// Three ways to move the index: from code (to 3), by the next button (3 to 4) and by
		// turning the pager (to 6), each showing up as a reported index.
		host.controller.setNavigationIndex(3);
		idleUntil(() -> lastIndex() == 3);
		assertEquals(3, pages.getCurrentItem());
		host.mapView.findViewById(R.id.navigationViewNextButton).performClick();
		idleUntil(() -> lastIndex() == 4);
		assertEquals(4, pages.getCurrentItem());
		pages.setCurrentItem(6); // the user turns the pages
		idleUntil(() -> lastIndex() == 6);
		assertEquals(6, lastIndex());

		// A location on instruction 1's corridor pulls the index back from 6 to 1, so the user's
		// position overrides the page picked by hand.
		walkTo(48.86022458, 2.30054617, 5.0); // the ground floor corridor: instruction 1
		assertEquals(1, lastIndex());

		// Focusing the map leaves navigation: the pager is hidden, and later locations report no
		// index.
		host.controller.setFocusOnMap();
		idleUntil(() -> host.calls.contains("mapDidGainFocus"));
		assertFalse(pages.isShown());
		// Count taken before the next location; an unchanged count proves no index was reported.
		int updates = indices.size();
		walkTo(48.8601078, 2.3009558, 5.0); // foot of the stairs: no navigation any more
		assertEquals(updates, indices.size());
	}

	@Test
	public void instructionTextsNameTheManeuversFloorsAndPlaces() throws Exception {
		host.controller.setExcludedModalities(List.of("lift"));
		VMERouteRequest request = VMERouteTest.request(false, VMERouteDestinationsOrder.IN_ORDER, "shop06");
		request.setOrigin("shop01");
		display(request);

		assertEquals(List.of(
				"Exit: Fresh Market then Start",
				"Turn left Near: Fresh Market",
				"Turn right",
				"Go up: First floor",
				"Once at First floor, Go straight",
				"Turn left",
				"Turn right Near: Game Zone",
				"Arrive at destination: Game Zone"), generated.get(0));
	}

	@Test
	public void waypointAndLiftInstructions() throws Exception {
		// The lift is allowed here, and shop02 comes before shop06, so the route yields a waypoint
		// arrival and a lift change.
		VMERouteRequest request = VMERouteTest.request(false, VMERouteDestinationsOrder.IN_ORDER, "shop02", "shop06");
		request.setOrigin(new VMEPosition(48.86022458, 2.30020481, 0.0, GROUND));
		display(request);

		List<String> texts = generated.get(0);
		assertEquals("Start", texts.get(0));
		// The message prints the whole list when the text is missing.
		assertTrue(texts.toString(), texts.contains("Arrive at waypoint: Cafe Lumiere"));
		assertTrue(texts.toString(), texts.contains("Change modality: lift"));
		assertEquals("Arrive at destination: Game Zone", texts.get(texts.size() - 1));
	}

	/** Lost = farther from the route than recomputeWhenLostDistance (25 m) and than the accuracy. */
	@Test
	public void routeIsRecomputedFromTheUserWhenLost() throws Exception {
		VMERouteRequest request = VMERouteTest.request(false, VMERouteDestinationsOrder.IN_ORDER, "shop02");
		request.setOrigin("shop01");
		display(request);

		// 18 m is under the 25 m limit, so the user is still on the route and nothing is
		// recomputed.
		walkTo(48.86040, 2.30040, 5.0); // about 18 m from the route
		// 42 m is over 25 m but under the 50 m accuracy, so this is not treated as lost either.
		walkTo(48.86003, 2.30100, 50.0); // about 42 m, but the fix is less accurate than that
		SampleMapHost.settle();
		// Still only the first instruction list after both updates.
		assertEquals(1, generated.size());

		// Same point with 5 m accuracy: 42 m now exceeds both limits, so the route is recomputed
		// from the user.
		walkTo(48.86003, 2.30100, 5.0);
		idleUntil(() -> generated.size() == 2);
		List<String> again = generated.get(1);
		assertEquals("Start", again.get(0));
		assertEquals("Arrive at destination: Cafe Lumiere", again.get(again.size() - 1));
		// The recomputed list starts from the user's position, so it differs from the first.
		assertFalse(again.equals(generated.get(0)));
		assertEquals(generated.get(0), texts(given.get(0))); // the first list, as it was handed on
	}
}
