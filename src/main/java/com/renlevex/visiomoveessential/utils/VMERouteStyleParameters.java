package com.renlevex.visiomoveessential.utils;

import com.renlevex.libVisioMove.VgColor;
import com.renlevex.libVisioMove.VgITextureRefPtr;

/**
 * Stores some information about the style to use to display a route.
 */
// CHECKSTYLE: VisibilityModifier OFF
public class VMERouteStyleParameters {
    /**
     * Main color for the trace to use.
     */
    public VgColor mTrackColor;

    /**
     * Main color for the agent to use.
     */
    public VgColor mAgentColor;

    /**
     * Base texture for the trace to use.
     */
    public VgITextureRefPtr mTrackBase;

    /**
     * Main texture for the agent to use.
     */
    public VgITextureRefPtr mTrackAgent;

    /**
     * If true apply extremities to the trace/agent.
     */
    public boolean mHaveCaps;

    /**
     * Trace width.
     */
    public double mWidth;

    /**
     * Z-Index for the trace to use.
     */
    public int mZIndex;

    /**
     * Constructor.
     */
    public VMERouteStyleParameters() {
        // Only the colors get values here: textures stay null, caps false, width 0.0 and z-index 0
        // until a caller sets them.
        mTrackColor = new VgColor(1.0f, 1.0f, 1.0f, 1.0f);
        mAgentColor = new VgColor(1.0f, 0.0f, 0.0f, 0.0f);
    }
}
