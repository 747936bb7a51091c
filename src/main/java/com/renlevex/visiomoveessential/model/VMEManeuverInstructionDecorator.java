/*
 * Places a maneuver icon in the 3D map at the end of one navigation instruction and keeps its size
 * and draw order in step with route progress. Every public entry point wraps its engine work in a
 * Runnable passed to the surface view's runOrQueueEvent, so that work runs on the GL thread.
 * Creation builds a point with an empty placeholder icon, then swaps in the maneuver texture once
 * the resource manager delivers it. setVisible attaches the point to the instruction's layer or
 * detaches it, update enlarges and raises the current instruction's icon, and dispose releases the
 * point before posting an optional main-thread callback.
 */
package com.renlevex.visiomoveessential.model;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.renlevex.libVisioMove.VgAnchorMode;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgIconMarkerDescriptor;
import com.renlevex.libVisioMove.VgIconMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgInstanceFactory;
import com.renlevex.libVisioMove.VgLayerManager;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgManeuverType;
import com.renlevex.libVisioMove.VgMarkerDescriptorRefPtr;
import com.renlevex.libVisioMove.VgMarkerRefPtr;
import com.renlevex.libVisioMove.VgOrientationType;
import com.renlevex.libVisioMove.VgPointDescriptor;
import com.renlevex.libVisioMove.VgPointDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgSurfaceView;
import com.renlevex.visiomoveessential.components.VMEResourceManager;
import com.renlevex.visiomoveessential.utils.VMELayoutSpecification;
import com.renlevex.visiomoveessential.utils.VMENavigationUtils;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;

public class VMEManeuverInstructionDecorator extends VMEInstructionDecorator {

    /**
     * Altitude written into the icon's anchor position at the end of the path.
     */
    static final double sManeuverAltitude = 1.5;

    Context mContext;
    VMEResourceManager mResourceManager;
    VgSurfaceView mVgSurfaceView;
    VgINavigationInstructionConstRefPtr mVgInstruction;
    VMEPositionUtils mPositionUtils;
    /**
     * Route width supplied by the caller; update multiplies it to get the icon scale.
     */
    double mRouteWidth;
    VgLayerManager mVgLayerManager;
    /**
     * Engine point that holds the icon marker; it is null until the GL creation job runs and again
     * after disposeThreadGL.
     */
    VgPointRefPtr mPoint;
    VgManeuverType mManeuverType;
    Runnable mMainThreadCallback;
    Runnable mMainThreadDisposeCallback;
    VgIApplication mVgApplication;
    VgInstanceFactory mVgInstanceFactory;

    /**
     * These values go to the point descriptor in createManeuverThreadGL: constant-size distance
     * 150, and a visibility ramp that is fully visible from 0, starts fading at 900 and is gone at
     * 1000.
     */
    private final float cGeometryConstantSizeDistance = 150f;
    private final float cVisibilityRampStartVisible = 0f;
    private final float cVisibilityRampFullyVisible = 0f;
    private final float cVisibilityRampStartInvisible = 900f;
    private final float cVisibilityRampFullyInvisible = 1000f;

    public VMEManeuverInstructionDecorator(Context pContext,
                                           VMEResourceManager pResourceManager,
                                           VgSurfaceView pVgSurfaceView,
                                           VgINavigationInstructionConstRefPtr pVgInstruction,
                                           VgManeuverType pManeuverType,
                                           VMEPositionUtils pPositionUtils,
                                           double pRouteWidth) {
        // Delegates with a null callback, so nothing is posted to the main thread after creation.
        this(pContext, pResourceManager, pVgSurfaceView,
                pVgInstruction, pManeuverType, pPositionUtils, pRouteWidth, null);
    }

    public VMEManeuverInstructionDecorator(Context pContext,
                                           VMEResourceManager pResourceManager,
                                           VgSurfaceView pVgSurfaceView,
                                           VgINavigationInstructionConstRefPtr pVgInstruction,
                                           VgManeuverType pManeuverType,
                                           VMEPositionUtils pPositionUtils,
                                           double pRouteWidth,
                                           Runnable pCallback
    ) {

        // Stored before createManeuver queues the GL job, because that job posts this callback
        // when it finishes.
        mMainThreadCallback = pCallback;

        // Initialization
        mContext = pContext;
        mResourceManager = pResourceManager;
        mVgSurfaceView = pVgSurfaceView;
        mVgInstruction = pVgInstruction;
        mPositionUtils = pPositionUtils;
        mRouteWidth = pRouteWidth;
        mVgApplication = pVgSurfaceView.getApplication();
        mVgLayerManager = pVgSurfaceView.getApplication().editEngine().editLayerManager();
        // Engine handles cached from the surface view for use on the GL thread.
        mVgInstanceFactory = pVgSurfaceView.getApplication().editEngine().editInstanceFactory();
        mManeuverType = pManeuverType;
        createManeuver();
    }

