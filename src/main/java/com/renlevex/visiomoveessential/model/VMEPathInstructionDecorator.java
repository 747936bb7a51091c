/*
 * Draws the route of one instruction as a set of stacked line instances on the map engine, and
 * restyles them as navigation moves along. The public entry points (constructor, update,
 * setVisible, dispose) only hand work to the surface view through runOrQueueEvent, and the
 * matching ThreadGL methods do the engine edits. Creation fills the shared mLines list through
 * styleRouteInThreadGL; updateThreadGL, setVisibleThreadGL and disposeThreadGL then walk that same
 * list. Optional callbacks are posted to the main looper once creation or disposal has finished on
 * the GL side.
 */
package com.renlevex.visiomoveessential.model;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.renlevex.libVisioMove.VgColor;
import com.renlevex.libVisioMove.VgDoubleVector;
import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgITextureRefPtr;
import com.renlevex.libVisioMove.VgLayerManager;
import com.renlevex.libVisioMove.VgLayerRefPtr;
import com.renlevex.libVisioMove.VgLineDescriptor;
import com.renlevex.libVisioMove.VgLineDescriptorRefPtr;
import com.renlevex.libVisioMove.VgLineRefPtr;
import com.renlevex.libVisioMove.VgLineType;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgSurfaceView;
import com.renlevex.visiomoveessential.R;
import com.renlevex.visiomoveessential.components.VMEResourceManager;
import com.renlevex.visiomoveessential.utils.VMELayoutSpecification;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;
import com.renlevex.visiomoveessential.utils.VMERouteStyleParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to create and manage the route over one level.
 * 
 */
public class VMEPathInstructionDecorator extends VMEInstructionDecorator {

    /**
     * Texture animation speed given only to the lines of the current instruction in
     * updateThreadGL; past and future instructions get 0.
     */
    static final float sPathAnimationSpeed  = 5.0f;
    /**
     * Z value written into every route position before the lines are built, so the whole route
     * uses one height.
     */
    static final double sPathAltitude       = 1.5f;

    VgIApplication mVgApplication;
    VgSurfaceView mVgSurfaceView;
    VgLayerManager mVgLayerManager;
    VgINavigationInstructionConstRefPtr mVgInstruction;
    double mRouteWidth;
    /**
     * Lines built by styleRouteInThreadGL, including the draw-on-top copies. It stays null until
     * createPathThreadGL runs, and the other GL methods iterate it without a null check, so they
     * must run after creation.
     */
    List<VgLineRefPtr> mLines;
    Context mContext;
    VMEResourceManager mResourceManager;
    VMEPositionUtils mPositionUtils;
    /**
     * Set by dispose(Runnable) and posted to the main looper at the end of disposeThreadGL.
     */
    Runnable mMainThreadDisposeCallback;
    /**
     * Posted to the main looper once the lines have been created.
     */
    Runnable mMainThreadCallback;

    /**
     * Constructor.
     * 
     * @param pContext
     *            the context used to resolve resources and the main looper.
     * @param pResourceManager
     *            the manager providing the textures.
     * @param pPositionUtils
     *            the helper used to measure the path geometry.
     * @param pVgSurfaceView
     *            the Surface in which the path will be drawn.
     * @param pRouteWidth
     *            Base width for the path's segments.
     * @param pVgInstruction
     *            The instruction containing the result of the route.
     */
    public VMEPathInstructionDecorator(Context pContext,
                                       VMEResourceManager pResourceManager,
                                       VMEPositionUtils pPositionUtils,
                                       VgSurfaceView pVgSurfaceView,
                                       double pRouteWidth,
                                       VgINavigationInstructionConstRefPtr pVgInstruction) {
        // Delegates with no completion callback.
        this(pContext,
             pResourceManager,
             pPositionUtils,
             pVgSurfaceView,
             pRouteWidth,
             pVgInstruction,
             null);
    }

    /**
     * The surface view is dereferenced right away to cache the application and layer manager, so
     * it must be non-null and already have an application.
     */
    public VMEPathInstructionDecorator(Context pContext,
                                       VMEResourceManager pResourceManager,
                                       VMEPositionUtils pPositionUtils,
                                       VgSurfaceView pVgSurfaceView,
                                       double pRouteWidth,
                                       VgINavigationInstructionConstRefPtr pVgInstruction,
                                       Runnable pMainThreadCallback) {
        mMainThreadCallback = pMainThreadCallback;

        mContext = pContext;
        mResourceManager = pResourceManager;
        mPositionUtils = pPositionUtils;

        mVgSurfaceView = pVgSurfaceView;
        mRouteWidth = pRouteWidth;
        mVgInstruction = pVgInstruction;
        mVgApplication = mVgSurfaceView.getApplication();
        mVgLayerManager = mVgSurfaceView.getApplication().editEngine().editLayerManager();
        // Only queues creation, so the lines may not exist yet when the constructor returns.
        createPath();
    }

