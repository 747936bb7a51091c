/*
 * Collects camera settings through chained setters and turns them into a VMECameraUpdate. Each
 * setter stores one value and returns this same builder. build passes the builder to
 * VMECameraUpdate, whose constructor reads every getter once. Setter calls made after build
 * therefore do not change an update that was already built.
 */
package com.renlevex.visiomoveessential.models

import com.renlevex.visiomoveessential.enums.VMEViewMode

class VMECameraUpdateBuilder {
    private var _targets: List<Any> = listOf()
    /**
     * UNKNOWN by default, so an update built without setViewMode requests no view mode change.
     */
    private var _viewMode: VMEViewMode = VMEViewMode.UNKNOWN
    private var _heading = VMECameraHeading.newCurrent()
    /**
     * All four paddings default to 0 pixels until their setters are called.
     */
    private var _paddingTop = 0
    private var _paddingBottom = 0
    private var _paddingLeft = 0
    private var _paddingRight = 0
    private var _pitch = VMECameraPitch.newCurrent()
    private var _distanceRange = VMECameraDistanceRange.newCurrentAltitudeRange()

    /**
     * Can be called repeatedly; each call yields a new update from the current settings.
     */
    fun build(): VMECameraUpdate {
        return VMECameraUpdate(this)
    }

    fun getDistanceRange() = _distanceRange

    fun getHeading() = _heading

    fun getPaddingBottom() = _paddingBottom

    fun getPaddingLeft() = _paddingLeft

    fun getPaddingRight() = _paddingRight

    fun getPaddingTop() = _paddingTop

    fun getPitch() = _pitch

    fun getTargets() = _targets

    fun getViewMode() = _viewMode

    fun setDistanceRange(distanceRange: VMECameraDistanceRange): VMECameraUpdateBuilder {
        _distanceRange = distanceRange
        return this
    }

    fun setHeading(heading: VMECameraHeading): VMECameraUpdateBuilder {
        _heading = heading
        return this
    }

    fun setPaddingBottom(paddingBottom: Int): VMECameraUpdateBuilder {
        _paddingBottom = paddingBottom
        return this
    }

    fun setPaddingLeft(paddingLeft: Int): VMECameraUpdateBuilder {
        _paddingLeft = paddingLeft
        return this
    }

    fun setPaddingRight(paddingRight: Int): VMECameraUpdateBuilder {
        _paddingRight = paddingRight
        return this
    }

    fun setPaddingTop(paddingTop: Int): VMECameraUpdateBuilder {
        _paddingTop = paddingTop
        return this
    }

    fun setPitch(pitch: VMECameraPitch): VMECameraUpdateBuilder {
        _pitch = pitch
        return this
    }

    fun setTargets(targets: List<Any>): VMECameraUpdateBuilder {
        _targets = targets
        return this
    }

    fun setViewMode(viewMode: VMEViewMode): VMECameraUpdateBuilder {
        _viewMode = viewMode
        return this
    }
}
