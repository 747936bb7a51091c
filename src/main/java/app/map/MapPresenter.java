/*
 * Drives an indoor map screen. The map controller is built when the view is created; once map data
 * loads, the presenter marks the map ready, posts a location-permission check and starts
 * text-to-speech. A granted permission starts fused location updates. If the device is far away,
 * each fix is shifted by a one-time offset toward the map's "outside" POI before it is passed to
 * the controller. Navigation instructions are spoken as they change. resumed gates location
 * handling between onResume and onPause or onDestroyView, and the methods catch their own
 * exceptions, so failures do not propagate to the fragment.
 */
package app.map;

import app.menu.MapInfo;
import app.databinding.MapFragmentBinding;
import app.permission.PermissionRequestCallback;
import app.permission.PermissionRequester;
import app.permission.PermissionType;
import app.styles.VenueConfig;

import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.fenvaza.mallcomm.MallcommApplication;
import com.fenvaza.mallcomm.R;
import com.renlevex.visiomoveessential.VMEMapController;
import com.renlevex.visiomoveessential.VMEMapControllerBuilder;
import com.renlevex.visiomoveessential.VMEMapView;
import com.renlevex.visiomoveessential.listeners.VMELifeCycleListener;
import com.renlevex.visiomoveessential.listeners.VMENavigationListener;
import com.renlevex.visiomoveessential.models.VMEInstruction;
import com.renlevex.visiomoveessential.models.VMELocation;
import com.renlevex.visiomoveessential.models.VMEPosition;
import com.renlevex.visiomoveessential.models.VMESceneContext;
import com.renlevex.visiomoveessential.models.VMEVenueInfo;

import java.util.List;

public class MapPresenter implements MapLifecycleDelegate {
    private MapFragment fragment;
    /**
     * Set only in the map-data-loaded callback; checkLocationPermission and updateLocation do
     * nothing until it is true.
     */
    private boolean mapReady = false;
    /**
     * Limits the permission check to one run per presenter: it is set before the request goes out
     * and is never cleared.
     */
    private boolean locationPermissionRequested = false;
    /**
     * True between onResume and onPause or onDestroyView; updateLocation drops fixes while it is
     * false.
     */
    private volatile boolean resumed = false;
    private VMEPosition outsidePosition = null;
    /**
     * Set after the first fix that reaches the offset step, whether or not an offset was found, so
     * the "outside" POI is looked up only once.
     */
    private boolean offsetComputed = false;
    /**
     * In degrees of latitude or longitude: a fix farther than this from the outside POI on either
     * axis triggers the offset.
     */
    private double offsetThreshold = 0.1d;
    /**
     * These offsets are added to each raw fix; they stay zero when the first fix was close enough
     * to the POI.
     */
    private double latOffset = 0.0d;
    private double lonOffset = 0.0d;
    private double altOffset = 0.0d;
    private VMEMapController mapController = null;
    private VMEMapView mapView = null;
    private FusedLocationProviderClient locationClient = null;
    private LocationCallback locationCallback = null;
    TextToSpeech tts;

