/*
 * Chooses which map bundle to load each time a VMEState.UPDATE_BUNDLE state signal arrives. It
 * asks every candidate from the bundle factory to fetch its map descriptor, then waits until none
 * is still BUNDLE_NOT_READY. Of the ready bundles it picks the one whose descriptor has the newest
 * timestamp and asks that bundle to prepare its manifest. A successful manifest either goes to the
 * custom data manager or triggers a bundle-ready signal. A failed one removes that bundle and
 * reruns the selection, and an empty list or no usable bundle posts an error signal instead.
 */
package com.renlevex.visiomoveessential.internal.features.loader.bundle

import android.content.Context

import com.renlevex.visiomoveessential.R
import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEBundleReadySignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEErrorSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEStateSignal
import com.renlevex.visiomoveessential.internal.features.loader.VMECustomDataManager
import com.renlevex.visiomoveessential.internal.features.loader.callbacks.VMEMapDescriptorCallback
import com.renlevex.visiomoveessential.internal.features.loader.callbacks.VMEMapManifestCallback
import com.renlevex.visiomoveessential.internal.models.VMEOnlineBundle
import com.renlevex.visiomoveessential.internal.models.VMEState
import com.renlevex.visiomoveessential.models.VMEMapDescriptor

import java.util.LinkedList

