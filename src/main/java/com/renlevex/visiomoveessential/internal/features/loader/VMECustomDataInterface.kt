package com.renlevex.visiomoveessential.internal.features.loader

import com.renlevex.visiomoveessential.callbacks.VMECustomDataRefreshCallback

import org.json.JSONObject

/**
 * Fetch results arrive through the callback, and customData stays null until a fetch has
 * completed.
 */
internal interface VMECustomDataInterface {
    /**
     * Fetch the custom data and call the specified callback.
     * @param callback The callback to call when custom data has been fetched.
     */
    fun fetchCustomData(callback: VMECustomDataRefreshCallback)

    /**
     * Gets the custom data.
     * @return the json object if the data has already been fetched, null otherwise
     */
    val customData: JSONObject?

    /**
     * The custom data server URL
     */
    var customDataServerUrl: String
}
