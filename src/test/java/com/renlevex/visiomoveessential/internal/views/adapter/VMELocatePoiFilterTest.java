/*
 * Builds a VMELocatePoiFilter with the name comparator and a callback that stores each published
 * result. It loads four POIs and two categories, then runs queries and reads back ids in published
 * order. filtered() clears the result and starts filtering. It then idles the main looper every 5
 * ms, up to 200 times, until the callback has run.
 */
package com.renlevex.visiomoveessential.internal.views.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renlevex.visiomoveessential.models.VMECategory;
import com.renlevex.visiomoveessential.models.VMEPoi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;

/** The rule of the search view's list: categories first, names in order, matched as the user types. */
@RunWith(RobolectricTestRunner.class)
public class VMELocatePoiFilterTest {
	private VMELocatePoiFilter filter;
	/**
	 * Each entry pairs a Long with either a VMEPoi or a VMECategory; filtered() tells them apart
	 * by type.
	 */
	private List<? extends Pair<Long, ?>> published;

	@Before
	public void setUp() throws Exception {
		filter = new VMELocatePoiFilter(new VMEPoisAndCategoriesNameComparator(), result -> {
			published = result;
			return Unit.INSTANCE;
		});
		List<VMEPoi> pois = new ArrayList<>();
		pois.add(new VMEPoi("p1", "{\"name\":\"bakery\",\"categories\":[\"food\"]}"));
		pois.add(new VMEPoi("p2", "{\"name\":\"Café Lumière\",\"categories\":[\"food\"]}"));
		pois.add(new VMEPoi("p3", "{\"name\":\"Cabin Shoes\",\"categories\":[\"fashion\"]}"));
		pois.add(new VMEPoi("p4", "{\"name\":\"\",\"categories\":[\"food\"]}"));
		List<VMECategory> categories = new ArrayList<>();
		categories.add(new VMECategory("food", "Food", ""));
		categories.add(new VMECategory("fashion", "Fashion", ""));
		filter.setPoiAndCategories(pois, categories);
	}

	/** Filters as the search view does (a worker thread, then the main thread publishes). */
	private List<String> filtered(String query) throws InterruptedException {
		published = null;
		filter.filter(query);
		for (int i = 0; i < 200 && published == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		List<String> ids = new ArrayList<>();
		for (Pair<Long, ?> entry : published) {
			Object item = entry.getSecond();
			ids.add(item instanceof VMEPoi ? ((VMEPoi) item).getId() : ((VMECategory) item).getId());
		}
		return ids;
	}

	@Test
	public void queryMatchesNamesIgnoringCaseAndAccents() throws Exception {
		// CA matches Cabin and Café in name order, lumie matches Lumière despite the accent, and
		// foo matches only the category.
		assertEquals(List.of("p3", "p2"), filtered("CA"));
		assertEquals(List.of("p2"), filtered("lumie"));
		assertEquals(List.of("food"), filtered("foo"));
	}
}
