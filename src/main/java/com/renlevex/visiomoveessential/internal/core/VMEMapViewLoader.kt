/*
 * Loads the 3D engine's map view into the host container, with a tinted overlay container layered
 * on top that fades out once the map is ready. Construction registers the loader for
 * notifications. A LOAD_MAP_VIEW state signal starts view creation, and the engine callback or the
 * map-data signal sets dataLoaded. setFOV then posts the surface-stable signal once per load and
 * arms the fade, which the next postDraw that yields a new camera context starts. Every postDraw
 * event is turned into a camera context, skipped if it repeats, and otherwise passed on to the
 * camera, position and overlay managers.
 */
package com.renlevex.visiomoveessential.internal.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.renlevex.visiomoveessential.R
import com.renlevex.visiomoveessential.VMEMapView
import com.renlevex.visiomoveessential.internal.core.signals.VMEBundleReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEBundleReadySignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEDatasetSelectedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEErrorSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapDataLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapViewLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMESurfaceStableSignal
import com.renlevex.visiomoveessential.internal.features.camera.VMECameraManager
import com.renlevex.visiomoveessential.internal.features.overlay.VMEOverlayViewManager
import com.renlevex.visiomoveessential.internal.models.VMEBundleManifest
import com.renlevex.visiomoveessential.internal.models.VMEState
import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngine
import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngineController
import com.renlevex.visiomoveessential.internal.vg3dengine.enums.Vg3DEngineObjectType
import com.renlevex.visiomoveessential.internal.vg3dengine.interfaces.Vg3DEngineMapListener
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineCameraManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineLayerManager
import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEnginePositionManager
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineViewPoint
import com.renlevex.visiomoveessential.internal.views.subviews.VMEMapViewHolder
import com.renlevex.visiomoveessential.models.VMECameraContext
import com.renlevex.visiomoveessential.models.VMELatLng
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import kotlin.math.abs
import kotlin.math.sin

/**
 * Acts as the engine's map listener and as a receiver for bundle, map-data and state signals, so
 * its flags are changed from all of these callbacks.
 */