    @Override // app.map.MapLifecycleDelegate
    public void attach(MapFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Called from onActivityCreated and again, posted to the map view, after map data loads. It
     * proceeds only when the map is ready, no request was made yet and a venue config exists, so
     * whichever call meets those conditions first does the work. A missing config returns before
     * the flag is set, so a later call can still try.
     */
    private void checkLocationPermission() {
        try {
            if (this.mapReady && !this.locationPermissionRequested && this.fragment != null) {
                VenueConfig config = this.fragment.getVenueConfig();
                if (config == null) {
                    return;
                }
                final PermissionRequester locationRequester = PermissionType.LOCATION.getRequester();
                // The flag is set before the grant check, so a second call cannot issue another
                // request while this one is pending.
                this.locationPermissionRequested = true;
                if (locationRequester.isGranted(config)) {
                    setLocationUpdatesEnabled(true);
                } else {
                    locationRequester.request(config, new PermissionRequestCallback(3001) {
                        @Override // app.permission.PermissionRequestCallback
                        public void onResult(String[] permissions, int[] results) {
                            // The result arrays are ignored and the grant is checked again through
                            // the requester; a denial calls setLocationUpdatesEnabled(false),
                            // which only removes any existing callback.
                            MapPresenter.this.setLocationUpdatesEnabled(locationRequester.isGranted(config));
                        }
                    });
                }
            }
        } catch (Exception e) {
            MallcommApplication.o(e);
        }
    }

    private void onTtsInit(int status) {
        // The navigation listener is set only for status 0; any other status leaves the map
        // without spoken instructions.
        if (status == 0) {
            setupNavigationListener();
        }
    }

    /**
     * Runs after map data loads, so mapController already exists when onTtsInit later sets the
     * navigation listener.
     */
    private void initTextToSpeech() {
        try {
            if (this.fragment == null) {
                return;
            }
            this.tts = new TextToSpeech(this.fragment.requireContext(), status -> onTtsInit(status));
        } catch (Exception e) {
            MallcommApplication.o(e);
        }
    }

    // Speaks the current navigation instruction whenever the instruction list or index changes.
    private class InstructionSpeaker implements VMENavigationListener {
        List instructions = null;
        int currentIndex = 0;

        public void speakCurrentInstruction() {
            // Guards against a null list before any instructions arrive and against an index at or
            // past the end of the list.
            if (this.instructions != null && this.currentIndex < this.instructions.size()) {
                MapPresenter.this.speak(((VMEInstruction) this.instructions.get(this.currentIndex)).getMText());
            }
        }

        @Override // com.renlevex.visiomoveessential.listeners.VMENavigationListener
        public void instructionIndexUpdated(int index) {
            this.currentIndex = index;
            speakCurrentInstruction();
        }

        @Override // com.renlevex.visiomoveessential.listeners.VMENavigationListener
        public void instructionsGenerated(List vmeInstructions) {
            this.instructions = vmeInstructions;
            // A new set of instructions restarts at the first one and speaks it immediately.
            this.currentIndex = 0;
            speakCurrentInstruction();
        }
    }

    private void setupNavigationListener() {
        try {
            this.mapController.setNavigationListener(new InstructionSpeaker());
        } catch (Exception e) {
            MallcommApplication.o(e);
        }
    }

    private void speak(String msg) {
        try {
            if (this.tts != null) {
                // Stopping first makes a newer instruction cut off an older one instead of waiting
                // behind it; every message uses the same utterance id.
                this.tts.stop();
                this.tts.speak(msg, 0, null, "utteranceId");
            }
        } catch (Exception e) {
            MallcommApplication.o(e);
        }
    }

    /**
     * Turns a fused fix into a map location. Example with threshold 0.1: the POI is at (48.85,
     * 2.35) and the first fix at (40.00, 5.00) differs by 8.85 in latitude, so latOffset = 8.85
     * and lonOffset = -2.65; a later fix at (40.01, 5.00) is sent as (48.86, 2.35).
     */
    private void updateLocation(Location vmeLocation) {
        try {
            // Fixes that arrive before the map loads, while paused or with no controller are
            // dropped, not queued.
            if (this.fragment != null && this.mapController != null && this.mapReady && this.resumed) {
                if (!this.offsetComputed) {
                    try {
                        // A failed POI lookup is swallowed and offsetComputed is still set below,
                        // so a missing POI means every later fix is used unshifted.
                        this.outsidePosition = this.mapController.getPoiPosition("outside");
                        if (this.outsidePosition != null && (Math.abs(vmeLocation.getLatitude() - this.outsidePosition.getLatitude()) > this.offsetThreshold || Math.abs(vmeLocation.getLongitude() - this.outsidePosition.getLongitude()) > this.offsetThreshold)) {
                            this.latOffset = this.outsidePosition.getLatitude() - vmeLocation.getLatitude();
                            this.lonOffset = this.outsidePosition.getLongitude() - vmeLocation.getLongitude();
                            this.altOffset = this.outsidePosition.getAltitude() - vmeLocation.getAltitude();
                            Toast.makeText(this.fragment.requireContext(), "Your location will be offset since you are too far from the map", 1).show();
                        }
                    } catch (Exception ignored) {
                    }
                    this.offsetComputed = true;
                }
                VMEPosition _vmePosition = null;
                // Whether an offset exists is read from the stored offsets themselves: at least
                // one component must exceed the threshold.
                if (this.outsidePosition != null && (Math.abs(this.latOffset) > this.offsetThreshold || Math.abs(this.lonOffset) > this.offsetThreshold)) {
                    // Once the device is within the threshold of the POI on both axes, the raw fix
                    // is used, so someone who reaches the venue is shown at their true position.
                    if (Math.abs(vmeLocation.getLatitude() - this.outsidePosition.getLatitude()) <= this.offsetThreshold && Math.abs(vmeLocation.getLongitude() - this.outsidePosition.getLongitude()) <= this.offsetThreshold) {
                        _vmePosition = new VMEPosition(vmeLocation.getLatitude(), vmeLocation.getLongitude(), vmeLocation.getAltitude(), new VMESceneContext());
                    } else {
                        // Altitudes of 0.01 or less count as missing and are replaced by the POI's
                        // altitude instead of being offset.
                        double alt = vmeLocation.getAltitude() > 0.01d ? vmeLocation.getAltitude() + this.altOffset : this.outsidePosition.getAltitude();
                        _vmePosition = new VMEPosition(vmeLocation.getLatitude() + this.latOffset, vmeLocation.getLongitude() + this.lonOffset, alt, new VMESceneContext());
                    }
                } else {
                    _vmePosition = new VMEPosition(vmeLocation.getLatitude(), vmeLocation.getLongitude(), vmeLocation.getAltitude(), new VMESceneContext());
                }
                // Bearing and accuracy come from the raw fix unchanged, whatever the position
                // shift.
                this.mapController.updateLocation(new VMELocation(_vmePosition, vmeLocation.getBearing(), vmeLocation.getAccuracy()));
            }
        } catch (Exception e) {
            MallcommApplication.o(e);
        }
    }

    @Override // app.map.MapLifecycleDelegate
    public void onResume() {
        try {
            if (this.fragment != null && this.mapController != null) {
                // resumed is set before updates are requested, so fixes delivered after the
                // request are accepted; updates restart here because onPause removed them.
                this.mapController.onResume();
                this.resumed = true;
                VenueConfig config = this.fragment.getVenueConfig();
                if (config != null) {
                    setLocationUpdatesEnabled(PermissionType.LOCATION.getRequester().isGranted(config));
                }
            }
        } catch (Exception e) {
            MallcommApplication.o(e);
        }
    }

    @Override // app.map.MapLifecycleDelegate
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            if (this.fragment != null) {
                // Builds the data-binding layout; the controller is created only when the view and
                // the category's map info both exist.
                MapFragmentBinding binding = (MapFragmentBinding) DataBindingUtil.inflate(inflater, R.layout.map_fragment, container, false);
                this.mapView = binding.mapView;
                binding.setLifecycleOwner(this.fragment.getViewLifecycleOwner());
                MapInfo map = this.fragment.getCategoryRecord().getMapSettings().getMapInfo();
                // Without map info the layout is still returned but no controller exists, so the
                // lifecycle methods that check mapController do nothing.
                if (this.mapView != null && map != null) {
                    VMEMapControllerBuilder builder = new VMEMapControllerBuilder();
                    builder.setMapHash(map.getHash());
                    this.mapController = new VMEMapController(this.fragment.requireContext(), builder);
                    // The listener is registered before loadMapView and loadMapData, so the load
                    // callback cannot be missed.
                    this.mapController.setLifeCycleListener(new VMELifeCycleListener() {
                        @Override
                        public void mapDataDidLoad(VMEVenueInfo info) {
                            try {
                                super.mapViewDidLoad();
                                MapPresenter.this.mapReady = true;
                                // Posting defers the permission check to the map view's thread
                                // until after this callback returns.
                                MapPresenter.this.mapView.post(() -> MapPresenter.this.checkLocationPermission());
                                MapPresenter.this.initTextToSpeech();
                            } catch (Exception e) {
                                MallcommApplication.o(e);
                            }
                        }
                    });
                    this.mapController.loadMapView(this.mapView);
                    this.mapController.loadMapData();
                }
                return binding.getRoot();
            }
        } catch (Exception e) {
            MallcommApplication.o(e);
        }
        // Reached when there is no fragment or view creation threw; the fragment then returns this
        // null view.
        return null;
    }

    @Override // app.map.MapLifecycleDelegate
    public void onPause() {
        try {
            if (this.mapController != null) {
                // resumed is cleared before updates are removed, so a fix already on its way is
                // ignored; TTS is stopped but not shut down, so onResume can reuse it.
                this.resumed = false;
                setLocationUpdatesEnabled(false);
                this.mapController.onPause();
            }
            if (this.tts != null) {
                this.tts.stop();
            }
        } catch (Exception e) {
            MallcommApplication.o(e);
        }
    }

    @Override // app.map.MapLifecycleDelegate
    public void onActivityCreated() {
        checkLocationPermission();
    }

    @Override // app.map.MapLifecycleDelegate
    public void onDestroyView() {
        try {
            if (this.mapController != null) {
                this.resumed = false;
                // Map data is unloaded before the map view, and TTS is shut down here rather than
                // in onPause.
                this.mapController.unloadMapData();
                this.mapController.unloadMapView();
            }
            if (this.tts != null) {
                this.tts.shutdown();
            }
        } catch (Exception e) {
            MallcommApplication.o(e);
        }
    }

    /**
     * Any current callback is removed first, so enabling twice never leaves two subscriptions, and
     * disabling is only this step. Enabling needs a venue config and a granted permission; the
     * client is created once and then reused.
     */
    public void setLocationUpdatesEnabled(boolean enabled) {
        try {
            if (this.locationClient != null && this.locationCallback != null) {
                this.locationClient.removeLocationUpdates(this.locationCallback);
                this.locationCallback = null;
            }
            if (enabled && this.fragment != null) {
                try {
                    VenueConfig config = this.fragment.getVenueConfig();
                    if (config != null) {
                        PermissionRequester locationRequester = PermissionType.LOCATION.getRequester();
                        if (locationRequester.isGranted(config)) {
                            if (this.locationClient == null) {
                                this.locationClient = LocationServices.getFusedLocationProviderClient(config);
                            }
                            LocationRequest locationRequest = null;
                            // API 31 and above use LocationRequest.Builder; older versions set the
                            // same 10 s interval, 5 s fastest interval and priority through
                            // setters.
                            if (Build.VERSION.SDK_INT >= 31) {
                                locationRequest = new LocationRequest.Builder(10000L).setMinUpdateIntervalMillis(5000L).setPriority(100).build();
                            } else {
                                locationRequest = LocationRequest.create();
                                locationRequest.setInterval(10000L);
                                locationRequest.setFastestInterval(5000L);
                                locationRequest.setPriority(100);
                            }
                            this.locationCallback = new LocationCallback() {
                                @Override
                                public void onLocationResult(LocationResult locationResult) {
                                    List<Location> locations = locationResult.getLocations();
                                    // Only the newest fix in a batch is used; earlier ones are
                                    // discarded.
                                    if (!locations.isEmpty()) {
                                        updateLocation(locations.get(locations.size() - 1));
                                    }
                                }
                            };
                            this.locationClient.requestLocationUpdates(locationRequest, this.locationCallback, Looper.getMainLooper());
                            // The last location is null while the device has no fix; it must not use up the
                            // offset.
                            this.locationClient.getLastLocation().addOnSuccessListener(location -> {
                                if (location != null) {
                                    updateLocation((Location) location);
                                }
                            });
                        }
                    }
                } catch (SecurityException ignored) {
                } catch (NullPointerException e2) {
                    MallcommApplication.o(e2);
                }
            }
        } catch (Exception e) {
            MallcommApplication.o(e);
        }
    }
}
