package com.renlevex.visiomoveessential.internal.features.floor

import com.renlevex.visiomoveessential.enums.VMECameraMoveReason
import com.renlevex.visiomoveessential.enums.VMEViewMode
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEExploreRequestSignal
import com.renlevex.visiomoveessential.listeners.VMEBuildingListener
import com.renlevex.visiomoveessential.models.VMECameraHeading
import com.renlevex.visiomoveessential.models.VMECameraUpdateBuilder
import com.renlevex.visiomoveessential.models.VMEPosition

/**
 * @hide
 */
internal class VMEBuildingListenerMediator(private val notificationCenter: VMENotificationCenter) {

    /**
     * Null means no listener. Only one can be set, and a new one replaces the previous.
     */
    private var mBuildingListener: VMEBuildingListener? = null

    /**
     * This selects the given building
     *
     * @param buildingId The Unique ID of the building to select
     * @param position   The position
     * @hide
     */
    fun selectBuilding(buildingId: String, position: VMEPosition?) {
        // A listener returning true takes over the selection. With no listener, or when it returns
        // false, the camera moves to the building instead.
        if (mBuildingListener == null
            || !mBuildingListener!!.mapDidSelectBuilding(buildingId, position)
        ) {

            // Frames the building in floor view, with the heading taken from the building's own
            // id.
            val cameraUpdate = VMECameraUpdateBuilder().setTargets(listOf(buildingId))
                .setViewMode(VMEViewMode.FLOOR).setHeading(
                    VMECameraHeading.newPoiID(buildingId)
                ).build()

            val signal = VMEExploreRequestSignal(cameraUpdate, null, true, 0.0f, null, VMECameraMoveReason.ANIMATION)
            notificationCenter.postAsyncNotification(signal)
        }
    }

    /**
     * Set the listener for the events
     *
     * @param listener The listener to notify
     * @hide
     */
    fun setBuildingListener(listener: VMEBuildingListener) {
        this.mBuildingListener = listener
    }

    /**
     * Unset the listener for the events
     *
     * @hide
     */
    fun removeBuildingListener() {
        this.mBuildingListener = null
    }
}