internal class VMEMapViewLoader(
    private val notificationCenter: VMENotificationCenter,
    private val context: Context,
    private val vg3DEngine: Vg3DEngine,
    private val vgPositionManager: Vg3DEnginePositionManager,
    private val vgCameraManager: Vg3DEngineCameraManager,
    private val vg3DEngineController: Vg3DEngineController,
    private val vgLayerManager: Vg3DEngineLayerManager,
    private val mapViewHolder: VMEMapViewHolder,
    private val cameraManager: VMECameraManager,
    private val overlayViewManager: VMEOverlayViewManager
) :
    Vg3DEngineMapListener,
    VMEBundleReadyReceiver,
    VMEMapDataLoadedReceiver,
    VMEStateReceiver {

    /**
     * Set by both mapViewDidLoad and receiveMapDataLoadedSignal and never cleared here; setFOV and
     * setAllLayersInvisible do nothing until it is true.
     */
    private var dataLoaded = false
    /**
     * Replaced by each bundle-ready signal with that signal's manifest.
     */
    private var mBundleManifest: VMEBundleManifest? = null
    /**
     * Guards setFOV so the surface-stable signal is posted once per load; onUnloadMapView clears
     * it for the next load.
     */
    private var mSetFovOnce = false
    /**
     * Armed by setFOV and cleared by the next postDraw that produces a changed camera context, so
     * the fade starts once per arming.
     */
    private var mDisplayViewWhenCameraUpdated = false
    /**
     * One id shared by every viewpoint built in postDraw.
     */
    private val mTempUUID = UUID.randomUUID()
    /**
     * Last context passed to the managers, so frames with an equal context are not forwarded
     * again.
     */
    private var lastCameraContext: VMECameraContext? = null
    /**
     * Layered above the engine view and handed out through VMEMapViewLoadedSignal; it stays tinted
     * until the fade ends.
     */
    internal val mOverlayContainer = FrameLayout(context)
    /**
     * Starts as an empty object, so the first event is skipped only if it also serializes to an
     * empty object.
     */
    private var lastEvent = JSONObject()

    /**
     * Fades the overlay from opaque to clear over 500 ms, speeding up towards the end.
     */
    private val fadeOutAnimation = AlphaAnimation(1f, 0f).apply {
        interpolator = AccelerateInterpolator()
        duration = 500L

        setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            // An AlphaAnimation's alpha is not kept after it ends by default, so the background is
            // switched to the transparent color to keep the overlay see-through.
            override fun onAnimationEnd(animation: Animation) {
                mOverlayContainer.setBackgroundColor(
                    ContextCompat.getColor(
                        mOverlayContainer.context,
                        R.color.vme_color_primary_transparent
                    )
                )
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
    }

    init {
        mSetFovOnce = false

        // Fills the parent so the tint covers the whole map.
        mOverlayContainer.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Lets overlay children draw past the container's bounds.
        mOverlayContainer.clipChildren = false

        // Registers for the state, bundle and map-data signals handled below.
        notificationCenter.addObserver(this)
    }

    private fun loadMapHeadlessView() {
        val parentView = mapViewHolder.getMapView()
        if (parentView != null) {
            // Passes this loader to the engine before the view is requested.
            vg3DEngine.mMapViewLoader = this
            vg3DEngine.createHeadlessView { view ->

                // Execute in the UI Thread
                Handler(Looper.getMainLooper()).post {
                    // Fit the view to the parent
                    if (view != null) {
                        parentView.addView(view)

                        parentView.addView(mOverlayContainer)
                        val params = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        parentView.clipChildren = false

                        vg3DEngine.getView()?.layoutParams = params

                        mOverlayContainer.setBackgroundColor(
                            ContextCompat.getColor(
                                context, R.color.vme_color_primary_light
                            )
                        )

                        val dimensionsJSONObject = JSONObject()
                        val dimensionsJSONArray = JSONArray()
                        dimensionsJSONArray.put(parentView.width)
                        dimensionsJSONArray.put(parentView.height)
                        dimensionsJSONObject.putOpt(
                            "size",
                            dimensionsJSONArray
                        )
                        vg3DEngineController.updateDataWithViewHandleAsync(
                            "",
                            Vg3DEngineObjectType.UNKNOWN,
                            dimensionsJSONObject
                        )
                        this.setFOV()
                    } else {
                        val errorSignal =
                            VMEErrorSignal("ERROR: Map view hasn't been created yet")
                        notificationCenter.postAsyncNotification(errorSignal)
                    }
                }
            }
        } else {
            val errorSignal = VMEErrorSignal("ERROR: Map view hasn't been created yet")
            notificationCenter.postAsyncNotification(errorSignal)
        }
    }

    /**
     * Builds the engine view and fits it into the holder's map view; if the holder has no map
     * view, it posts an error instead.
     */
    private fun loadMapView() {
        val parentView = mapViewHolder.getMapView()
        if (parentView != null) {
            // Passes this loader to the engine before createView, as in the headless path.
            vg3DEngine.mMapViewLoader = this
            vg3DEngine.createView { view ->

                // Execute in the UI Thread
                Handler(Looper.getMainLooper()).post {
                    // Fit the view to the parent
                    if (view != null) {
                        // Gives the new view the parent's bounds before it is added, ahead of the
                        // first layout pass.
                        view.top = parentView.top
                        view.bottom = parentView.bottom
                        view.right = parentView.right
                        view.left = parentView.left
                        // The engine view is added before the overlay, so the overlay, as the
                        // later child, draws above it.
                        parentView.addView(view)

                        parentView.addView(mOverlayContainer)
                        // Makes the engine view fill the parent.
                        val params = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                        parentView.clipChildren = false

                        vg3DEngine.getView()?.layoutParams = params

                        // Tints the overlay with the light primary color, so the map stays hidden
                        // behind it until the fade.
                        mOverlayContainer.setBackgroundColor(
                            ContextCompat.getColor(
                                context, R.color.vme_color_primary_light
                            )
                        )

                        // Sends the parent's pixel size to the engine with an empty id and UNKNOWN
                        // type; a 1080x1920 parent sends {"size":[1080,1920]}.
                        val dimensionsJSONObject = JSONObject()
                        val dimensionsJSONArray = JSONArray()
                        dimensionsJSONArray.put(parentView.width)
                        dimensionsJSONArray.put(parentView.height)
                        dimensionsJSONObject.putOpt(
                            "size",
                            dimensionsJSONArray
                        )
                        vg3DEngineController.updateDataWithViewHandleAsync(
                            "",
                            Vg3DEngineObjectType.UNKNOWN,
                            dimensionsJSONObject
                        )
                        // Posts the surface-stable signal only if data has already loaded and it
                        // hasn't been posted this load.
                        this.setFOV()
                    } else {
                        // The engine returned no view, so an error is posted and the overlay is
                        // left alone.
                        val errorSignal =
                            VMEErrorSignal("ERROR: Map view hasn't been created yet")
                        notificationCenter.postAsyncNotification(errorSignal)
                    }
                }
            }
        } else {
            // The holder has no map view yet, so no view is requested.
            val errorSignal = VMEErrorSignal("ERROR: Map view hasn't been created yet")
            notificationCenter.postAsyncNotification(errorSignal)
        }
    }

    /**
     * Posts the dataset-selected signal asynchronously; mapViewDidLoad calls it right after the
     * map-view-loaded signal.
     */
    private fun notifyMapIsLoaded() {
        val datasetSelectedSignal = VMEDatasetSelectedSignal
        notificationCenter.postAsyncNotification(datasetSelectedSignal)
    }

    /**
     * Selecting a dataset starts by hiding every layer.
     */
    private fun selectDataset() {
        setAllLayersInvisible()
    }

    /**
     * Does nothing until data has loaded; after that, each layer the layer manager lists is hidden
     * by name.
     */
    private fun setAllLayersInvisible() {
        if (dataLoaded) {
            val layers = vgLayerManager.layers
            for (layer in layers) {
                vgLayerManager.setVisible(layer.name, false, false)
            }
        }
    }

    /**
     * Runs only once per load, and only after data has loaded. It announces a stable surface and
     * arms the fade for the next changed camera frame.
     */
    internal fun setFOV() {
        if (dataLoaded && !mSetFovOnce) {
            mSetFovOnce = true

            val surfaceStableSignal = VMESurfaceStableSignal
            notificationCenter.postAsyncNotification(surfaceStableSignal)
            mDisplayViewWhenCameraUpdated = true
        }
    }

    /**
     * Marks data loaded even if no view exists. Only when the engine has a view are the
     * map-view-loaded signal, which carries the overlay container, and then the dataset-selected
     * signal posted.
     */
    override fun mapViewDidLoad() {
        dataLoaded = true
        if (vg3DEngine.getView() != null) {
            val mapViewLoadedSignal = VMEMapViewLoadedSignal(mOverlayContainer)
            notificationCenter.postAsyncNotification(mapViewLoadedSignal)
            notifyMapIsLoaded()
        }
    }

    /**
     * Re-enables setFOV for the next load; dataLoaded is left as it is.
     */
    fun onUnloadMapView() {
        mSetFovOnce = false
    }

    override fun postDraw(lEventDictionary: JSONObject) {
        // Events are compared by their serialized text, so an event equal to the previous one is
        // dropped before any parsing.
        if (lastEvent.toString().contentEquals(lEventDictionary.toString())) {
            return
        }
        lastEvent = lEventDictionary

        val jsonViewPoint = Vg3DEngineViewPoint(mTempUUID, lEventDictionary)
        // Pitch is in degrees. The distance is altitude divided by the absolute sine of pitch:
        // altitude 100 at pitch 30 gives 100 / 0.5 = 200, and at pitch 90 it gives 100.
        val distance =
            jsonViewPoint.mPosition.mAltitude / abs(sin(jsonViewPoint.mPitch * Math.PI / 180.0))
        val cameraContext = VMECameraContext(
            VMELatLng(
                jsonViewPoint.mPosition.mLatitude,
                jsonViewPoint.mPosition.mLongitude
            ),
            jsonViewPoint.mPosition.mAltitude,
            distance,
            jsonViewPoint.mPitch,
            jsonViewPoint.mHeading
        )

        // Uses the context's equals, so a new event that maps to an equal context updates
        // lastEvent but notifies no manager.
        if (lastCameraContext != cameraContext) {
            lastCameraContext = cameraContext

            // Order: the engine camera is updated first, then the eye position is found by
            // offsetting the viewpoint by the distance, then the camera and overlay managers get
            // the frame.
            vgCameraManager.updateCamera(jsonViewPoint)

            val eyePosition = vgPositionManager.offsetPosition(jsonViewPoint, distance)

            cameraManager.onFrameDrawn(cameraContext, eyePosition)
            overlayViewManager.onFrameDrawn()

            // Starts the fade on the first changed frame after setFOV armed it.
            if (mDisplayViewWhenCameraUpdated) {
                mDisplayViewWhenCameraUpdated = false
                mOverlayContainer.startAnimation(fadeOutAnimation)
            }
        }
    }

    override fun receiveBundleReadySignal(signal: VMEBundleReadySignal) {
        mBundleManifest = signal.bundleManifest
    }

    /**
     * Has the same effect on dataLoaded as mapViewDidLoad, but posts no signals and does not call
     * setFOV.
     */
    override fun receiveMapDataLoadedSignal() {
        dataLoaded = true
    }

    /**
     * Only LOAD_MAP_VIEW and SELECT_DATASET are acted on; every other state is ignored.
     */
    override fun receiveStateSignal(signal: VMEStateSignal) {
        when (signal.newState) {
            VMEState.LOAD_MAP_VIEW -> {
                loadMapView()
            }
            VMEState.SELECT_DATASET -> selectDataset()
            else -> return // Ignore others
        }
    }
}
