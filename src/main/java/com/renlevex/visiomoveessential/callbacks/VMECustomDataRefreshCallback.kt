package com.renlevex.visiomoveessential.callbacks

/**
 * Implement this interface to receive any refresh status.
 */
interface VMECustomDataRefreshCallback {
    /** Called when a custom data refresh is done. */
    fun refreshCustomDataDidFinish(success: Boolean, message: String)
}
