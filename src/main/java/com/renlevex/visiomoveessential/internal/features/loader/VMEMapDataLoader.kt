/*
 * Loads the map data once the state moves to LOAD_MAP_DATA, using the manifest and map descriptor
 * kept from the last bundle-ready signal. It picks a config path from the manifest according to
 * the descriptor's layout and hands it to the 3D engine together with the manifest secret. The
 * engine's callback result becomes either a map-data-loaded signal or an error signal. A usage
 * record is sent on the coroutine scope at the same time and is not awaited. The bundle-ready
 * signal has to arrive before the state change, or the missing fields end the load with an error
 * signal.
 */
package com.renlevex.visiomoveessential.internal.features.loader

import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEBundleReadyReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEBundleReadySignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEErrorSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapDataLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateSignal
import com.renlevex.visiomoveessential.internal.features.sdkusage.SdkUsageRepository
import com.renlevex.visiomoveessential.internal.models.VMEBundleManifest
import com.renlevex.visiomoveessential.internal.models.VMEState
import com.renlevex.visiomoveessential.internal.vg3dengine.Vg3DEngine
import com.renlevex.visiomoveessential.models.VMEMapDescriptor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Technical class that will be in charge of transmitting the VGConfig to the engine.
 */
internal class VMEMapDataLoader(
    private val notificationCenter: VMENotificationCenter,
    private val vg3DEngine: Vg3DEngine,
    private val sdkUsageRepository: SdkUsageRepository,
    private val coroutineScope: CoroutineScope =
        CoroutineScope((SupervisorJob() + Dispatchers.IO))
) : VMEBundleReadyReceiver, VMEStateReceiver {

    private val TAG = "VMEMapDataLoader"

    /* ********************************************************* */
    /* region Private properties */

    // Bundle manifest
    private var mBundleManifest: VMEBundleManifest? = null

    // Map descriptor
    private var mMapDescriptor: VMEMapDescriptor? = null

    /*endregion */

    init {
        // Registering in the constructor means both signal kinds reach this instance from the
        // moment it is built.
        notificationCenter.addObserver(this)
    }

    /* ********************************************************* */
    /* region Private functions */

    private fun isMove(mapDescriptor: VMEMapDescriptor): Boolean = mapDescriptor.layout.contentEquals("move")
            || mapDescriptor.sdkType.contentEquals("move") && mapDescriptor.layout.contentEquals("")

    /**
     * Only an exact "unified" layout matches, and no descriptor can match both this and isMove;
     * any other layout leaves the path null in loadConfiguration, which then posts an error.
     */
    private fun isUnified(mapDescriptor: VMEMapDescriptor): Boolean =
        mapDescriptor.layout.contentEquals("unified")

    /**
     * Load the Vg config.
     */
    private fun loadConfiguration() {
        var vgConfigPath: String?
        val bundleManifest = mBundleManifest ?: return postError()
        val mapDescriptor = mMapDescriptor ?: return postError()

        // Examples: layout "move" uses configPath; layout "" with sdkType "move" also uses
        // configPath; layout "unified" uses newBundleConfigPath; layout "" with any other sdkType
        // gives null.
        vgConfigPath = when {
            isMove(mapDescriptor) -> bundleManifest.configPath
            isUnified(mapDescriptor) -> bundleManifest.newBundleConfigPath
            else -> null
        }

        // Check vgConfigPath
        if (vgConfigPath.isNullOrEmpty()) {
            val errorSignal = VMEErrorSignal("ERROR: Failed to load vg config")
            notificationCenter.postAsyncNotification(errorSignal)
        } else {
            // The usage record is launched before the engine load starts and does not wait for it,
            // so it is sent even when the venue later fails to load.
            sendLoadAction(mapDescriptor.name, mapDescriptor.target)
            loadVenue(vgConfigPath, bundleManifest.secret)
        }
    }

    private fun loadVenue(vgConfigPath: String, secret: Int) {
        // The engine reports only success or failure as a boolean, so the failure message cannot
        // name a cause.
        vg3DEngine.loadVenue(vgConfigPath, secret) { result ->
            // Send a signal with the result of the loading
            if (result) {
                notificationCenter.postAsyncNotification(VMEMapDataLoadedSignal)
            } else {
                val msg = "ERROR: Failed to load vg config at path: $vgConfigPath with error: unknown"
                val errorSignal = VMEErrorSignal(msg)
                notificationCenter.postAsyncNotification(errorSignal)
            }
        }
    }

    /**
     * Posts the same message as the empty-path case, so a listener cannot tell the two failures
     * apart.
     */
    private fun postError() {
        val errorSignal = VMEErrorSignal("ERROR: Failed to load vg config")
        notificationCenter.postAsyncNotification(errorSignal)
    }

    private fun sendLoadAction(mapName: String, target: String) {
        // With the default scope this runs on the IO dispatcher under a SupervisorJob, so one
        // failing send does not cancel later sends.
        coroutineScope.launch {
            sdkUsageRepository.sendLoadAction(mapName, target)
        }
    }

    /* endregion */

    /* ********************************************************* */
    /* region VMEBundleReadyReceiver */

    override fun receiveBundleReadySignal(signal: VMEBundleReadySignal) {
        // Each bundle-ready signal replaces both values, and the next load uses the latest pair.
        mBundleManifest = signal.bundleManifest
        mMapDescriptor = signal.bundleDescriptor
    }

    /* endregion */

    /* ********************************************************* */
    /* region VMEStateReceiver */

    override fun receiveStateSignal(signal: VMEStateSignal) {
        // Moving from ERROR straight into LOAD_MAP_DATA is ignored, so leaving an error state this
        // way does not start a load.
        if (signal.oldState != VMEState.ERROR && signal.newState == VMEState.LOAD_MAP_DATA) {
            loadConfiguration()
        }
    }

    /* endregion */
}