    // This method can be executed on any thread
    private void createManeuver() {
        createManeuverThreadSafe();
    }

    // This method must be executed on the GL thread
    private void createManeuverThreadGL() {

        VgPointDescriptorRefPtr pointDescriptor = VgPointDescriptor.create();

        // Marker to allow placeholder
        VgIconMarkerDescriptorRefPtr markerDescriptor = VgIconMarkerDescriptor.create();
        // The empty texture gives the point a marker at index 0 from the start, and later code
        // edits that marker by index to set the real icon and its scale.
        markerDescriptor.setMIcon(mResourceManager.getTextureEmpty());
        VgMarkerDescriptorRefPtr mMarkerDescriptors = new VgMarkerDescriptorRefPtr(markerDescriptor);
        pointDescriptor.getMMarkerDescriptors().add(mMarkerDescriptors);

        pointDescriptor.setMVisibilityRampStartVisible(cVisibilityRampStartVisible);
        pointDescriptor.setMVisibilityRampFullyVisible(cVisibilityRampFullyVisible);
        pointDescriptor.setMVisibilityRampStartInvisible(cVisibilityRampStartInvisible);
        pointDescriptor.setMVisibilityRampFullyInvisible(cVisibilityRampFullyInvisible);
        pointDescriptor.setMGeometryConstantSizeDistance(cGeometryConstantSizeDistance);

        VgPositionVector pathPositions = mVgInstruction.getInstructionPositions();
        // The icon is anchored at the last point of the instruction's path, so the vector must not
        // be empty; the altitude is set on this position before it goes to the descriptor.
        VgPosition position = pathPositions.get((int) pathPositions.size() - 1);
        position.setMZOrAltitude(sManeuverAltitude);
        pointDescriptor.setMPosition(position);

        // Turn-style maneuvers get a fixed orientation aligned with the path, while floor and
        // layer changes use camera-facing heading and pitch.
        if (mManeuverType != VgManeuverType.eVgManeuverTypeGoDown &&
                mManeuverType != VgManeuverType.eVgManeuverTypeGoUp &&
                mManeuverType != VgManeuverType.eVgManeuverTypeChangeLayer
                ) {

            pointDescriptor.setMHeadingOrientationType(VgOrientationType.eVgOrientationFixed);
            pointDescriptor.setMPitchOrientationType(VgOrientationType.eVgOrientationFixed);
            pointDescriptor.setMRollOrientationType(VgOrientationType.eVgOrientationFixed);
            // A heading needs two points, so with a single position the descriptor's default
            // heading is kept.
            if (pathPositions.size() > 1) {

                VgPosition lastPosition = pathPositions.get((int) pathPositions.size() - 1);
                VgPosition previousToLastPosition = pathPositions.get((int) pathPositions.size() - 2);
                // Uses the heading of the last segment, from the second-to-last to the last
                // position, so the icon follows the direction in which the path arrives.
                pointDescriptor.setMHeading(mPositionUtils.computeHeadingAngle(previousToLastPosition, lastPosition));

            }
        } else {
            pointDescriptor.setMHeadingOrientationType(VgOrientationType.eVgOrientationCameraFacing);
            pointDescriptor.setMPitchOrientationType(VgOrientationType.eVgOrientationCameraFacing);
            pointDescriptor.setMRollOrientationType(VgOrientationType.eVgOrientationFixedModulo180degrees);

        }

        pointDescriptor.setMAnchorPosition(VgAnchorMode.eVgCenter);
        pointDescriptor.setMDrawOnTop(true);

        // No layer is set on the descriptor; setVisibleThreadGL attaches the point to a layer
        // later.
        mPoint = mVgInstanceFactory.instantiate(pointDescriptor);

        // Get bitmap
        int resId = VMENavigationUtils.getMarkerResForManeuverType(mManeuverType);

        // The drawable's URI string serves as the texture key for the resource manager.
        Uri txId = VMEResourceManager.getUriForDrawable(mContext, resId);

        mResourceManager.getTexture(txId.toString(), new VMEResourceManager.VMETextureReadyCallback() {
            @Override
            public void onTextureReady(VgITextureRefPtr pTexture) {
                // A missing or invalid texture leaves the empty placeholder icon in place.
                if (pTexture == null || !pTexture.isValid()) {
                    return;
                }
                mPoint.editMarker(0).asIconMarker().setIcon(pTexture);
            }
        });

        if (mMainThreadCallback != null) {
            // The callback is posted to the main looper because this code runs on the GL thread.
            new Handler(mContext.getMainLooper()).post(mMainThreadCallback);
        }
    }

