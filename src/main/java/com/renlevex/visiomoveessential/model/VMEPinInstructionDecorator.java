/*
 * Places one pin marker on the map for an instruction. The pin sits at the instruction's start for
 * a start maneuver and at its last position otherwise, with an icon chosen by maneuver type.
 * Public methods only queue work through the surface view's runOrQueueEvent. Creation instantiates
 * a point with an empty icon, then replaces that icon when the resource manager delivers the
 * texture. Visibility moves the point between the instruction's layer and the null layer, dispose
 * detaches and releases it, and optional callbacks are posted to the main looper after creation or
 * disposal.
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
import com.renlevex.libVisioMove.VgPointDescriptor;
import com.renlevex.libVisioMove.VgPointDescriptorRefPtr;
import com.renlevex.libVisioMove.VgPointRefPtr;
import com.renlevex.libVisioMove.VgSurfaceView;
import com.renlevex.visiomoveessential.components.VMEResourceManager;
import com.renlevex.visiomoveessential.utils.VMELayoutSpecification;
import com.renlevex.visiomoveessential.utils.VMENavigationUtils;

public class VMEPinInstructionDecorator extends VMEInstructionDecorator {
    /**
     * Point used to display the pin of the instruction.
     */
    VgPointRefPtr                       mPoint;
    VgIApplication                      mVgApplication;
    VgSurfaceView                       mVgSurfaceView;
    VgLayerManager                      mVgLayerManager;
    VgINavigationInstructionConstRefPtr mVgInstruction;

    /**
     * Cached at construction and used on the GL side to instantiate the point.
     */
    VgInstanceFactory                   mVgInstanceFactory;
    Context                             mContext;
    VMEResourceManager                  mResourceManager;
    VgManeuverType                      mManeuverType;
    Runnable                            mMainThreadDisposeCallback;
    Runnable                            mMainThreadCallback;
    /**
     * The pin fades in between ramp values 1 and 5 and fades out between 900 and 1000. 200 is
     * passed as its constant-size distance.
     */
    final private float                 cGeometryConstantSizeDistance    = 200;
    final private float                 cVisibilityRampStartVisible      = 1;
    final private float                 cVisibilityRampFullyVisible      = 5;
    final private float                 cVisibilityRampStartInvisible    = 900;
    final private float                 cVisibilityRampFullyInvisible    = 1000;

    /**
     * Constructor.
     * 
     * @param pContext
     *            the context used to resolve resources and the main looper.
     * @param pResourceManager
     *            the manager providing the textures.
     * @param pVgSurfaceView
     *            the Surface in which the point will be drawn.
     * @param pVgInstruction
     *            The instruction
     * @param pManeuverType
     *            The maneuver type used to choose the pin texture and position.
     * 
     */
    public VMEPinInstructionDecorator(Context pContext,
                                      VMEResourceManager pResourceManager,
                                      VgSurfaceView pVgSurfaceView,
                                      VgINavigationInstructionConstRefPtr pVgInstruction,
                                      VgManeuverType pManeuverType) {
        // Delegates with no completion callback.
        this(pContext, pResourceManager, pVgSurfaceView, pVgInstruction, pManeuverType, null);
    }

    /**
     * The surface view is dereferenced right away to cache the application, layer manager and
     * instance factory, so it must be non-null.
     */
    public VMEPinInstructionDecorator(Context pContext,
                                      VMEResourceManager pResourceManager,
                                      VgSurfaceView pVgSurfaceView,
                                      VgINavigationInstructionConstRefPtr pVgInstruction,
                                      VgManeuverType pManeuverType,
                                      Runnable pMainThreadCallback) {
        mMainThreadCallback = pMainThreadCallback;

        mContext = pContext;
        mResourceManager = pResourceManager;

        mVgSurfaceView = pVgSurfaceView;
        mVgInstruction = pVgInstruction;
        mVgApplication = mVgSurfaceView.getApplication();
        mVgLayerManager = mVgSurfaceView.getApplication().editEngine().editLayerManager();
        mVgInstanceFactory =  mVgSurfaceView.getApplication().editEngine().editInstanceFactory();

        mManeuverType = pManeuverType;
        // Only queues creation, so mPoint stays null until the GL task runs.
        createPin();
    }

    /**
     * Create the Point
     */
    private void createPin() {
        createPinThreadSafe();
    }

    // Thread GL
    private void createPinThreadGL() {
        // Create point descriptor.
        VgPointDescriptorRefPtr lPointDesc = VgPointDescriptor.create();

        // Anchoring at bottom center puts the icon's bottom edge on the position. Draw-on-top and
        // the overlay z-index keep the pin above the route lines.
        lPointDesc.setMScale(20f);
        lPointDesc.setMVisibilityRampStartVisible(cVisibilityRampStartVisible);
        lPointDesc.setMVisibilityRampFullyVisible(cVisibilityRampFullyVisible);
        lPointDesc.setMVisibilityRampStartInvisible(cVisibilityRampStartInvisible);
        lPointDesc.setMVisibilityRampFullyInvisible(cVisibilityRampFullyInvisible);
        lPointDesc.setMGeometryConstantSizeDistance(cGeometryConstantSizeDistance);
        lPointDesc.setMAnchorPosition(VgAnchorMode.eVgBottomCenter);
        lPointDesc.setMDrawOnTop(true);
        lPointDesc.setMZIndex(VMELayoutSpecification.VMEZIndexOrder.ROUTE_START_WAYPOINT_END_OVERLAY.getValue());
        // Retrieve an empty texture.
        VgIconMarkerDescriptorRefPtr lIconMarker = VgIconMarkerDescriptor.create();
        // A placeholder icon lets the point be instantiated before the real texture is loaded.
        // This single marker is index 0, which the callback replaces.
        lIconMarker.setMIcon(mResourceManager.getTextureEmpty());
        VgMarkerDescriptorRefPtr lMarkerDesc = new VgMarkerDescriptorRefPtr(lIconMarker);
        lPointDesc.getMMarkerDescriptors().add(lMarkerDesc);

        // For a start pin the position is at the beginning of the
        // instruction. Otherwise position is at the end of the
        // instruction.
        if (mManeuverType == VgManeuverType.eVgManeuverTypeStart) {
            lPointDesc.setMPosition(mVgInstruction.getPosition());
        }
        else {
            // Uses the last instruction position, so the list must hold at least one position.
            lPointDesc.setMPosition(mVgInstruction.getInstructionPositions()
                                                  .get((int) mVgInstruction.getInstructionPositions()
                                                                          .size() - 1));
        }

        // From here on, the texture callback and the other GL methods can reach the point.
        mPoint = mVgInstanceFactory.instantiate(lPointDesc);

        // Retrieve the icon from the resource manager. Based on the maneuver
        // type. The needed texture can already be stored in the texture manager
        // or will be loaded.
        int lIconId = VMENavigationUtils.getMarkerResForManeuverType(mManeuverType);
        Uri uri = VMEResourceManager.getUriForDrawable(mContext, lIconId);
        mResourceManager.getTexture(uri.toString(), new VMEResourceManager.VMETextureReadyCallback() {

            @Override
            public void onTextureReady(VgITextureRefPtr pTexture) {
                // A null or invalid texture, or a point already released by disposeThreadGL,
                // leaves the placeholder in place.
                if (pTexture != null) {
                    if (pTexture.isValid() && (mPoint != null)) {
                        mPoint.editMarker(0).asIconMarker().setIcon(pTexture);
                    }
                }

            }
        });

        // Posted right after the texture request, so it may run before the real icon is set.
        if (mMainThreadCallback != null) {
            final Handler lMainHandler = new Handler(mContext.getMainLooper());
            lMainHandler.post(mMainThreadCallback);
        }
    }

    // Thread Safe
    private void createPinThreadSafe() {
        mVgSurfaceView.runOrQueueEvent(new Runnable() {
            public void run() {
                createPinThreadGL();
            }
        });
    }

    // Thread Safe
    private void disposeThreadSafe() {
        mVgSurfaceView.runOrQueueEvent(new Runnable() {
            public void run() {
                disposeThreadGL();
            }
        });
    }

    /**
     * Sets the pin visibility.
     * 
     * @param pVisibility
     *            {@code true} if the pin should be set visible and
     *            {@code false} otherwise.
     */
    private void setVisibleThreadSafe(final boolean pVisibility) {
        mVgSurfaceView.runOrQueueEvent(new Runnable() {
            @Override
            public void run() {
                setVisibleThreadGL(pVisibility);
            }
        });
    }

    /**
     * Intentionally empty, since the pin's look does not depend on the current instruction.
     */
    @Override
    public void update(int pCurrentInstructionIndex) {

    }

    @Override
    public void dispose() {
        // Queues the teardown on the GL side.
        disposeThreadSafe();
    }

    @Override
    public void dispose(Runnable pMainThreadCallback) {
        // Stored before queueing so that disposeThreadGL sees it.
        mMainThreadDisposeCallback = pMainThreadCallback;
        dispose();
    }

    // Thread GL
    public void disposeThreadGL() {
        // Detaches and releases the point. Nulling mPoint makes a late texture callback skip it.
        if ((mPoint != null) && (mPoint.isValid())) {
            mPoint.setLayer(VgLayerRefPtr.getNull());
            mPoint.set(null);
            mPoint = null;
        }

        // Drops the engine references. mContext is kept for the main looper used below.
        mVgInstruction = null;
        mVgApplication = null;
        mVgSurfaceView = null;
        mVgLayerManager = null;

        if (mMainThreadDisposeCallback != null) {
            final Handler lMainHandler = new Handler(mContext.getMainLooper());
            lMainHandler.post(mMainThreadDisposeCallback);
        }
    }

    // Thread Safe
    @Override
    public void setVisible(boolean pVisible) {
        // Queues the visibility change.
        setVisibleThreadSafe(pVisible);
    }

    // Thread GL
    public void setVisibleThreadGL(boolean pVisible) {
        // When hidden, the null layer detaches the point. When visible, the instruction's layer is
        // looked up.
        VgLayerRefPtr layerPtr = VgLayerRefPtr.getNull();
        if (pVisible) {
            layerPtr = new VgLayerRefPtr(mVgLayerManager.editLayer(mVgInstruction.getLayer()));
        }

        // When visible, the point moves only if the layer reference is valid. When hidden, the
        // null layer is applied.
        if ((null != layerPtr) && (layerPtr.isValid() || !pVisible)) {
            if ((null != mPoint) && (mPoint.isValid())) {
                mPoint.setLayer(layerPtr);
            }
        }
    }

}
