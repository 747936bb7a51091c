package com.renlevex.visiomoveessential.internal.vg3dengine

import android.view.SurfaceView
import com.renlevex.visiomoveessential.internal.models.VMEVersion
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineObjectType
import com.renlevex.visiomoveessential.internal.vg3dengine.interfaces.Vg3DEngineMapListener
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineAnimationManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEnginePoiManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEnginePointManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEnginePositionManager
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePosition
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * This class is a bridge between the Native 3D Engine SDK and Kotlin code.
 * It is used to perform all available commands on the Native 3D Engine SDK.
 */
internal class Vg3DEngine(
    val vg3DEngineController: Vg3DEngineController,
    val vgPoiManager: Vg3DEnginePoiManager,
    val vgPointManager: Vg3DEnginePointManager,
    val vgAnimationManager: Vg3DEngineAnimationManager,
    val vgPositionManager: Vg3DEnginePositionManager,
) {

    companion object {

        const val VM2_SDK_LATEST_VERSION_STRING = "2.1.15"
        const val VME_MIN_DATA_SDK_VERSION_STRING = "2.1.3"
    }

    /** Min data sdk version supported by the 3D Engine. */
    private var minDataSDKVersionVg3DEngine: String = VME_MIN_DATA_SDK_VERSION_STRING

    /** Latest data sdk version supported by the 3D Engine. */
    var dataSDKVersion: String = VM2_SDK_LATEST_VERSION_STRING
        private set

    var mDataLoaded = false

    var mMapViewLoader: Vg3DEngineMapListener? = null;

    /**
     * The surface view which contains the 3DEngine View.
     */
    private var view: SurfaceView? = null

    /**
     * These defaults apply until a venue configuration supplies limits. Infinite altitude bounds
     * leave altitude unrestricted.
     */
    var mMaxLimit: Vg3DEnginePosition = Vg3DEnginePosition(90.0, 90.0, Double.POSITIVE_INFINITY)
    var mMinLimit: Vg3DEnginePosition = Vg3DEnginePosition(0.0, 0.0, Double.NEGATIVE_INFINITY)
    var mAllModalities: ArrayList<String> = ArrayList<String>();
    var mAllAttributes: ArrayList<String> = ArrayList<String>();

    init {
        // The controller gets its back-reference before any other request is made to it.
        vg3DEngineController.setVg3DEngine(this)
        // The reply arrives through a callback. Until then the companion defaults stand for both
        // versions.
        vg3DEngineController.getVersionInfo { lVersionInfo ->
            minDataSDKVersionVg3DEngine = (lVersionInfo as JSONObject).optString("minDataVersion")
            dataSDKVersion = lVersionInfo.optString("version")
        }
    }

    /**
     * Force 3D Engine to animate Camera.
     */
    fun animate() {
        vg3DEngineController.animate("", Vg3DEngineObjectType.CAMERA, JSONObject())
    }

    /**
     * Create a headless 3D Engine View.
     * The view is created asynchronously and handed to the callback.
     */
    fun createHeadlessView(callback: (SurfaceView?) -> Unit) =
        vg3DEngineController.createHeadlessView { view ->
            setView(view as SurfaceView?)
            // The view is stored before the callback runs, so getView() already returns it inside
            // the callback.
            callback(view)
        }

    /**
     * Create a 3D Engine View.
     * The view is created asynchronously and handed to the callback.
     */
    fun createView(callback: (SurfaceView?) -> Unit) =
        vg3DEngineController.createView { view ->
            setView(view as SurfaceView?)
            // The view is stored before the callback runs, so getView() already returns it inside
            // the callback.
            callback(view)
        }

    /**
     * Get the position boundaries.
     * @return The position boundaries.
     */
    fun getBoundaries(): ArrayList<Vg3DEnginePosition> {
        val boundaries = ArrayList<Vg3DEnginePosition>()
        val lBoundaries = vg3DEngineController.getBoundaries()
        if (lBoundaries != null) {
            val size = lBoundaries.length()
            for (i in 0 until size) {
                val value: Any = lBoundaries.get(i)
                if (value is JSONArray) {
                    if (value.length() == 3) {
                        // Each entry is ordered longitude, latitude, altitude.
                        val longitíde = value.get(0)
                        val latitude = value.get(1)
                        val altiude = value.get(2)
                        // An altitude may arrive as an Int when it is whole. Any other type
                        // becomes 0.0 and does not drop the entry.
                        val altitudeDouble = when (altiude) {
                            is Int -> altiude.toDouble()
                            is Double -> altiude
                            else -> 0.0
                        }
                        // Entries are skipped when they are not length 3 or when longitude or
                        // latitude is not a Double, so the returned list can be shorter than the
                        // engine's array.
                        if (latitude is Double && longitíde is Double) {
                            boundaries.add(Vg3DEnginePosition(longitíde, latitude, altitudeDouble))
                        }
                    }
                }
            }
        }
        return boundaries
    }

    /**
     * Get the version min data sdk allowed for this 3D Engine SDK binary
     * @return The version min data sdk allowed.
     */
    fun getMinimalDataVersionAllowed(): String {
        // maxOf keeps the stricter of the two minimums, so an engine that reports a lower minimum
        // cannot loosen the bundled floor. For example, if the engine reports "2.1.0", the result
        // is still "2.1.3".
        val versionTmp =
            maxOf(
                VMEVersion.fromString(minDataSDKVersionVg3DEngine),
                VMEVersion.fromString(VME_MIN_DATA_SDK_VERSION_STRING)
            )
        return versionTmp.shortName
    }

    /**
     * Load a venue.
     * @param callback Callback called at the end of data loading.
     */
    fun loadVenue(path: String, i: Int, callback: (dataLoaded: Boolean) -> Unit) =
        vg3DEngineController.loadVenue(path, i)
        {
            // All configuration-derived state is updated before the callback, so the listener sees
            // the new limits, modalities and attributes.
            mDataLoaded = it as Boolean
            val configuration: JSONObject = vg3DEngineController.getConfiguration()
            var array: JSONArray? = configuration.optJSONArray("minLimit")
            val min: JSONArray? = array
            // A limit is replaced only when its key is present; otherwise the previous value is
            // kept.
            if (min != null) {
                mMinLimit = Vg3DEnginePosition(
                    (min.get(0) as Number).toDouble(),
                    (min.get(1) as Number).toDouble(),
                    (min.get(2) as Number).toDouble()
                )
            }

            array = configuration.optJSONArray("maxLimit");
            val max: JSONArray? = array;
            if (max != null) {
                mMaxLimit = Vg3DEnginePosition(
                    (max.get(0) as Number).toDouble(),
                    (max.get(1) as Number).toDouble(),
                    (max.get(2) as Number).toDouble()
                )
            }


            val tModalities: JSONObject? = configuration.optJSONObject("modalities");
            // A missing section is treated as empty and adds no keys.
            val modalities: JSONObject = tModalities ?: JSONObject()
            val iter: Iterator<String> = modalities.keys();
            mAllModalities.clear()
            while (iter.hasNext()) {
                val key: String = iter.next()
                mAllModalities.add(key)
            }

            val tAttributes: JSONObject? = configuration.optJSONObject("attributes");
            val attributes: JSONObject = tAttributes ?: JSONObject()
            val iterAttr: Iterator<String> = attributes.keys();
            mAllAttributes.clear()
            while (iterAttr.hasNext()) {
                val key: String = iterAttr.next()
                mAllAttributes.add(key)
            }
            // The callback always runs last, after every field above has been updated.
            callback(mDataLoaded)
        }

    /**
     * Send a requests to the 3D Engine to redraw the view.
     */
    fun requestViewRendering() = vg3DEngineController.requestViewRendering()

    /**
     * Set the boundaries of the 3D rendered map.
     * @param boundingPositions : All positions bounding the map.
     */
    fun setBoundaries(boundingPositions: ArrayList<Vg3DEnginePosition>) =
        vg3DEngineController.setBoundaries(boundingPositions)

    /**
     * Set the map font asset file.
     * @param mapFontFile : The asset file path.
     * @return True if the font was loaded, false otherwise.
     */
    @Throws(JSONException::class)
    fun setMapFont(mapFontFile: String): Boolean =
        vg3DEngineController.setMapFont(mapFontFile).let { result ->
            if (result.isNotEmpty()) {
                // Only the first element of the controller's result is used. An empty result
                // counts as failure.
                return result[0]
            } else {
                return false
            }
        }

    /**
     * Get the 3D Engine Surface view.
     * @return The [SurfaceView], or null if none is loaded.
     */
    fun getView(): SurfaceView? = view

    /**
     * Set the 3D Engine Surface view.
     * @param view The [SurfaceView].
     */
    fun setView(view: SurfaceView?) {
        this.view = view;
    }

    /**
     * Unload the 3D Engine View.
     */
    fun unloadMapView() {
        vg3DEngineController.destroyView()
        // The reference is cleared after destroyView, so getView() returns null from then on.
        view = null
    }


    /**
     * Unload a venue.
     */
    fun unloadVenue() {
        // The flag is cleared before the controller unloads, so mDataLoaded never reads true
        // during teardown.
        mDataLoaded = false;
        vg3DEngineController.unloadVenue()
    }
}