    private void createManeuverThreadSafe() {
        mVgSurfaceView.runOrQueueEvent(new Runnable() {
            public void run() {
                createManeuverThreadGL();
            }
        });
    }

    private void disposeThreadSafe() {
        // Push job to the GL thread
        mVgSurfaceView.runOrQueueEvent(new Runnable() {
            public void run() {
                disposeThreadGL();
            }
        });
    }

    public void dispose() {
        disposeThreadSafe();
    }

    /**
     * dispose() has a callback job
     *
     * @param pCallback optional callback to setup before calling {@code dispose()}
     */
    public void dispose(Runnable pCallback) {
        mMainThreadDisposeCallback = pCallback;
        dispose();
    }

    // This method must be executed on the GL thread
    public void disposeThreadGL() {
        // Setting the null layer detaches the point, then the reference is released and cleared,
        // so later visibility and update jobs return early.
        if (mPoint != null && mPoint.isValid()) {
            mPoint.setLayer(VgLayerRefPtr.getNull());
            mPoint.set(null);
            mPoint = null;
        }

        mVgInstruction = null;
        mVgApplication = null;
        mVgSurfaceView = null;
        mVgLayerManager = null;
        if (mMainThreadDisposeCallback != null) {
            new Handler(mContext.getMainLooper()).post(mMainThreadDisposeCallback);
        }
    }

    public void setVisible(boolean pVisibility) {
        setVisibleThreadSafe(pVisibility);
    }

    private void setVisibleThreadSafe(final boolean pVisibility) {
        mVgSurfaceView.runOrQueueEvent(new Runnable() {
            public void run() {

                setVisibleThreadGL(pVisibility);
            }
        });
    }

    /**
     * Showing looks up the engine layer named by the instruction, while hiding uses the null
     * layer, which detaches the point.
     */
    public void setVisibleThreadGL(boolean pVisibility) {

        VgLayerRefPtr layer = VgLayerRefPtr.getNull();
        if (pVisibility) {
            layer = new VgLayerRefPtr(mVgLayerManager.editLayer(mVgInstruction.getLayer()));
        }

        // If the instruction's layer cannot be found, the point is left unchanged.
        if (pVisibility && (layer == null || !layer.isValid())) {
            return;
        }

        // Returns early when the queued creation job has not yet created the point, or when the
        // point is already disposed.
        if (mPoint == null || !mPoint.isValid()) {
            return;
        }

        mPoint.setLayer(layer);

    }

    public void update(int pCurrentInstructionIndex) {
        updateThreadSafe(pCurrentInstructionIndex);

    }


    // This method must be executed on the GL thread
    private void updateThreadGL(int pCurrentInstructionIndex) {

        // Should we highlight or not ?
        int zIndex;
        int currentInstructionIndex = pCurrentInstructionIndex;
        int myInstructionIndex = (int) mVgInstruction.getIndex();

        // Get z order
        zIndex= VMELayoutSpecification.VMEZIndexOrder.ROUTE_MANEUVRE_OVERLAY.getValue() - myInstructionIndex;

        // Get scale factor
        float scale = (float) (mRouteWidth * 7.5f);

        // The current instruction gets the larger scale and its own z constant instead of the
        // index-based order.
        if (myInstructionIndex == currentInstructionIndex) {
            scale = (float) (mRouteWidth * 9.0f);
            zIndex = VMELayoutSpecification.VMEZIndexOrder.ROUTE_MANEUVRE_CURRENT_OVERLAY.getValue();
        }



        // Scale and z are computed first but applied only if the point exists, since update may be
        // queued before creation or after dispose.
        if (mPoint == null || !mPoint.isValid()) {
            return;
        }

        // Marker 0 is the icon marker added at creation.
        VgMarkerRefPtr marker = mPoint.editMarker(0);
        if (marker != null && marker.isValid()) {
            marker.get().asIconMarker().setScale(scale);
        }
        mPoint.setZIndex(zIndex);
    }

    // Push job to the GL thread
    private void updateThreadSafe(final int pCurrentInstructionIndex) {
        // The index is captured as final so the Runnable can use it when it runs on the GL thread.
        mVgSurfaceView.runOrQueueEvent(new Runnable() {
            public void run() {
                updateThreadGL(pCurrentInstructionIndex);
            }
        });
    }

}
