/*
 * Owns the current location tracking mode and the list of modes that the tracker button cycles
 * through. Each real mode change is stored and then posted as a state signal, and the compass is
 * switched on only for FOLLOW. Any map tap drops tracking back to NONE. During construction the
 * mode is already NONE when the setter runs, so no state signal is posted and the compass is not
 * touched at startup.
 */
package com.renlevex.visiomoveessential.internal.features.location

import com.renlevex.visiomoveessential.enums.VMELocationTrackingMode
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMELocationTrackingModeStateSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapTapGestureReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapTapGestureSignal
import com.renlevex.visiomoveessential.internal.features.compass.VMECompassDataSource
import com.renlevex.visiomoveessential.internal.views.VMELocationTrackerView

internal class VMELocationTrackingModeAPIBridge(
    private val notificationCenter: VMENotificationCenter,
    private val compassDataSource: VMECompassDataSource,
    private val locationTrackerView: VMELocationTrackerView
) :
    VMELocationTrackingModeInterface, VMEMapTapGestureReceiver {
    private var mCurrentTrackingMode = VMELocationTrackingMode.NONE

    override var locationTrackingButtonToggleModes: ArrayList<VMELocationTrackingMode>
        get() = mToggleTrackingModes
        set(trackingModes) {
            // Removes duplicates while keeping the order of first appearance, so [FOLLOW, NONE,
            // FOLLOW] becomes [FOLLOW, NONE].
            val defaultTrackingModes = sanitizeTrackingModes(trackingModes)
            // A list with fewer than two distinct modes, such as [FOLLOW, FOLLOW], is ignored, and
            // the previous list and button setup stay in place.
            if (defaultTrackingModes.size > 1) {
                mToggleTrackingModes = defaultTrackingModes
                locationTrackerView.setLocationTrackingModes(defaultTrackingModes)
            }
        }

    /**
     * Declared after the property, but Kotlin runs initializers in textual order, so this list
     * exists before the init block uses the setter.
     */
    private var mToggleTrackingModes: ArrayList<VMELocationTrackingMode> = ArrayList()

    override var locationTrackingMode: VMELocationTrackingMode
        get() = mCurrentTrackingMode
        set(trackingMode) {
            // All assignments go through the change check, so setting the current mode again has
            // no effect.
            onLocationTrackingModeRequest(trackingMode)
        }

    init {
        locationTrackingButtonToggleModes = getDefaultToggleModes()
        mCurrentTrackingMode = VMELocationTrackingMode.NONE
        locationTrackingMode = VMELocationTrackingMode.NONE
        notificationCenter.addObserver(this)
    }

    private fun getDefaultToggleModes(): ArrayList<VMELocationTrackingMode> {
        return ArrayList(listOf(VMELocationTrackingMode.NONE, VMELocationTrackingMode.FOLLOW))
    }

    private fun sanitizeTrackingModes(pTrackingModes: List<VMELocationTrackingMode>?): ArrayList<VMELocationTrackingMode> {
        return if (pTrackingModes != null) {
            val trackingModes = LinkedHashSet(pTrackingModes)
            ArrayList(trackingModes)
        } else {
            getDefaultToggleModes()
        }
    }

    private fun sendCompassRequest(pTrackingMode: VMELocationTrackingMode) {
        // Any mode other than FOLLOW deactivates the compass.
        val needToStartCompass = pTrackingMode == VMELocationTrackingMode.FOLLOW
        compassDataSource.activateCompass(needToStartCompass)
    }

    private fun updateAndSendTrackingMode(pTrackingMode: VMELocationTrackingMode) {
        // The mode is stored before the signal is posted, so the getter already returns the new
        // mode while the signal is still queued.
        mCurrentTrackingMode = pTrackingMode
        val notification = VMELocationTrackingModeStateSignal(mCurrentTrackingMode)
        notificationCenter.postAsyncNotification(notification)
    }

    fun onLocationTrackingModeRequest(locationTrackingMode: VMELocationTrackingMode) {
        // Requests for the mode already in effect post nothing and leave the compass as it is.
        if (mCurrentTrackingMode != locationTrackingMode) {
            updateAndSendTrackingMode(locationTrackingMode)
            sendCompassRequest(locationTrackingMode)
        }
    }

    override fun receiveMapTapGestureSignal(signal: VMEMapTapGestureSignal) {
        // Goes through the setter, so a tap while the mode is already NONE sends nothing.
        locationTrackingMode = VMELocationTrackingMode.NONE
    }

}
