package com.renlevex.visiomoveessential;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renlevex.visiomoveessential.listeners.VMELifeCycleListener;
import com.renlevex.visiomoveessential.models.VMERouteResult;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A host app on the sample venue (stubs/venue/sample, as a file bundle): an activity with an
 * AppCompat theme (the SDK's views use AppCompat widgets), a VMEMapView and a VMEMapController
 * idled to the map state; lifecycle calls are recorded in {@link #calls}.
 */
final class SampleMapHost {
	final Activity activity;
	final VMEMapView mapView;
	final VMEMapController controller;
	final List<String> calls = new ArrayList<>();
	VMERouteResult displayedRoute;

	SampleMapHost() throws InterruptedException {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
		mapView = new VMEMapView(activity, null);
		activity.setContentView(mapView);
		VMEMapControllerBuilder builder = new VMEMapControllerBuilder();
		builder.setMapPath("file://stubs/venue/sample/");
		controller = new VMEMapController(activity, builder);
		controller.setLifeCycleListener(new VMELifeCycleListener() {
			@Override
			public void mapDidGainFocus() {
				calls.add("mapDidGainFocus");
			}

			@Override
			public void mapDidDisplayRoute(VMERouteResult route) {
				displayedRoute = route;
				calls.add("mapDidDisplayRoute");
			}

			@Override
			public void mapDidDisplayRouteSetup() {
				calls.add("mapDidDisplayRouteSetup");
			}

			@Override
			public void mapDidDisplaySearch() {
				calls.add("mapDidDisplaySearch");
			}
		});
		controller.loadMapView(mapView);
		controller.loadMapData();
		idleUntil(() -> calls.contains("mapDidGainFocus"));
		calls.clear();
	}

	/** Idles the main looper until the condition holds (work also hops through worker threads). */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper a while, for steps whose effect is that nothing happens. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
