/*
 * Drives VMEMapController through a Robolectric activity. Each test builds a controller for one
 * map path and calls loadMapView and/or loadMapData. It then spins the main looper with idleUntil
 * until a life-cycle callback arrives or a view appears. The listener installed by controller()
 * records callback names into calls and the reported VMEVenueInfo into venueInfo, which the
 * assertions read. Paths come either as an asset URI or as a file URI to a directory. Two tests
 * copy the sample venue to a temp directory and edit its map fields so loading ends in the error
 * view.
 */
package com.renlevex.visiomoveessential;

import static com.renlevex.visiomoveessential.SampleMapHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.renlevex.visiomove.VkSurfaceView;
import com.renlevex.visiomoveessential.listeners.VMELifeCycleListener;
import com.renlevex.visiomoveessential.models.VMEVenueInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The SDK's first steps (configure the map source, show the map view, load the map data) through
 * VMEMapController as a host app calls it, on the sample venue in stubs/venue/sample (as the asset
 * bundle the build zips, or as a file bundle).
 */
@RunWith(RobolectricTestRunner.class)
public class VMEMapControllerTest {
	/**
	 * Asset-scheme path, also used as the key for getCachedMapDescriptor in the cache test.
	 */
	private static final String SAMPLE_ASSET = "asset://venue/sample.zip";

	private Activity activity;
	private VMEMapView mapView;
	/**
	 * Callback names in arrival order, shared by every controller a test builds, so the cache test
	 * clears it before its second load.
	 */
	private final List<String> calls = new ArrayList<>();
	/**
	 * Set only by mapDataDidLoad, so it stays null in the error-view tests, which never get that
	 * callback.
	 */
	private VMEVenueInfo venueInfo;

	@Before
	public void setUp() {
		// The activity is fully set up first so the map view has a window before any test loads
		// into it.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		mapView = new VMEMapView(activity, null);
		activity.setContentView(mapView);
	}

	/** A controller built the way the host's MapPresenter builds it, but with mapPath. */
	private VMEMapController controller(String mapPath) {
		VMEMapControllerBuilder builder = new VMEMapControllerBuilder();
		builder.setMapPath(mapPath);
		VMEMapController controller = new VMEMapController(activity, builder);
		// Only these three callbacks are overridden; the tests wait on the names they record.
		controller.setLifeCycleListener(new VMELifeCycleListener() {
			@Override
			public void mapDataDidLoad(VMEVenueInfo info) {
				venueInfo = info;
				calls.add("mapDataDidLoad");
			}

			@Override
			public void mapViewDidLoad() {
				calls.add("mapViewDidLoad");
			}

			@Override
			public void mapDidGainFocus() {
				calls.add("mapDidGainFocus");
			}
		});
		return controller;
	}

	@Test
	public void configuredAssetBundleLoadsAndStaysInTheCacheForTheNextLoad() throws Exception {
		VMEMapController first = controller(SAMPLE_ASSET);
		first.loadMapData();
		// Loading finishes asynchronously, so idleUntil keeps pumping until the callback name
		// appears.
		idleUntil(() -> calls.contains("mapDataDidLoad"));
		assertEquals("Sample Mall", venueInfo.getMapName());
		// After the first load the descriptor is cached under the same path string and carries the
		// bundle's name.
		assertEquals("sample", first.getCachedMapDescriptor(SAMPLE_ASSET).name);
		// The second controller loads the same path after this unload, and the test checks that it
		// still finishes and reports the default building.
		first.unloadMapData();

		calls.clear();
		VMEMapController second = controller(SAMPLE_ASSET);
		second.loadMapData();
		idleUntil(() -> calls.contains("mapDataDidLoad"));
		assertEquals("B1", venueInfo.getDefaultBuildingId());
	}

	@Test
	public void mapViewShowsTheMapWithItsBuiltInUiAndUnloads() throws Exception {
		VMEMapController controller = controller(SAMPLE_ASSET);
		// The view is handed over before the data. The wait is on mapDidGainFocus, and
		// mapViewDidLoad is then only checked to have arrived as well.
		controller.loadMapView(mapView);
		controller.loadMapData();
		idleUntil(() -> calls.contains("mapDidGainFocus"));

		assertTrue(calls.contains("mapViewDidLoad"));
		// The engine's surface view is the first child; the search button comes from the built-in
		// UI added around it.
		assertTrue(mapView.getChildAt(0) instanceof com.renlevex.visiomove.SurfaceView);
		View searchButton = mapView.findViewById(R.id.locatePoiViewButton);
		assertNotNull(searchButton);
		// the system hands the engine view its surface, which starts the view's render thread
		VkSurfaceView engineView = (VkSurfaceView) mapView.getChildAt(0);
		// Snapshot of live threads, so the new render thread can be told apart from any VkThread
		// already running.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		engineView.surfaceCreated(engineView.getHolder());
		Thread renderThread = null;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("VkThread") && !before.contains(thread)) {
				renderThread = thread;
			}
		}

		// The main looper is idled before checking, so any posted part of the unload has run when
		// the children are counted.
		controller.unloadMapView();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, mapView.getChildCount());
		// Waits up to 5 s for the render thread to end before asserting it has stopped.
		renderThread.join(5000);
		assertFalse(renderThread.isAlive());
	}

	@Test
	public void fileBundleLoadsTheVenueData() throws Exception {
		// A file: URI to the sample venue directory, which takes the file-bundle path instead of
		// the asset one.
		VMEMapController controller = controller(SampleMapHost.SAMPLE_VENUE.getAbsoluteFile().toURI().toString());
		controller.loadMapData();
		idleUntil(() -> calls.contains("mapDataDidLoad"));

		// Both values come from the sample venue: its global layer name and the two floors of its
		// first building.
		assertEquals("outside", venueInfo.getGlobalLayerName());
		assertEquals(2, venueInfo.getBuildings().get(0).getFloors().size());
		controller.unloadMapData();
	}

	@Test
	public void expiredVenueEndsInTheErrorView() throws Exception {
		Path venue = Files.createTempDirectory("expired");
		SampleMapHost.copySampleVenue(venue);
		// Now minus 86,400,000 ms, formatted as yyyy/MM/dd and written into expiry_date, so the
		// venue is already expired when it loads.
		String yesterday = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())
				.format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
		SampleMapHost.setMapField(venue, "expiry_date", yesterday);

		VMEMapController controller = controller(venue.toUri().toString());
		controller.loadMapView(mapView);
		controller.loadMapData();
		// This failure has no callback, so the wait polls for the error view in the map view's
		// tree.
		idleUntil(() -> mapView.findViewById(R.id.errorView) != null);

		assertNotNull(mapView.findViewById(R.id.errorView));
		assertFalse(calls.contains("mapDataDidLoad"));
	}

	@Test
	public void unreadableUnifiedBundleEndsInTheErrorView() throws Exception {
		Path venue = Files.createTempDirectory("unified");
		SampleMapHost.copySampleVenue(venue);
		// The bundle is marked unified, and its map.root.json is then overwritten with a JSON
		// object cut off mid-value, so it cannot be parsed.
		SampleMapHost.setMapField(venue, "data_layout", "unified");
		SampleMapHost.setMapField(venue, "sdk_version", "3.0.0");
		Files.write(venue.resolve("map.root.json"), "{\"extra_data\":".getBytes());

		VMEMapController controller = controller(venue.toUri().toString());
		controller.loadMapView(mapView);
		controller.loadMapData();
		idleUntil(() -> mapView.findViewById(R.id.errorView) != null);
		assertFalse(calls.contains("mapDataDidLoad"));
	}
}
