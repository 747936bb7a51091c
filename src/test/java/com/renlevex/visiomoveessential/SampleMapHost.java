package com.renlevex.visiomoveessential;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.renlevex.visiomoveessential.listeners.VMELifeCycleListener;
import com.renlevex.visiomoveessential.models.VMERouteResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * A host app on the sample venue (stubs/venue/sample, as a file bundle): an activity with an
 * AppCompat theme (the SDK's views use AppCompat widgets), a VMEMapView and a VMEMapController
 * idled to the map state; lifecycle calls are recorded in {@link #calls}.
 */
final class SampleMapHost {
	static final File SAMPLE_VENUE = new File("stubs/venue/sample");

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

	/** Idles the main looper until the condition holds (work also hops through worker threads); fails after 10 s. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	/** Sets a field of the map in a venue folder's descriptor.json. */
	static void setMapField(Path venue, String key, String value) throws IOException, JSONException {
		Path descriptor = venue.resolve("descriptor.json");
		JSONObject json = new JSONObject(new String(Files.readAllBytes(descriptor), StandardCharsets.UTF_8));
		json.getJSONArray("maps").getJSONObject(0).put(key, value);
		Files.write(descriptor, json.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Copies the sample venue into {@code to}, for a test that changes it. */
	static void copySampleVenue(Path to) throws IOException {
		Path from = SAMPLE_VENUE.toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target);
				}
			}
		}
	}

	/** Idles the main looper a while, for steps whose effect is that nothing happens. */
	static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