    /**
     * Create the path
     */
    private void createPath() {
        createPathThreadSafe();
    }

    // Thread GL

    private void createPathThreadGL() {
        // Base descriptor; styleRouteInThreadGL copies it once per band.
        VgLineDescriptorRefPtr lLineDescriptor = VgLineDescriptor.create();

        // Copies the instruction's positions and gives each one the same sPathAltitude Z value.
        lLineDescriptor.setMPositions(mVgInstruction.getInstructionPositions());
        for (int index = 0; index < lLineDescriptor.getMPositions().size(); index++) {
            lLineDescriptor.getMPositions()
                           .get(index)
                           .setMZOrAltitude(sPathAltitude);
        }

        // The base texture is the empty texture, so the route first appears without its state
        // texture; updateThreadGL later swaps in the current, past or future drawable.
        final VMERouteStyleParameters lRouteStyleParameters = new VMERouteStyleParameters();
        lRouteStyleParameters.mTrackBase = mResourceManager.getTextureEmpty();
        lRouteStyleParameters.mWidth = mRouteWidth;
        lRouteStyleParameters.mHaveCaps = true;

        // A fresh list for each creation; styleRouteInThreadGL appends to it.
        mLines = new ArrayList<VgLineRefPtr>();
        styleRouteInThreadGL(lRouteStyleParameters, lLineDescriptor, mLines);

        // A Handler on the main looper makes the callback run on the UI thread, after the lines
        // have been instantiated.
        if (mMainThreadCallback != null) {
            final Handler lMainHandler = new Handler(mContext.getMainLooper());
            lMainHandler.post(mMainThreadCallback);
        }
    }

    // Thread Safe
    private void createPathThreadSafe() {
        mVgSurfaceView.runOrQueueEvent(new Runnable() {
            public void run() {
                createPathThreadGL();
            }
        });
    }

    private void disposeThreadSafe() {
        mVgSurfaceView.runOrQueueEvent(new Runnable() {
            public void run() {
                disposeThreadGL();
            }
        });
    }

    /**
     * Validates the position list to use in the creation / actualization of a
     * line.
     * 
     * @param pLineGeometry
     *            the position list to use in the creation / actualization of a
     *            line.
     * @return true if the position list is correct (number of position >= 2 and
     *         a length different from zero).
     */
    private boolean isValidPositionVectorForLineInThreadGL(VgPositionVector pLineGeometry) {
        // Returns false for fewer than two positions, or for a zero total length, such as two
        // identical points.
        boolean lIsValid = true;

        if (pLineGeometry.size() < 2) {
            lIsValid = false;
        }
        // Checking lIsValid first means the length is only measured when there are at least two
        // positions.
        if (lIsValid && (0 == mPositionUtils.getVectorLength(pLineGeometry))) {
            lIsValid = false;
        }

        return lIsValid;
    }

    // Thread Safe

    /**
     * Sets the route visibility.
     * 
     * @param pVisibility
     *            {@code true} if the route should be set visible and
     *            {@code false} otherwise.
     */
    private void setVisibleThreadSafe(final boolean pVisibility) {
        // Queues the layer change on the GL side.
        mVgSurfaceView.runOrQueueEvent(new Runnable() {

            @Override
            public void run() {
                setVisibleThreadGL(pVisibility);
            }
        });
    }

    // Thread Safe

    /**
     * Updates the track style depending on the current instruction.
     */
    private void updateThreadSafe(final int pCurrentInstructionIndex) {
        // Queues the restyle so that it runs after any pending creation.
        mVgSurfaceView.runOrQueueEvent(new Runnable() {
            public void run() {
                updateThreadGL(pCurrentInstructionIndex);
            }
        });
    }

    // Thread GL

