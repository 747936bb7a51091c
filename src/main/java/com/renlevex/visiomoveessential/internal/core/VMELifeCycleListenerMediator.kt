/*
 * Turns state-machine signals into callbacks on an optional lifecycle listener supplied by the
 * app. It registers itself with the notification center when constructed. It caches the venue
 * info, the last POI info id and the last route result from earlier signals, so that later state
 * callbacks can hand them over. On the dataset-selection state it reports the loaded map data
 * twice, as a model and as a JSON object, and asks the state machine to start loading the map view
 * if the holder is attached. Other handled states each map to one listener call, and unhandled
 * states are only logged.
 */
package com.renlevex.visiomoveessential.internal.core

import android.util.Log

import com.renlevex.visiomoveessential.internal.core.signals.VMEMapViewLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapViewLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiInfoReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiInfoSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteRequestReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateSignal
import com.renlevex.visiomoveessential.internal.models.VMEState
import com.renlevex.visiomoveessential.internal.utils.VMEAndroidLogger
import com.renlevex.visiomoveessential.internal.utils.VMELogger
import com.renlevex.visiomoveessential.internal.views.subviews.VMEMapViewHolder
import com.renlevex.visiomoveessential.listeners.VMELifeCycleListener
import com.renlevex.visiomoveessential.models.VMERouteResult
import com.renlevex.visiomoveessential.models.VMEVenueInfo

import org.json.JSONObject

import kotlinx.serialization.json.Json

internal class VMELifeCycleListenerMediator(
    notificationCenter: VMENotificationCenter,
    private val mapViewHolder: VMEMapViewHolder,
    private val stateMachine: VMEStateMachine,
    private val logger: VMELogger = VMEAndroidLogger()
) :
    VMEMapViewLoadedReceiver,
    VMEParametersLoadedReceiver,
    VMEPoiInfoReceiver,
    VMERouteRequestReceiver,
    VMEStateReceiver {

    /**
     * Stays null until setLifeCycleListener is called; while it is null every callback is skipped,
     * but the cached values below keep updating.
     */
    private var mLifeCycleListener: VMELifeCycleListener? = null
    /**
     * If SELECT_DATASET arrives before any parameters signal has set this, neither mapDataDidLoad
     * call is made.
     */
    private var venueInfo: VMEVenueInfo? = null
    /**
     * Holds the latest value seen and is overwritten by each POI info signal, never cleared, so
     * POI_INFO may report an older id or null.
     */
    private var mPoiInfoPoiID: String? = null
    /**
     * Holds the latest route result in the same way and is passed to mapDidDisplayRoute, which may
     * receive null.
     */
    private var mRouteResult: VMERouteResult? = null

    init {
        notificationCenter.addObserver(this)
    }

    /**
     * Only one listener is held, so a new one replaces the previous one.
     */
    fun setLifeCycleListener(listener: VMELifeCycleListener) {
        this.mLifeCycleListener = listener
    }

    fun removeLifeCycleListener() {
        this.mLifeCycleListener = null
    }

    // VMEMapViewLoadedReceiver

    override fun receiveMapViewLoadedSignal(signal: VMEMapViewLoadedSignal) {
        mLifeCycleListener?.mapViewDidLoad()
    }

    // VMEParametersLoadedReceiver

    override fun receiveParametersLoadedSignal(signal: VMEParametersLoadedSignal) {
        // The layout is converted again on each parameters signal, so the latest signal wins.
        this.venueInfo = signal.mVenueLayout.toVenueInfo()
    }

    // VMEPoiInfoReceiver

    override fun receivePoiInfoSignal(signal: VMEPoiInfoSignal) {
        mPoiInfoPoiID = signal.mPoiID
    }

    // VMERouteRequestReceiver

    override fun receiveRouteRequestSignal(signal: VMERouteRequestSignal) {
        mRouteResult = signal.mRouteResult
    }

    // VMEStateReceiver

    override fun receiveStateSignal(signal: VMEStateSignal) {
        Log.d("LifeCycleListener", "notify lifeCycleListener with :" + signal.newState)
        when (signal.newState) {

            VMEState.SELECT_DATASET -> {
                mLifeCycleListener?.let { cl ->
                    venueInfo?.let { vmeVenueInfo ->
                        cl.mapDataDidLoad(vmeVenueInfo)

                        // Runs after the model-based callback, so a serialization or parse failure
                        // only loses this JSON form; it is logged and does not stop the map view
                        // loading below.
                        try {
                            // The model is encoded to a string with kotlinx serialization and then
                            // parsed into an org.json object for the listener.
                            val json = Json.encodeToString(VMEVenueInfo.serializer(), vmeVenueInfo)
                            val jsonObject = JSONObject(json)
                            mLifeCycleListener!!.mapDataDidLoad(jsonObject)
                        } catch (e: Exception) {
                            logger.e(TAG, "Can't notify mapDataDidLoad", e)
                        }
                    }
                }

                // This runs whether or not a listener is set; if the holder is not attached,
                // nothing here starts map view loading.
                if (mapViewHolder.isAttached()) {
                    stateMachine.startLoadMapView()
                }
            }
            VMEState.MAP -> {
                mLifeCycleListener?.let { cl ->
                    cl.mapDidGainFocus()
                }
            }
            VMEState.POI_INFO -> {
                mLifeCycleListener?.let { cl ->
                    cl.mapDidDisplayPoiInfo(mPoiInfoPoiID)
                }
            }
            VMEState.ROUTE -> {
                mLifeCycleListener?.let { cl ->
                    cl.mapDidDisplayRoute(mRouteResult)
                }
            }
            VMEState.ROUTE_SETUP -> {
                mLifeCycleListener?.let { cl ->
                    cl.mapDidDisplayRouteSetup()
                }
            }
            VMEState.LOCATE_POI -> {
                mLifeCycleListener?.let { cl ->
                    cl.mapDidDisplaySearch()
                }
            }
            else -> {
                // Any other state is only logged and leaves the listener untouched.
                Log.d("LifeCycleListener", "LifeCycleListener can't consume :" + signal.newState)
            }
        }

    }

    companion object {
        private const val TAG = "VMELifeCycleListenerMediator"
    }
}
