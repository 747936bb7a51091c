/*
 * Wraps a JSON object holding a maps array and a version string, and turns the array's entries
 * into VMEMapDescriptor objects that each carry the shared versionsInfo string. The constructor
 * reads both keys once. If maps is missing, the exception is printed, the list stays null, and
 * both lookups return null. Lookups scan the array in order, and an entry that is not a JSON
 * object is skipped rather than ending the search.
 */
package com.renlevex.visiomoveessential.internal.models

import com.renlevex.visiomoveessential.models.VMEMapDescriptor
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class VMEMapDescriptorList(
    descriptorObject: JSONObject,
    private val versionsInfo: String
) {
    companion object {
        const val kMapsKey = "maps"
        const val kVersionKey = "version"
    }

    private var mBundleDescriptorList: JSONArray? = null
    private var mVersion: String? = null

    init {
        try {
            this.mBundleDescriptorList = descriptorObject.getJSONArray(kMapsKey)
            // This runs only after the array is read, so a missing maps key also leaves mVersion
            // null.
            this.mVersion = descriptorObject.getString(kVersionKey)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun getFirstDescriptor(): VMEMapDescriptor? {
        this.mBundleDescriptorList?.let {
            for (i in 0 until it.length()) {
                try {
                    val jMapDescriptor = it.getJSONObject(i)
                    jMapDescriptor?.let {
                        val bd = jMapDescriptor.toString()
                        return VMEMapDescriptor(bd, this.versionsInfo)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        return null
    }

    /**
     * Builds a descriptor from each entry in turn and returns the first that passes isValid, or
     * null if none does.
     */
    fun getFirstValidDescriptor(): VMEMapDescriptor? {
        this.mBundleDescriptorList?.let {
            for (i in 0 until it.length()) {
                try {
                    val jMapDescriptor = it.getJSONObject(i)
                    jMapDescriptor?.let {
                        val bd = jMapDescriptor.toString()
                        val descriptor = VMEMapDescriptor(bd, this.versionsInfo)
                        if (descriptor.isValid()) {
                            return descriptor
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        return null
    }
}