    private void updateThreadGL(int pCurrentInstructionIndex) {

        // Compares this instruction's own index with the current one to pick its style.
        final int lIndexValue = (int) mVgInstruction.getIndex();
        final int baseTextureId;

        final int trackZIndex;
        final float trackAnimationSpeed;

        // Example with current index 3: instruction 3 gets the current texture, the overlay
        // z-index and speed 5. Instruction 1 gets the past texture with ROUTE_TRACK_TRACK - 1.
        // Instruction 5 gets the future texture with ROUTE_TRACK_TRACK - 5, so later instructions
        // sort lower.
        if (lIndexValue == pCurrentInstructionIndex) {

            baseTextureId = R.drawable.marker_track_base_current;
            trackZIndex = VMELayoutSpecification.VMEZIndexOrder.ROUTE_TRACK_CURRENT_OVERLAY.getValue();
            trackAnimationSpeed = sPathAnimationSpeed;

        }
        else if (lIndexValue < pCurrentInstructionIndex) {
            baseTextureId = R.drawable.marker_track_base_past;
            trackZIndex = VMELayoutSpecification.VMEZIndexOrder.ROUTE_TRACK_TRACK.getValue()
                               - lIndexValue;
            trackAnimationSpeed = 0;
        }
        else {
            baseTextureId = R.drawable.marker_track_base_future;
            trackZIndex = VMELayoutSpecification.VMEZIndexOrder.ROUTE_TRACK_TRACK.getValue()
                               - lIndexValue;
            trackAnimationSpeed = 0;
        }

        // The texture arrives through a callback, so the lines change only when the resource
        // manager delivers it.
        final Uri uri = VMEResourceManager.getUriForDrawable(mContext, baseTextureId);
        mResourceManager.getTexture(uri.toString(), new VMEResourceManager.VMETextureReadyCallback() {
            @Override
            public void onTextureReady(VgITextureRefPtr pTexture) {
                // Every valid line, the translucent top copies included, gets the same texture,
                // z-index and speed.
                for (VgLineRefPtr lineRefPtr : mLines) {
                    if (null != lineRefPtr && lineRefPtr.isValid()) {
                        lineRefPtr.setTexture(pTexture);
                        lineRefPtr.setZIndex(trackZIndex);
                        lineRefPtr.setTextureAnimationSpeed(trackAnimationSpeed);
                    }
                }
            }
        });
    }

    // Thread Safe

    @Override
    public void dispose() {
        // Queues the teardown on the GL side.
        disposeThreadSafe();

    }

    @Override
    public void dispose(Runnable pMainThreadCallback) {
        // Stored before queueing so that disposeThreadGL sees it when it runs.
        mMainThreadDisposeCallback = pMainThreadCallback;
        dispose();
    }

    // Thread GL
    public void disposeThreadGL() {

        // Detaches each line from its layer, clears its texture and releases the reference. The
        // list itself is not emptied.
        for (int idx = 0; idx < mLines.size(); idx++) {
            VgLineRefPtr lineRefPtr = mLines.get(idx);
            if ((null != lineRefPtr) && (lineRefPtr.isValid())) {
                // Delete objects on the map.
                lineRefPtr.setLayer(VgLayerRefPtr.getNull());
                lineRefPtr.setTexture(VgITextureRefPtr.getNull());
                lineRefPtr.set(null);
            }
        }

        // Drops the engine references. mContext is kept because the dispose callback below needs
        // its main looper.
        mVgInstruction = null;
        mVgApplication = null;
        mVgSurfaceView = null;
        mVgLayerManager = null;

        // Lets the caller learn on the UI thread that the lines are gone.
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
        // When hidden, the null layer is used. When visible, the layer named by the instruction is
        // looked up.
        VgLayerRefPtr layerPtr = VgLayerRefPtr.getNull();
        if (pVisible) {
            layerPtr = new VgLayerRefPtr(mVgLayerManager.editLayer(mVgInstruction.getLayer()));
        }

        // When visible but the layer lookup gives an invalid reference, the lines are left as they
        // are rather than detached.
        if (!pVisible || ((null != layerPtr) && (layerPtr.isValid()))) {
            for (VgLineRefPtr pathRefPtr : mLines) {
                if ((null != pathRefPtr) && (pathRefPtr.isValid())) {
                    pathRefPtr.setLayer(layerPtr);

                }
            }
        }
    }