internal class VMEBundleSelector(
    private val context: Context,
    private val notificationCenter: VMENotificationCenter,
    private val bundleFactory: VMEBundleFactory,
    private val customDataManager: VMECustomDataManager
) : VMEStateReceiver {

    /**
     * Candidate list, replaced on every update and shrunk when a bundle's manifest fails; both
     * callbacks read it.
     */
    private var mAvailableBundles: LinkedList<VMEBundleStrategyInterface> = LinkedList()
    /**
     * Bundle picked by the timestamp comparison; callers clear it before each new selection so a
     * stale choice cannot survive.
     */
    private var mLatestBundle: VMEBundleStrategyInterface? = null

    init {
        notificationCenter.addObserver(this)
    }

    //------------------------------------------
    // Manage Descriptor
    //------------------------------------------

    private fun areAllAvailableBundlePrepared(): Boolean {
        // Any state other than BUNDLE_NOT_READY counts as finished, so failed fetches do not block
        // selection; an empty list yields true.
        var fetchFinished = true
        for (availableBundle in mAvailableBundles) {
            fetchFinished =
                fetchFinished && availableBundle.fetchMapDescriptorState != VMEBundleFetchMapDescriptorState.BUNDLE_NOT_READY
        }
        return fetchFinished
    }

    private fun numberOfValidAvailableBundles(): Int =
         mAvailableBundles.count {
            it.fetchMapDescriptorState == VMEBundleFetchMapDescriptorState.BUNDLE_READY
        }

    /**
     * Only strictly greater timestamps replace the current pick, starting from 0, so for
     * timestamps 5, 9, 9 the first 9 wins. A descriptor with timestamp 0 or below is never chosen.
     * The local mapDescriptor is computed but not returned.
     */
    private fun getLatestMapDescriptorAndUpdateLatestBundle() {
        var timestamp: Long = 0
        var mapDescriptor: VMEMapDescriptor? = null
        for (availableBundle in mAvailableBundles) {
            if (availableBundle.fetchMapDescriptorState == VMEBundleFetchMapDescriptorState.BUNDLE_READY && availableBundle.mapDescriptor != null) {
                if (availableBundle.mapDescriptor!!.timestamp > timestamp) {
                    timestamp = availableBundle.mapDescriptor!!.timestamp
                    mapDescriptor = availableBundle.mapDescriptor
                    mLatestBundle = availableBundle
                }
            }
        }
    }


    private fun mapDescriptorFetchFinished() {
        // Now we can compare mapDescriptor values
        getLatestMapDescriptorAndUpdateLatestBundle()
        prepareMapAndNotifyWhenReady()
    }


    private fun prepareMapAndNotifyWhenReady() {
        // Null here means no bundle reached BUNDLE_READY with a newer timestamp, which ends in the
        // same error as an empty list.
        if (mLatestBundle != null && mLatestBundle!!.mapDescriptor != null) {
            updateOnlineBundleIfNecessary()
            mLatestBundle!!.prepareMapManifest(mMapManifestCallback)
        } else {
            val noHashNoAssetMessage =
                context.getString(
                    R.string.BundleUpdater_NoHashNoAsset
                )
            notificationCenter.postAsyncNotification(
                VMEErrorSignal(
                    noHashNoAssetMessage

                )
            )
        }
    }

    private fun updateOnlineBundleIfNecessary() {
        if (mLatestBundle != null && mLatestBundle is VMEOnlineBundle) {
            // With two ready bundles the flag is left untouched; it is set only when the chosen
            // online bundle is the single one ready.
            if (1 == numberOfValidAvailableBundles()) {
                (mLatestBundle as VMEOnlineBundle).setOnlyBundleValid(true)
            }
        }
    }

    /**
     * Invoked once per bundle as each fetch ends; selection starts only when the last pending
     * bundle reports, and the error argument is ignored.
     */
    private val mMapDescriptorCallback =
        VMEMapDescriptorCallback { _, _ ->
            if (areAllAvailableBundlePrepared()) {
                mapDescriptorFetchFinished()
            }
        }


    private var mMapManifestCallback =
        VMEMapManifestCallback { bundle, success, _ ->
            if (success && bundle.bundleManifest != null && bundle.mapDescriptor != null && bundle.bundleID != null) {
                // A non-empty custom data hash means the ready signal is left to the custom data
                // manager after it loads that data.
                if (bundle.mapDescriptor!!.mCustomDataHash.isNotEmpty()) {
                    customDataManager.loadCustomData(
                        bundle.bundleManifest!!,
                        bundle.mapDescriptor!!,
                        bundle.bundleID!!,
                        bundle.cachePath!!
                    )
                } else {
                    notificationCenter.postAsyncNotification(
                        VMEBundleReadySignal(
                            bundle.bundleManifest!!,
                            bundle.mapDescriptor!!,
                            bundle.bundleID!!
                        )
                    )
                }
            } else {
                // Try to find another bundle...
                mAvailableBundles.remove(bundle)
                // The remaining bundles usually already have fetch states, so this reselects among
                // them without fetching again; the failed bundle cannot be picked twice because it
                // is gone from the list.
                prepareMapDescriptors()
            }
        }

    private fun prepareMapDescriptors() {
        if (0 < mAvailableBundles.size) {
            if (areAllAvailableBundlePrepared()) {
                // Reset because the timestamp scan only assigns on a better match; without it a
                // bundle just removed could stay selected.
                mLatestBundle = null
                mapDescriptorFetchFinished()
            } else {
                // Each bundle, including ones already finished, is asked to fetch; the shared
                // callback waits for all of them.
                for (availableBundle in mAvailableBundles) {
                    availableBundle.prepareMapDescriptor(mMapDescriptorCallback)
                }
            }
        } else {
            val noHashNoAssetMessage =
                context.getString(
                    R.string.BundleUpdater_NoHashNoAsset
                )
            notificationCenter.postAsyncNotification(
                VMEErrorSignal(
                    noHashNoAssetMessage

                )
            )
        }

    }

    //------------------------------------------
    // State receiver
    //------------------------------------------

    override fun receiveStateSignal(signal: VMEStateSignal) {
        val newState = signal.newState

        if (VMEState.UPDATE_BUNDLE == newState) {
            updateBundle()
        }
    }

    private fun updateBundle() {
        // The whole list is replaced, so bundles removed after earlier failures come back as
        // candidates.
        mAvailableBundles = bundleFactory.getAvailableBundles()
        mLatestBundle = null
        prepareMapDescriptors()
    }
}
