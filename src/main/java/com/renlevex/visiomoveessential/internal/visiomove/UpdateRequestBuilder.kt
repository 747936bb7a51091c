/*
 * Collects update entries into one JSON array: each with* call appends one object, keyed by handle
 * or by POI id, whose data field holds the payload, and returns the same builder so calls chain
 * before build.
 */
package com.renlevex.visiomoveessential.internal.visiomove

import com.renlevex.visiomove.Handle
import com.renlevex.visiomoveessential.internal.utils.VMEAndroidLogger
import com.renlevex.visiomoveessential.internal.utils.VMELogger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class UpdateRequestBuilder(private val logger: VMELogger = VMEAndroidLogger()) {
    fun withHandle(handle: Handle = Handle(), data: JSONObject): UpdateRequestBuilder {
        requestBuilder.put(JSONObject().put(handleKey, handle.toJSON()).put(dataKey, data))
        return this
    }
    fun withPoi(poiId: String, poiName: String): UpdateRequestBuilder {
        requestBuilder.put(JSONObject().put(idKey, poiId).put(dataKey, JSONObject().put(nameKey, poiName)))
        return this
    }
    @Throws(JSONException::class)
    fun withPoiData(poiId: String, data: JSONObject): UpdateRequestBuilder {
        requestBuilder.put(JSONObject().put(idKey, poiId).put(dataKey, data))
        return this
    }

    private val handleKey = "handle"
    private val idKey = "id"
    private val dataKey = "data"
    private val nameKey = "name"
    private val requestBuilder = JSONArray()

    /**
     * Returns the live array rather than a copy, so entries appended after build also appear in an
     * array already handed out, and building twice yields the same instance.
     */
    fun build(): JSONArray {
        logger.d("UpdateRequestBuilder", "build update request : $requestBuilder")
        return requestBuilder
    }
}
