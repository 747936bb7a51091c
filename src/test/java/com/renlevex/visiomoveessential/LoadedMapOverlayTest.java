/*
 * Tests views attached to the sample venue's map and placed where the engine projects their
 * anchor, which can be a POI or a position. Placement is read from the view's FrameLayout margins
 * and compared with the middle of the map view to within 1 pixel, since setUp first aims the
 * camera at shop02. Each move is followed by settle so the engine has reprojected before margins
 * or visibility are read.
 */
package com.renlevex.visiomoveessential;

import static com.renlevex.visiomoveessential.SampleMapHost.idleUntil;
import static com.renlevex.visiomoveessential.SampleMapHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renlevex.visiomoveessential.enums.VMEAnchorMode;
import com.renlevex.visiomoveessential.models.VMECameraHeading;
import com.renlevex.visiomoveessential.models.VMECameraUpdateBuilder;
import com.renlevex.visiomoveessential.models.VMEPosition;
import com.renlevex.visiomoveessential.models.VMESceneContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Views anchored on the sample venue's map, placed where the engine projects their anchor. */
@RunWith(RobolectricTestRunner.class)
public class LoadedMapOverlayTest {
	private SampleMapHost host;

	@Before
	public void setUp() throws Exception {
		host = new SampleMapHost();
		// Every test starts with the camera on shop02, which the placement checks take as the
		// middle of the map view.
		lookAt("shop02");
	}

	/**
	 * Animates the camera to the POI and waits for it to settle, so margins read afterwards
	 * reflect the new projection.
	 */
	private void lookAt(String poiId) throws InterruptedException {
		host.controller.animateCamera(new VMECameraUpdateBuilder().setTargets(List.of(poiId)).build());
		settle();
	}

	private TextView label(String text) {
		TextView view = new TextView(host.activity);
		view.setText(text);
		return view;
	}

	/**
	 * Assumes the overlay has been added to a FrameLayout, whose layout params carry its screen
	 * position as margins.
	 */
	private static FrameLayout.LayoutParams placement(View view) {
		return (FrameLayout.LayoutParams) view.getLayoutParams();
	}

	@Test
	public void viewAnchoredAtPoiFollowsItsAnchor() throws Exception {
		TextView view = label("Here");
		assertTrue(host.controller.addOverlayView("label", view, "shop02"));
		// addOverlayView returns at once, but the view is attached later, so the test waits for it
		// to get a parent.
		idleUntil(() -> view.getParent() != null);
		assertEquals(View.VISIBLE, view.getVisibility());
		// the camera looks at shop02: its centre is projected in the middle of the map view; the
		// default anchor (bottom centre) puts the view's bottom centre there
		int width = host.mapView.getWidth();
		int height = host.mapView.getHeight();
		// The default anchor is bottom centre, e.g. a 1080-pixel-wide map and a 200-pixel-wide
		// view give a start margin of 540 - 100 = 440, and the top margin is half the map height
		// minus the full view height.
		assertEquals(width / 2 - view.getMeasuredWidth() / 2, placement(view).getMarginStart(), 1);
		assertEquals(height / 2 - view.getMeasuredHeight(), placement(view).topMargin, 1);
		// views at the same depth both stay in the map view
		TextView twin = label("Also here");
		assertTrue(host.controller.addOverlayView("twin", twin, "shop02"));
		settle();
		// Both views must still have a parent after the engine settles.
		assertTrue(view.getParent() != null && twin.getParent() != null);

		// After the view is re-anchored to shop01 and the camera follows, the view is again
		// centred horizontally.
		assertTrue(host.controller.setOverlayAnchor("label", "shop01"));
		lookAt("shop01");
		assertEquals(width / 2 - view.getMeasuredWidth() / 2, placement(view).getMarginStart(), 1);

		// shop06 is on the first floor: a view anchored on the ground floor shows only while that floor is in focus
		lookAt("shop06");
		assertEquals(View.INVISIBLE, view.getVisibility());

		assertTrue(host.controller.removeOverlayView("label"));
		settle();
		assertNull(view.getParent());
		// A second removal of the same id returns false because the overlay is already gone.
		assertFalse(host.controller.removeOverlayView("label"));
	}

	@Test
	public void viewAnchoredAtPositionIsPlacedWhereItsAnchorShows() throws Exception {
		// north up: the camera looks north at shop02
		host.controller.updateCamera(new VMECameraUpdateBuilder().setTargets(List.of("shop02"))
				.setHeading(VMECameraHeading.Companion.newHeading(0.0)).build());
		settle();
		TextView view = label("There");
		// The position equals shop02's, and TOP_LEFT puts the view's top-left corner on the
		// projected point, so both margins equal the map middle without subtracting the view's
		// size.
		assertTrue(host.controller.addOverlayView("pin", view, at(48.86035933, 2.30054617), VMEAnchorMode.TOP_LEFT));
		idleUntil(() -> view.getParent() != null);
		int middleX = host.mapView.getWidth() / 2;
		int middleY = host.mapView.getHeight() / 2;
		assertEquals(middleX, placement(view).getMarginStart(), 1);
		assertEquals(middleY, placement(view).topMargin, 1);

		// A smaller latitude lies to the south; with north up it projects lower, so the top margin
		// must grow by more than 10 pixels while the start margin stays put.
		assertTrue(host.controller.setOverlayAnchor("pin", at(48.8602, 2.30054617)));
		settle();
		assertEquals(middleX, placement(view).getMarginStart(), 1);
		assertTrue("south shows below", placement(view).topMargin > middleY + 10);

		// A smaller longitude lies to the west, so the view moves more than 10 pixels left and
		// keeps its height.
		assertTrue(host.controller.setOverlayAnchor("pin", at(48.86035933, 2.3003)));
		settle();
		assertTrue("west shows left", placement(view).getMarginStart() < middleX - 10);
		assertEquals(middleY, placement(view).topMargin, 1);

		// Same coordinates as shop02 but on floor B1-1 while B1-0 is in focus, so the view is
		// hidden rather than moved.
		VMEPosition upstairs = new VMEPosition(48.86035933, 2.30054617, 5.0, new VMESceneContext("B1", "B1-1"));
		assertTrue(host.controller.setOverlayAnchor("pin", upstairs));
		settle();
		assertEquals(View.INVISIBLE, view.getVisibility());
		// Re-anchoring an id that was never added returns false.
		assertFalse(host.controller.setOverlayAnchor("nothing", upstairs));
	}

	private static VMEPosition at(double latitude, double longitude) {
		// Positions at altitude 0 on the ground floor, B1-0.
		return new VMEPosition(latitude, longitude, 0.0, new VMESceneContext("B1", "B1-0"));
	}
}
