/*
 * Turns SDK signals into usage-statistics records and hands each one to a VMEStatisticsHelper. The
 * manager registers itself with the notification center and caches the venue layout, POI store,
 * map name, scene, position utilities and last location as their signals arrive. For each event it
 * builds one JSONObject from a shared header (timestamp in seconds, map name, data version) plus
 * fields for that event type. POI selections, route requests and session info are logged at once.
 * Location, camera and tracked-POI positions are throttled to one record per 30 s per source, and
 * a deferred Runnable on a main-looper Handler later logs the newest cached state.
 */
package com.renlevex.visiomoveessential.internal.features.statistics

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper

import com.renlevex.visiomoveessential.VMEMapController
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEBundleReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEBundleReadySignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationDataReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationDataSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapTapGestureReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapTapGestureSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataPositionReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataPositionSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiInfoReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiInfoSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPositionUtilsReadySignal
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteRequestReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMERouteRequestSignal
import com.renlevex.visiomoveessential.internal.datasource.poi.VMEPoiDao
import com.renlevex.visiomoveessential.internal.models.VMEStatisticsHelper
import com.renlevex.visiomoveessential.internal.models.VMEStatisticsParams
import com.renlevex.visiomoveessential.internal.models.VMEVenueLayout
import com.renlevex.visiomoveessential.internal.utils.VMELocale
import com.renlevex.visiomoveessential.internal.utils.VMEPositionUtils
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition
import com.renlevex.visiomoveessential.models.VMELocation
import com.renlevex.visiomoveessential.models.VMEPosition
import com.renlevex.visiomoveessential.models.VMERouteRequest
import com.renlevex.visiomoveessential.models.VMESceneContext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements one receiver interface per signal it listens to; notificationCenter is a plain
 * constructor parameter, used only in init and not kept.
 */
