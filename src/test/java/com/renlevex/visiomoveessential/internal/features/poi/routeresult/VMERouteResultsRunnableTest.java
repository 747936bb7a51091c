package com.renlevex.visiomoveessential.internal.features.poi.routeresult;

import static org.junit.Assert.assertEquals;

import com.renlevex.visiomoveessential.models.VMEPoiFilter;
import com.renlevex.visiomoveessential.models.VMERouteResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rule of queryPois' answer: routes shorter than the radius, nearest first. */
@RunWith(RobolectricTestRunner.class)
public class VMERouteResultsRunnableTest {

	private static VMERouteResult route(String poiId, double length) {
		ArrayList<Object> destinations = new ArrayList<>();
		destinations.add(poiId);
		return new VMERouteResult(destinations, length, length, new ArrayList<>());
	}

	@Test
	public void keepsRoutesShorterThanRadiusNearestFirst() {
		VMEPoiFilter filter = new VMEPoiFilter("start");
		filter.setRadius(10.0);
		List<String> answer = new ArrayList<>();
		VMERouteResultsRunnable runnable = new VMERouteResultsRunnable(filter, (f, results) -> {
			for (VMERouteResult result : results) {
				answer.add((String) result.getDestinations().get(0));
			}
		});
		runnable.setResults(List.of(route("far", 25.0), route("edge", 10.0), route("near", 9.5), route("here", 0.0)));
		runnable.run();
		assertEquals(List.of("here", "near"), answer);
	}
}
