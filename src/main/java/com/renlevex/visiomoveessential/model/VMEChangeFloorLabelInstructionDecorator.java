/*
 * Builds an Android overlay label for a floor-change step of a route, and only for go-up and
 * go-down maneuvers. The constructor takes the last position of the current instruction, converts
 * it to a map position, and fills an instruction overlay view with the next instruction's layer
 * display name, the maneuver icon and an up or down animation. setVisible adds or removes that
 * view through the overlay view manager. dispose hides the view, clears the engine references on
 * the GL thread, and posts an optional callback back to the main thread.
 */
package com.renlevex.visiomoveessential.model;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.View;

import com.renlevex.libVisioMove.VgIApplication;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgLayerManager;
import com.renlevex.libVisioMove.VgManeuverType;
import com.renlevex.libVisioMove.VgPosition;
import com.renlevex.libVisioMove.VgPositionVector;
import com.renlevex.libVisioMove.VgSurfaceView;
import com.renlevex.visiomoveessential.components.VMEOverlayViewManager;
import com.renlevex.visiomoveessential.components.VMEResourceManager;
import com.renlevex.visiomoveessential.utils.VMENavigationUtils;
import com.renlevex.visiomoveessential.utils.VMEPositionUtils;
import com.renlevex.visiomoveessential.views.VMEInstructionOverlayViewGroup;

public class VMEChangeFloorLabelInstructionDecorator extends VMEInstructionDecorator {

    /**
     * Altitude given to the label's anchor position before it is converted to a map position.
     */
    static double sPathAltitude       = 1.5;

    Context                                 mContext;
    VMEResourceManager                      mResourceManager;
    View                                    mOverlayView;
    VgSurfaceView                           mVgSurfaceView;
    VgINavigationInstructionConstRefPtr              mVgInstruction;
    VgINavigationInstructionConstRefPtr              mVgNextInstruction;
    VMEVenueLayout                          mVenueLayout;
    VMEOverlayViewManager                   mOverlayViewManager;
    VgLayerManager                          mVgLayerManager;
    VgIApplication                          mVgApplication;
    VMEPositionUtils                        mPositionUtils;
    VMEPosition                             mPosition;
    Runnable                                mMainThreadDisposeCallback;
    VgManeuverType                          mManeuverType;


    public VMEChangeFloorLabelInstructionDecorator(Context pContext,
                                                   VMEResourceManager pResourceManager,
                                                   VgSurfaceView pVgSurfaceView,
                                                   VgINavigationInstructionConstRefPtr pVgInstruction,
                                                   VgINavigationInstructionConstRefPtr pVgNextInstruction,
                                                   VgManeuverType pManeuverType,
                                                   VMEPositionUtils pPositionUtils,
                                                   VMEOverlayViewManager pOverlayViewManager,
                                                   VMEVenueLayout pVenueLayout) {

        // Initialization
        mContext = pContext;
        mResourceManager = pResourceManager;
        mVgSurfaceView = pVgSurfaceView;
        mVgInstruction = pVgInstruction;
        mVgNextInstruction = pVgNextInstruction;
        mPositionUtils = pPositionUtils;
        mOverlayViewManager = pOverlayViewManager;
        mVenueLayout = pVenueLayout;

        // Engine handles are cached from the surface view, and disposeThreadGL clears them.
        mVgApplication = mVgSurfaceView.getApplication();
        mVgLayerManager = mVgSurfaceView.getApplication().editEngine().editLayerManager();
        mManeuverType = pManeuverType ;
        // Runs last because it reads the instruction, maneuver type and utilities assigned above.
        createChangeFloorLabel();
    }

        private void createChangeFloorLabel() {
        // For any other maneuver type nothing is built, so mOverlayView and mPosition stay null.
        if ( mManeuverType == VgManeuverType.eVgManeuverTypeGoUp ||
             mManeuverType == VgManeuverType.eVgManeuverTypeGoDown) {

            VgPositionVector pathPositions = mVgInstruction.getInstructionPositions();
            // The label is anchored at the last point of this instruction's path, so the position
            // vector must not be empty.
            VgPosition position = pathPositions.get((int) pathPositions.size() - 1);
            position.setMZOrAltitude(sPathAltitude);

            mPosition = mPositionUtils.convertVgPosition(position, mVgInstruction.getLayer());
            mOverlayView = new VMEInstructionOverlayViewGroup(mContext);

            // The title comes from the next instruction's layer, the layer reached after the
            // change, mapped to a display name by the venue layout.
            String label = mVenueLayout.getDisplayNameForLayerName(mVgNextInstruction.getLayer());
            ((VMEInstructionOverlayViewGroup) mOverlayView).setTitleText(label);

            // Only GoUp and GoDown reach this point, so GoUp animates up and GoDown animates down.
            boolean animateUp = !(VgManeuverType.eVgManeuverTypeGoDown == mManeuverType);
            ((VMEInstructionOverlayViewGroup) mOverlayView).setAnimateUp(animateUp);

            int iconRes = VMENavigationUtils.getIconResForManeuverType(mManeuverType);
            ((VMEInstructionOverlayViewGroup) mOverlayView).setIconResource(iconRes);

            // Elevation only exists on Android L+ (API 21+)
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                // View.setElevation exists only from API level 21, so older devices skip it.
                mOverlayView.setElevation(3.0f);
            }
        }


    }


    private void disposeThreadSafe() {
        // Push job to the GL thread
        mVgSurfaceView.runOrQueueEvent(new Runnable() {
            public void run() {
                disposeThreadGL();
            }
        });
    }

    /**
     * The view is hidden first, while mVgInstruction is still set, because the view id needs its
     * index and the queued GL job later nulls it.
     */
    public void dispose() {
        setVisible(false);
        disposeThreadSafe();
        super.dispose();
    }

    /**
     * dispose() has a callback job
     *
     * @param pCallback optional callback to setup before calling {@code dispose()}
     */
    public void dispose(Runnable pCallback) {
        // The callback is stored before dispose runs, so disposeThreadGL finds it when the queued
        // job executes.
        mMainThreadDisposeCallback = pCallback;
        dispose();
    }

    // This method must be executed on the GL thread
    public void disposeThreadGL() {
        mVgInstruction = null;
        mVgApplication = null;
        mVgSurfaceView = null;
        mVgLayerManager = null;
        if (mMainThreadDisposeCallback != null) {
            // disposeThreadGL runs on the GL thread, so the callback is posted to the main looper
            // to run on the UI thread.
            new Handler(mContext.getMainLooper()).post(mMainThreadDisposeCallback);
        }
    }

    public void setVisible(boolean pVisibility) {
        final boolean visibility = pVisibility;
        // The id includes the instruction index, so each decorator adds and removes only its own
        // view and each removal matches the earlier add.
        String viewId = "VMEChangeFloorLabelInstructionDecorator-" + mVgInstruction.getIndex();
        if (visibility) {
            mOverlayViewManager.addOverlayView(viewId, mOverlayView, mPosition, VMEAnchorMode.CENTER_LEFT);
        } else {
            mOverlayViewManager.removeOverlayView(viewId);
        }
    }

    /**
     * The label does not depend on route progress, so update has nothing to do.
     */
    @Override
    public void update(int currentInstructionIndex) {

    }
}