    /**
     * Builds five bands of the route. Each band is visible in its own range of the visibility ramp
     * and is wider than the one before. When the base texture is valid, each band also gets a
     * second, draw-on-top copy with a more transparent color.
     */
    public void styleRouteInThreadGL(VMERouteStyleParameters pRouteStyleParameters,
                                     VgLineDescriptorRefPtr routeLineDescriptor,
                                     List<VgLineRefPtr> pRouteLines) {
        // For invalid geometry no lines are made and pRouteLines stays empty, so the later loops
        // over mLines do nothing.
        if (Boolean.valueOf(isValidPositionVectorForLineInThreadGL(routeLineDescriptor.getMPositions()))) {

            // Styles are hardcoded.
            float routeDisplayWidth = (float) (pRouteStyleParameters.mWidth);
            float borderWidth = 2.5f;
            float borderSpreading = 100f;

            // Example with a base width of 10: band 0 covers ramp 0 to 100 at width 10, band 1
            // covers 100 to 200 at width 12.5, and so on up to band 4, which runs from 400 to
            // infinity at width 20.
            for (int idx = 0; idx < 5; idx++) {
                VgLineDescriptorRefPtr newLineDescriptor = routeLineDescriptor.copy();
                newLineDescriptor.setMDrawOnTop(false);
                newLineDescriptor.setMHaveCaps(true);

                // The start and fully values are equal at both ends, so each band switches on and
                // off sharply with no fade, and the bands tile the ramp without overlap.
                double visibilityRampStart = (double) (idx)*borderSpreading;
                newLineDescriptor.setMVisibilityRampStartVisible(visibilityRampStart);
                newLineDescriptor.setMVisibilityRampFullyVisible(visibilityRampStart);

                if (idx < 4) {
                    newLineDescriptor.setMVisibilityRampStartInvisible(visibilityRampStart
                            + borderSpreading);
                    newLineDescriptor.setMVisibilityRampFullyInvisible(visibilityRampStart
                            + borderSpreading);
                }
                else {
                    newLineDescriptor.setMVisibilityRampStartInvisible(Double.POSITIVE_INFINITY);
                    newLineDescriptor.setMVisibilityRampFullyInvisible(Double.POSITIVE_INFINITY);
                }
                // The width grows by borderWidth for each band.
                float lineWidth = routeDisplayWidth + (float) (idx) * borderWidth;

                newLineDescriptor.setMLineType(VgLineType.eGeometryConstantSize);
                newLineDescriptor.setMTextureAnimationSpeed(0.0f);
                // For width 15 this gives a texture size of 60, a corner radius of 15 and a
                // tessellation distance of 1.5.
                newLineDescriptor.setMTextureSize(4.0f * lineWidth);
                // Clearing first leaves exactly one width and one color per band, whatever the
                // base descriptor held.
                newLineDescriptor.getMWidths().clear();
                VgDoubleVector lWidths = newLineDescriptor.getMWidths();
                lWidths.add((double) (lineWidth));
                newLineDescriptor.setMMaxCornerRadius((double) (lineWidth));
                newLineDescriptor.setMMinTesselationDist(lineWidth * 0.1f);
                newLineDescriptor.getMColors().clear();
                newLineDescriptor.getMColors().add(pRouteStyleParameters.mTrackColor);

                newLineDescriptor.setMTexture(pRouteStyleParameters.mTrackBase);

                // First instance of the band, drawn in normal depth order.
                pRouteLines.add(mVgApplication.editEngine()
                                              .editInstanceFactory()
                                              .instantiate(newLineDescriptor));

                // The second pass happens only when the base texture is non-null and valid.
                if ((null != pRouteStyleParameters.mTrackBase)
                        && pRouteStyleParameters.mTrackBase.isValid()) {

                    VgColor col = newLineDescriptor.getMColors()
                                                   .get((int) newLineDescriptor.getMColors()
                                                                               .size()
                                                           - 1);
                    // Scales the alpha of the last color read from the descriptor by 0.1*(idx+1):
                    // 0.1 for band 0 and 0.5 for band 4.
                    col.setMAlpha(col.getMAlpha() * .1f * (idx + 1));

                    // Only this copy is drawn on top, because the next iteration starts from a
                    // fresh copy of routeLineDescriptor.
                    newLineDescriptor.setMDrawOnTop(true);
                    pRouteLines.add(mVgApplication.editEngine()
                                                  .editInstanceFactory()
                                                  .instantiate(newLineDescriptor));
                }

            }

        }
    }

    @Override
    public void update(int pCurrentInstructionIndex) {
        // Queued so the restyle runs on the GL side, after creation.
        updateThreadSafe(pCurrentInstructionIndex);
    }
}
