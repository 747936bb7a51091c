package com.renlevex.visiomoveessential.internal.core.signals

import com.renlevex.visiomoveessential.internal.models.VMEBundleManifest
import com.renlevex.visiomoveessential.models.VMEMapDescriptor

/**
 * Defines the [VMESignal] for state machine synchronization triggered when the bundle can be
 * used for a dataset.
 *
 * @property bundleManifest the new bundle manifest to use.
 * @property bundleDescriptor the descriptor of the map.
 * @property bundleID the identifier of the bundle.
 */
internal data class VMEBundleReadySignal(
    val bundleManifest: VMEBundleManifest,
    val bundleDescriptor: VMEMapDescriptor,
    val bundleID: String,
) : VMESignal() {
    /**
     * Always true, so this signal takes part in state machine synchronization. As a data class, it
     * equals another with the same manifest, descriptor and ID.
     */
    override fun isStateMachineSignal(): Boolean {
        return true
    }
}
