/*
 * Drives the SDK's POI search on a sample venue loaded by SampleMapHost, both through the search
 * view the controller shows and through queryPois. The view tests read the results list's adapter
 * rows as ids and idle the main looper until each expected list appears. They record what the
 * search callback answers, a picked POI id or "cancel", in one list that grows across the steps of
 * a test. The query test checks that results are filtered by radius and ordered by route length.
 */
package com.renlevex.visiomoveessential;

import static com.renlevex.visiomoveessential.SampleMapHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.renlevex.visiomoveessential.callbacks.VMESearchViewCallback;
import com.renlevex.visiomoveessential.models.VMECategory;
import com.renlevex.visiomoveessential.models.VMEPoi;
import com.renlevex.visiomoveessential.models.VMEPoiFilter;
import com.renlevex.visiomoveessential.models.VMERouteResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Searching the sample venue's POIs, with the SDK's search view and with queryPois. */
@RunWith(RobolectricTestRunner.class)
public class LoadedMapSearchTest {
	/**
	 * Rebuilt before each test, so each test starts from a freshly loaded map with an empty calls
	 * list.
	 */
	private SampleMapHost host;
	/**
	 * Answers are kept in arrival order; the first test asserts on indexes 0 to 2, so the order of
	 * its steps matters.
	 */
	private final List<String> answers = new ArrayList<>();
	private final VMESearchViewCallback callback = new VMESearchViewCallback() {
		@Override
		public void searchViewDidCancel() {
			answers.add("cancel");
		}

		@Override
		public void searchView(String poiId) {
			answers.add(poiId);
		}
	};

	@Before
	public void setUp() throws Exception {
		host = new SampleMapHost();
	}

	/**
	 * Each adapter item is read as a VMEPoi, or otherwise cast to VMECategory, so any other item
	 * type would fail the cast. An empty adapter gives an empty list, which the idle conditions
	 * use to wait for the list to fill.
	 */
	private List<String> rows() {
		ListAdapter adapter = ((ListView) host.mapView.findViewById(R.id.listView)).getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			rows.add(item instanceof VMEPoi ? ((VMEPoi) item).getId() : ((VMECategory) item).getId());
		}
		return rows;
	}

	@Test
	public void searchViewListsFiltersAndAnswers() throws Exception {
		host.controller.showSearchViewWithTitle("Find a shop", callback);
		// Waits for both the display callback and a non-empty list, since the rows may come after
		// the view is shown.
		idleUntil(() -> host.calls.contains("mapDidDisplaySearch") && !rows().isEmpty());
		SearchView search = host.mapView.findViewById(R.id.searchView);
		assertEquals("Find a shop", search.getQueryHint().toString());
		// With an empty query the list shows the venue's categories.
		assertEquals(List.of("electronics", "fashion", "food"), rows());

		// a category lists its POIs, until its tag is closed
		ListView categories = host.mapView.findViewById(R.id.listView);
		// Position 2 is "food" in the list just asserted; clicking it replaces the categories with
		// its POIs.
		categories.performItemClick(categories.getAdapter().getView(2, null, categories), 2, 2);
		idleUntil(() -> rows().size() == 3);
		assertEquals(List.of("shop02", "shop01", "shop08"), rows());
		host.mapView.findViewById(R.id.tagClose).performClick();
		// Checks the first row as well as the count, since the POI list also had three rows.
		idleUntil(() -> rows().size() == 3 && rows().get(0).equals("electronics"));

		// setQuery with submit false only filters the list; "ca" leaves the single match shop02.
		search.setQuery("ca", false);
		idleUntil(() -> rows().size() == 1);
		assertEquals(List.of("shop02"), rows());
		ListView list = host.mapView.findViewById(R.id.listView);
		// Picking the row reports its id through searchView(String), giving the answer at index 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idleUntil(() -> !answers.isEmpty());
		assertEquals(List.of("shop02"), answers);

		// Shown again to check the cancel path: a click on the search view itself is expected to
		// answer "cancel" as the second entry.
		host.controller.showSearchViewWithTitle("Again", callback);
		idleUntil(() -> host.mapView.findViewById(R.id.searchView) != null);
		host.mapView.findViewById(R.id.searchView).performClick();
		idleUntil(() -> answers.size() == 2);
		assertEquals("cancel", answers.get(1));

		// Back closes it as well
		host.controller.showSearchViewWithTitle("Back", callback);
		idleUntil(() -> host.mapView.findViewById(R.id.searchView) != null);
		// Focus goes to the map view so the Back key events reach the SDK; both down and up are
		// sent, as in a real key press.
		host.mapView.requestFocus();
		host.mapView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.mapView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idleUntil(() -> answers.size() == 3);
		assertEquals("cancel", answers.get(2));
		// After the cancel, the search view is expected to be removed from the map view.
		idleUntil(() -> host.mapView.findViewById(R.id.searchView) == null);
	}

	@Test
	public void searchButtonOpensSearchView() throws Exception {
		// The map's own search button opens the view with the SDK's default hint instead of a
		// caller's title.
		host.mapView.findViewById(R.id.locatePoiViewButton).performClick();
		idleUntil(() -> host.calls.contains("mapDidDisplaySearch"));
		SearchView search = host.mapView.findViewById(R.id.searchView);
		assertEquals(host.activity.getString(R.string.LocatePoiView_Search), search.getQueryHint().toString());

		// a POI picked there is shown in the POI info view
		search.setQuery("noodle", false);
		idleUntil(() -> rows().equals(List.of("shop08")));
		ListView list = host.mapView.findViewById(R.id.listView);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idleUntil(() -> host.mapView.findViewById(R.id.poiInfoView) != null);
		// trim() drops the whitespace around the name in the info view's text.
		assertEquals("Noodle Bar", ((TextView) host.mapView.findViewById(R.id.poiName)).getText().toString().trim());
	}

	@Test
	public void queryPoisKeepsThoseWithinRadiusNearestFirst() throws Exception {
		// The second query below reuses a route length as the radius, so the radius is in the same
		// unit as getLength.
		VMEPoiFilter filter = new VMEPoiFilter("shop01");
		filter.setRadius(20.0);
		List<VMERouteResult> found = new ArrayList<>();
		host.controller.queryPois(filter, (f, results) -> found.addAll(results));
		idleUntil(() -> !found.isEmpty());
		// Only shop01 itself and shop03 lie within 20; the results are ordered by length, shop01
		// first.
		assertEquals(2, found.size());
		assertEquals("shop01", found.get(0).getDestinations().get(0));
		assertEquals("shop03", found.get(1).getDestinations().get(0));
		assertTrue(found.get(0).getLength() < found.get(1).getLength());

		// a POI exactly at the radius is left out
		filter.setRadius(found.get(1).getLength());
		// Cleared so the wait below sees only the results of the new query.
		found.clear();
		host.controller.queryPois(filter, (f, results) -> found.addAll(results));
		idleUntil(() -> !found.isEmpty());
		assertEquals(1, found.size());
	}
}
