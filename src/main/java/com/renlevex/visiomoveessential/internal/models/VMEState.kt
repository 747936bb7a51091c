package com.renlevex.visiomoveessential.internal.models

import android.util.Log
import com.renlevex.visiomoveessential.internal.core.signals.VMEBundleReadySignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEDatasetSelectedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEErrorSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMELocatePoiRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapDataLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapViewLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiConsumedMapRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiInfoSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteSetupViewRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMESignal

/**
 * Represents the different states of the Visio Move Essential engine.
 *
 * @property stateName The name of the state.
 * @property transitions A lambda function that defines the state transitions based on the received signal.
 */
internal enum class VMEState(
  val stateName: String,
  private val transitions: (VMESignal) -> String?
) {

  /**
   * The state while updating the bundle.
   * Transitions:
   * - To [LOAD_MAP_DATA] when the bundle is ready.
   * - To [ERROR] when an error occurs.
   */
  UPDATE_BUNDLE(UPDATE_BUNDLE_STATE_ID, {
    // Loading runs as a fixed chain: bundle, map data, parameters, POI data, dataset, then
    // MAP_DATA_READY. A signal that arrives out of that order yields UNKNOWN.
    when (it) {
      is VMEBundleReadySignal -> LOAD_MAP_DATA_STATE_ID
      is VMEErrorSignal -> ERROR_STATE_ID
      else -> null
    }
  }),

  /**
   * The state while loading the map data.
   * Transitions:
   * - To [LOAD_PARAMETERS] when the map data is loaded.
   * - To [ERROR] when an error occurs.
   */
  LOAD_MAP_DATA(LOAD_MAP_DATA_STATE_ID, {
    when (it) {
      is VMEMapDataLoadedSignal -> LOAD_PARAMETERS_STATE_ID
      is VMEErrorSignal -> ERROR_STATE_ID
      else -> null
    }
  }),

  /**
   * The state while loading the parameters.
   * Transitions:
   * - To [LOAD_POI_DATA] when the parameters are loaded.
   * - To [ERROR] when an error occurs.
   */
  LOAD_PARAMETERS(LOAD_PARAMETERS_STATE_ID, {
    when (it) {
      is VMEParametersLoadedSignal -> LOAD_POI_DATA_STATE_ID
      is VMEErrorSignal -> ERROR_STATE_ID
      else -> null
    }
  }),

  /**
   * The state while loading the POI data.
   * Transitions:
   * - To [SELECT_DATASET] when the POI data is loaded.
   * - To [ERROR] when an error occurs.
   */
  LOAD_POI_DATA(LOAD_POI_DATA_STATE_ID, {
    when (it) {
      is VMEPoiDataLoadedSignal -> SELECT_DATASET_STATE_ID
      is VMEErrorSignal -> ERROR_STATE_ID
      else -> null
    }
  }),

  /**
   * The state while selecting a dataset.
   * Transitions:
   * - To [MAP_DATA_READY] when the dataset is ready.
   * - To [ERROR] when an error occurs.
   */
  SELECT_DATASET(SELECT_DATASET_STATE_ID, {
    when (it) {
      is VMEDatasetSelectedSignal -> MAP_DATA_READY_STATE_ID
      is VMEErrorSignal -> ERROR_STATE_ID
      else -> null
    }
  }),

  /**
   * The state when the map data is ready.
   * Transitions:
   * - None.
   */
  MAP_DATA_READY(MAP_DATA_READY_STATE_ID, { null }),

  /**
   * The state while loading the map view.
   * Transitions:
   * - To [MAP] when the map view is loaded.
   * - To [ERROR] when an error occurs.
   */
  LOAD_MAP_VIEW(LOAD_MAP_VIEW_STATE_ID, {
    // No transition in this table returns this state's ID, so LOAD_MAP_VIEW is never reached from
    // another state through `getNextState`.
    when (it) {
      is VMEMapViewLoadedSignal -> MAP_STATE_ID
      is VMEErrorSignal -> ERROR_STATE_ID
      else -> null
    }
  }),

  /**
   * The state when the map is displayed.
   * Transitions:
   * - To [POI_INFO] when POI information is requested.
   * - To [LOCATE_POI] when a POI location is requested.
   * - To [ROUTE_SETUP] when route setup is requested.
   * - To [ROUTE] when a route is requested.
   * - To [ERROR] when an error occurs.
   */
  MAP(MAP_STATE_ID, {
    // `when` takes the first matching `is` branch. If signal types overlap by inheritance,
    // reordering these branches changes the result.
    when (it) {
      is VMEPoiInfoSignal -> POI_INFO_STATE_ID
      is VMELocatePoiRequestSignal -> LOCATE_POI_STATE_ID
      is VMERouteSetupViewRequestSignal -> ROUTE_SETUP_STATE_ID
      is VMERouteRequestSignal -> ROUTE_STATE_ID
      is VMEErrorSignal -> ERROR_STATE_ID
      else -> null
    }
  }),

  /**
   * The state when POI information is displayed.
   * Transitions:
   * - To [MAP] when the map is requested.
   * - To [LOCATE_POI] when a POI location is requested.
   * - To [ROUTE_SETUP] when route setup is requested.
   * - To [ROUTE] when a route is requested.
   * - To [POI_INFO] when POI information is updated.
   * - To [ERROR] when an error occurs.
   */
  POI_INFO(POI_INFO_STATE_ID, {
    // A new POI info signal maps back to POI_INFO, so an update in this state counts as a
    // transition instead of falling through to UNKNOWN.
    when (it) {
      is VMEPoiInfoSignal -> POI_INFO_STATE_ID
      is VMEMapRequestSignal -> MAP_STATE_ID
      is VMELocatePoiRequestSignal -> LOCATE_POI_STATE_ID
      is VMERouteSetupViewRequestSignal -> ROUTE_SETUP_STATE_ID
      is VMERouteRequestSignal -> ROUTE_STATE_ID
      is VMEErrorSignal -> ERROR_STATE_ID
      else -> null
    }
  }),

  /**
   * The state while locating a POI.
   * Transitions:
   * - To [MAP] when the map is requested.
   * - To [POI_INFO] when POI information is requested.
   * - To [ROUTE_SETUP] when route setup is requested.
   */
  LOCATE_POI(LOCATE_POI_STATE_ID, {
    // No branch here handles VMEErrorSignal, so an error in this state ends in UNKNOWN rather than
    // ERROR. The same applies to ROUTE_SETUP and ROUTE.
    when (it) {
      is VMEMapRequestSignal -> MAP_STATE_ID
      is VMEPoiInfoSignal -> POI_INFO_STATE_ID
      is VMERouteSetupViewRequestSignal -> ROUTE_SETUP_STATE_ID
      is VMEPoiConsumedMapRequestSignal -> MAP_STATE_ID
      else -> null
    }
  }),

  /**
   * The state while setting up a route.
   * Transitions:
   * - To [MAP] when the map is requested.
   * - To [POI_INFO] when POI information is requested.
   * - To [LOCATE_POI] when a POI location is requested.
   * - To [ROUTE] when a route is requested.
   */
  ROUTE_SETUP(ROUTE_SETUP_STATE_ID, {
    when (it) {
      is VMEMapRequestSignal -> MAP_STATE_ID
      is VMEPoiInfoSignal -> POI_INFO_STATE_ID
      is VMELocatePoiRequestSignal -> LOCATE_POI_STATE_ID
      is VMERouteRequestSignal -> ROUTE_STATE_ID
      else -> null
    }
  }),

  /**
   * The state when a route is displayed.
   * Transitions:
   * - To [MAP] when the map is requested.
   * - To [ROUTE] when a route is updated.
   * - To [ROUTE_SETUP] when route setup is requested.
   */
  ROUTE(ROUTE_STATE_ID, {
    // There is no POI info or locate branch here, so those signals take ROUTE to UNKNOWN.
    when (it) {
      is VMEMapRequestSignal -> MAP_STATE_ID
      is VMERouteSetupViewRequestSignal -> ROUTE_SETUP_STATE_ID
      is VMERouteRequestSignal -> ROUTE_STATE_ID
      else -> null
    }
  }),

  /**
   * The state when an error occurs.
   * Transitions:
   * - None.
   */
  ERROR(ERROR_STATE_ID, { null }),

  /**
   * The state when the state is unknown.
   * Transitions:
   * - None.
   */
  UNKNOWN(UNKNOWN_STATE_ID, { null });

  /**
   * Returns the next state based on the received signal.
   *
   * @param signal The received signal interface signal.
   * @return The next state based on the received signal.
   */
  fun getNextState(
    signal: VMESignal
  ): VMEState {
    // The transition yields a state ID string, not an entry, and the entry is looked up by
    // matching `stateName`. A null transition, whether from an unhandled signal or from
    // MAP_DATA_READY, ERROR or UNKNOWN, falls through to UNKNOWN. Once in UNKNOWN, every later
    // signal also yields UNKNOWN.
    return transitions(signal)?.let { stateName ->
      values().find { it.stateName == stateName }
        ?: run {
          // This runs only when a transition returns a string that no entry carries as its
          // `stateName`. The IDs returned in this file all match an entry.
          Log.w("StateMachine", "Can't find signal : $signal for state : ${this.stateName}")
          UNKNOWN
        }
    } ?: run {
      Log.w(
        "StateMachine",
        "Can't find transition for state : ${this.stateName} with signal : $signal"
      )
      UNKNOWN
    }
  }
}

/**
 * Constants representing different states in the Visio Move Essential engine.
 */
private const val UPDATE_BUNDLE_STATE_ID = "updateBundle"
/**
 * These IDs must stay distinct. `find` returns the first entry in declaration order, so a
 * duplicate would resolve to the earlier entry.
 */
private const val LOAD_MAP_DATA_STATE_ID = "loadMapData"
private const val LOAD_PARAMETERS_STATE_ID = "loadParameters"
private const val LOAD_POI_DATA_STATE_ID = "loadPoiData"
private const val SELECT_DATASET_STATE_ID = "selectDataset"
private const val MAP_DATA_READY_STATE_ID = "mapDataReady"
private const val LOAD_MAP_VIEW_STATE_ID = "loadMapView"

/**
 * These constants are compile-time and file-private, so the enum entries above can use them even
 * though they are declared later in the file.
 */
private const val MAP_STATE_ID = "map"
private const val POI_INFO_STATE_ID = "poiInfo"
private const val LOCATE_POI_STATE_ID = "locatePoi"
private const val ROUTE_SETUP_STATE_ID = "routeSetup"
private const val ROUTE_STATE_ID = "route"

private const val ERROR_STATE_ID = "error"
private const val UNKNOWN_STATE_ID = "unknown"