internal class VMEStatisticsManager
internal constructor(notificationCenter: VMENotificationCenter, private val context: Context) :
    VMEBundleReadyReceiver,
    VMEExploreReceiver,
    VMELocationDataReceiver,
    VMEMapTapGestureReceiver,
    VMEParametersLoadedReceiver,
    VMEPoiDataLoadedReceiver,
    VMEPoiDataPositionReceiver,
    VMEPoiInfoReceiver,
    VMEPositionUtilsReadyReceiver,
    VMERouteRequestReceiver {

    // Written into every record; starts as "" and is replaced by the bundle descriptor name on
    // VMEBundleReadySignal, and a null value is written as "".
    @JvmField
    var mMapName: String? = ""
    // Scene from the latest explore signal; logCameraData asks venueLayout for its layer name to
    // place the camera point.
    private var mScene: VMESceneContext? = null
    // Set by VMEPoiDataLoadedSignal; logPoiData reads the selected POI's name from it, so it must
    // be set before a POI selection is logged while logInterest is on.
    var mPoiDao: VMEPoiDao? = null
    // Set by VMEPositionUtilsReadySignal; logCameraData picks the camera point and converts it to
    // a VMEPosition through it.
    private var mPositionUtils: VMEPositionUtils? = null
    // Gives the layer name for camera records and for the layerName key of every position object.
    private var venueLayout: VMEVenueLayout? = null
    // Latest non-null location; because logLocationData reads this field when it runs, a deferred
    // log reports the newest location rather than the one that scheduled it.
    private var mLocation: VMELocation? = null

    // Seconds since the epoch, null until the first location.
    private var mLastLocationLastTimestamp: Long? = null

    // Statistics model & parameters
    private var mStatisticModel: VMEStatisticsHelper? = VMEStatisticsHelper.getInstance(context)
    // Replaced by onStatisticsParamsUpdated; its enabled flag and per-category flags are checked
    // by every log method, including when a deferred runnable fires.
    private var mStatisticsParams = VMEStatisticsParams()

    // Throttled logging state
    private var mLogCameraRunnable: Runnable? = null
    // Each runnable is non-null only while a deferred log is pending, which keeps at most one
    // camera and one location log scheduled at a time; they are posted on mDelayedLoggingHandler.
    private var mLogLocationRunnable: Runnable? = null
    // Per tracked POI id, wall-clock millis of its last logged position, or of its first signal
    // before any log; every id in mPoiDataPositionSignalHashmap has an entry here.
    @JvmField
    var mLastPoiPositionLogTimeMillisHashmap = hashMapOf<String, Long>()
    // Pending deferred runnable per POI id; the entry is removed when the runnable runs or is
    // cancelled.
    private val mLastPoiPositionRunnableHashmap = hashMapOf<String, Runnable?>()
    // Latest position signal per tracked POI id; entries are never removed, and each throttled
    // pass logs from them.
    private val mPoiDataPositionSignalHashmap = hashMapOf<String, VMEPoiDataPositionSignal>()
    // Per POI id, time in seconds of its latest position signal, which replaces the header
    // timestamp in that POI's record.
    private val mlogPoiPositionLastTimestamplHashmap = hashMapOf<String, Long>()
    // Both clocks start at construction, so location or camera updates in the first 30 s are
    // deferred instead of logged at once.
    private var mLastLocationDataLogTimeMillis: Long = System.currentTimeMillis()
    private var mLastCameraDataLogTimeMillis: Long = System.currentTimeMillis()

    // Delayed Handler
    private var mDelayedLoggingHandler: Handler? = Handler(Looper.getMainLooper())

    init {
        // Registration happens during construction, so signals can arrive before any setter below
        // is called.
        notificationCenter.addObserver(this)
    }

    private val kDataVersion = "1"

    // Common keys for all type of data
    private val kKeyTimestamp = "timestamp"
    private val kKeyMapName = "mapName"
    private val kKeyType = "type"
    private val kKeyVersion = "version"
    private val kKeyID = "id"
    private val kKeyPoiName = "name"

    // Data types
    private val kDataTypeSelectPoi = "selectPoi"
    private val kDataTypePosition = "position"
    private val kDataTypeSessionInfo = "sessionInfo"
    private val kDataTypeRouting = "routing"

    private val kDataIDLocation = "location"
    private val kDataIDCamera = "camera"

    // Keys for position
    private val kKeyPosition = "position"
    private val kKeyLat = "lat"
    private val kKeyLon = "lon"
    private val kKeyFloor = "floor"
    private val kKeyBuilding = "building"
    private val kKeyLayerName = "layerName"

    // Keys for session info
    private val kKeyUserAgent = "userAgent"
    private val kKeyAppName = "appName"
    private val kKeyAppVersion = "appVersion"
    private val kKeyLanguage = "language"
    private val kKeyDeviceName = "deviceName"
    private val kKeyPlatform = "platform"
    private val kKeyPlatformVersion = "platformVersion"
    private val kKeyVendor = "vendor"
    private val kKeyVendorSub = "vendorSub"

    // Keys for routing
    private val kKeyOrigin = "src"
    private val kKeyDestinations = "dst"

    // Keys for session info
    private val kKeyAppCodeName = "appCodeName"
    private val kKeyAppID = "appID"
    private val kKeySdkVersion = "sdkVersion"
    private val kKeySdkName = "sdkName"

    // Shared by location, camera and each tracked POI; a source logs immediately only when
    // strictly more than 30000 ms have passed since its last log.
    private val mMinLogIntervalMillis: Long = 30000

    companion object {
        private const val TAG = "VisioMoveEssential"
    }

    override fun receiveParametersLoadedSignal(signal: VMEParametersLoadedSignal) {
        venueLayout = signal.mVenueLayout
    }

    override fun receivePoiDataLoadedSignal(signal: VMEPoiDataLoadedSignal) {
        mPoiDao = signal.mPoiDao
    }

    override fun receiveBundleReadySignal(signal: VMEBundleReadySignal) {
        mMapName = signal.bundleDescriptor.name
    }

    override fun receiveExploreSignal(signal: VMEExploreSignal) {
        mScene = signal.mScene
        // The scene is stored first so a camera log that runs now uses the new scene.
        logCameraDataWithInterval()
    }

    override fun receiveLocationDataSignal(signal: VMELocationDataSignal) {
        // Signals without a location are ignored entirely, including the camera log.
        if (signal.mLocation != null) {
            mLocation = signal.mLocation
            // Recorded in seconds on every location update, even when the log is deferred.
            // logLocationData uses it in place of the common timestamp.
            mLastLocationLastTimestamp = System.currentTimeMillis() / 1000
            logLocationDataWithInterval()
            // The camera is also logged on location updates, through the same 30 s throttle.
            logCameraDataWithInterval()
        }
    }

    override fun receiveMapTapGestureSignal(signal: VMEMapTapGestureSignal) {
        logCameraDataWithInterval()
    }

    override fun receivePoiInfoSignal(signal: VMEPoiInfoSignal) {
        logPoiData(signal)
    }

    override fun receivePoiDataPositionSignal(signal: VMEPoiDataPositionSignal) {
        logPoiPositionWithPoiDataPositionSignal(signal)
    }

    override fun receivePositionUtilsReadySignal(signal: VMEPositionUtilsReadySignal) {
        mPositionUtils = signal.mPositionUtils
    }

    override fun receiveRouteRequestSignal(signal: VMERouteRequestSignal) {
        logRoutingData(signal.mRouteRequest)
    }

    // Cancels pending deferred logs and drops the helper; a logData post already queued on the
    // main looper still runs but finds mStatisticModel null and does nothing.
    fun dispose() {
        if (mDelayedLoggingHandler != null) {
            mDelayedLoggingHandler!!.removeCallbacksAndMessages(null)
            mDelayedLoggingHandler = null
        }
        mLastPoiPositionRunnableHashmap.clear()
        mLogCameraRunnable = null
        mLogLocationRunnable = null
        mStatisticModel = null
    }

    fun onStatisticsParamsUpdated(params: VMEStatisticsParams?) {
        val oldParams = this.mStatisticsParams
        // Session info is written only when enabled changes, and logSession itself requires
        // enabled, so it is logged on a false-to-true switch and not on true-to-false; other
        // parameter changes log nothing.
        this.mStatisticsParams = params!!
        if (oldParams.enabled != mStatisticsParams.enabled) {
            logSession()
        }
    }

    private fun logPoiData(poiInfoSignal: VMEPoiInfoSignal) {
        if (mStatisticsParams.enabled && mStatisticsParams.logInterest) {
            // Ids not found in mPoiDao produce no record; the position comes from the signal, not
            // from the POI store.
            val poi = mPoiDao!![poiInfoSignal.mPoiID]
            if (poi != null) {
                val data = getJSONObjectWithCommonData()
                // As in the other builders, a JSONException is printed and the partly filled
                // record is still logged.
                try {
                    data.put(kKeyType, kDataTypeSelectPoi)
                    data.put(kKeyID, poiInfoSignal.mPoiID)
                    data.put(kKeyPoiName, poi.name)
                    data.put(kKeyPosition, getJSONObjectForPosition(poiInfoSignal.mPosition))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                logData(data)
            }
        }
    }

    // Returns true only when a record was logged, which is what lets the caller advance the
    // throttle clock.
    private fun logLocationData(): Boolean {
        var location = false
        if (mStatisticsParams.enabled && mStatisticsParams.logLocation && mLocation != null) {
            val data = getJSONObjectWithCommonData()
            try {
                data.put(kKeyType, kDataTypePosition)
                data.put(kKeyID, kDataIDLocation)
                data.put(kKeyPosition, getJSONObjectForPosition(mLocation!!.position))
                // The last update time replaces the log time: an update at 10 s logged by a
                // runnable at 30 s carries the 10 s value.
                if (mLastLocationLastTimestamp != null) {
                    data.put(kKeyTimestamp, mLastLocationLastTimestamp!!)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            logData(data)
            location = true
        }
        return location
    }

    // Example: last log at 0, update at 12 s gives a delay of 30000 − 12000 = 18000 ms; later
    // updates find the runnable pending and add nothing, and at 30 s the runnable re-enters and
    // logs the newest location.
    private fun logLocationDataWithInterval() {
        if (mStatisticsParams.enabled && mStatisticsParams.logLocation) {
            val timePassedSinceLastLogMillis = System.currentTimeMillis() - mLastLocationDataLogTimeMillis
            // Strict comparison: at exactly 30000 ms the else branch reschedules with a delay of
            // 0.
            if (timePassedSinceLastLogMillis > mMinLogIntervalMillis) {
                // try to remove scheduled location log runnable
                if (mLogLocationRunnable != null) {
                    // Cancelling the pending runnable stops it from starting a second deferred
                    // cycle after this log.
                    mDelayedLoggingHandler!!.removeCallbacks(mLogLocationRunnable!!)
                    mLogLocationRunnable = null
                }
                if (logLocationData()) {
                    // When nothing was logged (mLocation null) the clock stays put, so the next
                    // update tries again at once.
                    mLastLocationDataLogTimeMillis = System.currentTimeMillis()
                }
            } else {
                // schedule location log runnable
                if (mLogLocationRunnable == null) {
                    mLogLocationRunnable = Runnable {
                        // Cleared before re-entering so the re-entry can schedule a fresh runnable
                        // if it is still inside the interval.
                        mLogLocationRunnable = null
                        logLocationDataWithInterval()
                    }
                    mDelayedLoggingHandler!!.postDelayed(mLogLocationRunnable!!, mMinLogIntervalMillis - timePassedSinceLastLogMillis)
                }
            }
        }
    }

    private fun logCameraData(): Boolean {
        if (mStatisticsParams.enabled && mStatisticsParams.logCamera) {
            // The point picked at (0.5, 0.5) is later converted on the layer of the current scene.
            val cameraPosition: Vg3DEnginePosition = mPositionUtils!!.pickGeographicPoint(0.5, 0.5)
            val data = getJSONObjectWithCommonData()
            try {
                data.put(kKeyType, kDataTypePosition)
                data.put(kKeyID, kDataIDCamera)
                // If venueLayout, mScene, the layer name or the converted position is missing, the
                // record is logged without a position key and still counts as logged.
                if (venueLayout != null && mScene != null) {
                    val layerName = venueLayout!!.getLayerNameForSceneContext(mScene!!)
                    if (layerName != null) {
                        val position = mPositionUtils!!.convertVgPosition(cameraPosition, layerName)
                        if (position != null) {
                            data.put(kKeyPosition, getJSONObjectForPosition(position))
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            logData(data)
            return true
        }
        return false
    }

    // Same throttle as location with its own clock and runnable; explore, tap and location signals
    // all feed it.
    private fun logCameraDataWithInterval() {
        if (mStatisticsParams.enabled && mStatisticsParams.logCamera) {
            val timePassedSinceLastLogMillis = System.currentTimeMillis() - mLastCameraDataLogTimeMillis
            if (timePassedSinceLastLogMillis > mMinLogIntervalMillis) {
                // try to remove scheduled camera log runnable
                if (mLogCameraRunnable != null) {
                    mDelayedLoggingHandler!!.removeCallbacks(mLogCameraRunnable!!)
                    mLogCameraRunnable = null
                }
                if (logCameraData()) {
                    mLastCameraDataLogTimeMillis = System.currentTimeMillis()
                }
            } else {
                // schedule camera log runnable
                if (mLogCameraRunnable == null) {
                    mLogCameraRunnable = Runnable {
                        mLogCameraRunnable = null
                        logCameraDataWithInterval()
                    }
                    mDelayedLoggingHandler!!.postDelayed(mLogCameraRunnable!!, mMinLogIntervalMillis - timePassedSinceLastLogMillis)
                }
            }
        }
    }

    private fun logRoutingData(request: VMERouteRequest) {
        if (mStatisticsParams.enabled && mStatisticsParams.logInterest) {
            val data = getJSONObjectWithCommonData()
            try {
                data.put(kKeyType, kDataTypeRouting)
                val src = JSONObject()
                // A String origin becomes an id, a VMEPosition becomes a position, and any other
                // type leaves src as an empty object.
                if (request.origin is String) {
                    src.put(kKeyID, request.origin)
                } else if (request.origin is VMEPosition) {
                    src.put(kKeyPosition, getJSONObjectForPosition(request.origin as VMEPosition))
                }
                data.put(kKeyOrigin, src)
                val destArray = JSONArray()
                // One object per destination, in request order, using the same rule as the origin;
                // an empty destination list gives an empty dst array.
                for (i in request.mDestinations.indices) {
                    val dest = JSONObject()
                    val dst = request.mDestinations[i]
                    if (dst is String) {
                        dest.put(kKeyID, dst)
                    } else if (dst is VMEPosition) {
                        dest.put(kKeyPosition, getJSONObjectForPosition(dst))
                    }
                    destArray.put(dest)
                }
                data.put(kKeyDestinations, destArray)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            logData(data)
        }
    }

    private fun logSession() {
        if (mStatisticsParams.enabled) {
            val data = getJSONObjectWithCommonData()
            try {
                data.put(kKeyType, kDataTypeSessionInfo)
                data.put(kKeyAppCodeName, "Android app")
                data.put(kKeyUserAgent, Build.MODEL)
                // App name and version are written as empty strings; the app is identified through
                // appID instead.
                data.put(kKeyAppName, "")
                data.put(kKeyAppVersion, "")
                data.put(kKeyLanguage, VMELocale.preferredUserLanguage())
                data.put(kKeyDeviceName, Build.DEVICE)
                data.put(kKeyPlatform, "Android")
                data.put(kKeyPlatformVersion, Build.VERSION.RELEASE)
                data.put(kKeyVendor, Build.BRAND)
                data.put(kKeyVendorSub, Build.MANUFACTURER)
                data.put(kKeySdkVersion, VMEMapController.VME_VERSION_STRING)
                data.put(kKeySdkName, "VisioMoveEssential Android")
                // getPackageInfo can throw NameNotFoundException, hence the catch of Exception;
                // keys already put remain and the record is logged without appID.
                val pInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                val appVersion = pInfo.versionName
                data.put(kKeyAppID, context.packageName + " v" + appVersion)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            logData(data)
        }
    }

    fun setStatisticsHelper(statisticModel: VMEStatisticsHelper?) {
        mStatisticModel = statisticModel
    }

    private fun logData(data: JSONObject) {
        // A new main-looper Handler is used, so the helper runs on the main thread after the
        // current message, and mStatisticModel is read only when the post runs.
        Handler(Looper.getMainLooper()).post { mStatisticModel?.logData(data) }
    }

    private fun getJSONObjectWithCommonData(): JSONObject {
        val data = JSONObject()
        try {
            // Seconds, by integer division: 12345678 ms becomes 12345.
            data.put(kKeyTimestamp, System.currentTimeMillis() / 1000)
            var mapName = ""
            if (mMapName != null) {
                mapName = mMapName!!
            }
            data.put(kKeyMapName, mapName)
            data.put(kKeyVersion, kDataVersion)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return data
    }

    private fun getJSONObjectForPosition(position: VMEPosition): JSONObject {
        val data = JSONObject()
        try {
            data.put(kKeyLat, position.latitude)
            data.put(kKeyLon, position.longitude)
            var floorID = ""
            var buildingID = ""
            // Outdoor positions get "" for both floor and building.
            if (!position.scene.isOutside()) {
                buildingID = position.scene.buildingID
                floorID = position.scene.floorID
            }
            data.put(kKeyFloor, floorID)
            data.put(kKeyBuilding, buildingID)
            // While venueLayout is still null the !! throws, the catch prints it, and the object
            // is returned without layerName.
            data.put(kKeyLayerName, venueLayout!!.getLayerNameForSceneContext(position.scene))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return data
    }

    private fun logPoiPosition(signal: VMEPoiDataPositionSignal): Boolean {
        if (mStatisticsParams.enabled) {
            val poi = signal.mPoi
            // A POI dropped from trackedPoiIds keeps its stored signal, but no record is written
            // and its clock never advances, so each pass re-checks it.
            if (mStatisticsParams.trackedPoiIds.contains(poi.id)) {
                val data = getJSONObjectWithCommonData()
                try {
                    data.put(kKeyType, kDataTypePosition)
                    data.put(kKeyID, poi.id)
                    data.put(kKeyPoiName, poi.name)
                    data.put(kKeyPosition, getJSONObjectForPosition(signal.mPosition))
                    if (mlogPoiPositionLastTimestamplHashmap[poi.id] != null) {
                        data.put(kKeyTimestamp, mlogPoiPositionLastTimestamplHashmap[poi.id]!!)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                logData(data)
                return true
            }
        }
        return false
    }

    private fun logPoiPositionWithInterval() {
        // Each pass walks every POI with a stored signal, not only the one that changed,
        // throttling each on its own clock; with A last logged at 0 and B at 25 s, a pass at 40 s
        // logs A now and schedules B for 30000 − 15000 = 15000 ms later.
        for ((poiId, signal) in mPoiDataPositionSignalHashmap) {
            val runnable = mLastPoiPositionRunnableHashmap[poiId]
            // The !! holds because logPoiPositionWithPoiDataPositionSignal writes the time entry
            // before this method runs.
            val timePassedSinceLastLogMillis = System.currentTimeMillis() - mLastPoiPositionLogTimeMillisHashmap[poiId]!!
            if (timePassedSinceLastLogMillis > mMinLogIntervalMillis) {
                // try to remove scheduled poi position log runnable
                if (runnable != null) {
                    mDelayedLoggingHandler!!.removeCallbacks(runnable)
                    mLastPoiPositionRunnableHashmap.remove(poiId)
                }
                if (logPoiPosition(signal)) {
                    mLastPoiPositionLogTimeMillisHashmap[poiId] = System.currentTimeMillis()
                }
            } else {
                // schedule poi position log runnable
                if (runnable == null) {
                    // When run, the runnable removes its own entry and repeats the pass over all
                    // POIs, which may log or reschedule others too.
                    mLastPoiPositionRunnableHashmap[poiId] = Runnable {
                        mLastPoiPositionRunnableHashmap.remove(poiId)
                        logPoiPositionWithInterval()
                    }
                    val runnableToExecute = mLastPoiPositionRunnableHashmap[poiId]
                    if (runnableToExecute != null) {
                        mDelayedLoggingHandler!!.postDelayed(runnableToExecute, mMinLogIntervalMillis - timePassedSinceLastLogMillis)
                    }
                }
            }
        }
    }

    private fun logPoiPositionWithPoiDataPositionSignal(signalPoiData: VMEPoiDataPositionSignal) {
        if (mStatisticsParams.enabled) {
            val poi = signalPoiData.mPoi
            if (mStatisticsParams.trackedPoiIds.contains(poi.id)) {
                // Only tracked POIs are stored; the first signal for an id sets its last-log time
                // to now, so its first record is written about 30 s later from the newest signal
                // at that moment.
                mlogPoiPositionLastTimestamplHashmap[poi.id] = System.currentTimeMillis() / 1000
                mPoiDataPositionSignalHashmap[poi.id] = signalPoiData
                if (mLastPoiPositionLogTimeMillisHashmap[poi.id] == null) {
                    mLastPoiPositionLogTimeMillisHashmap[poi.id] = System.currentTimeMillis()
                }
                logPoiPositionWithInterval()
            }
        }
    }
}
