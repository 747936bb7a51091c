/*
 * Holds one routing segment read from a JSON object: a destination index, a length, a duration and
 * an ordered list of routing nodes. Each field is read with a default, so missing keys give 0, 0.0
 * and an empty node list instead of an error. toJSON writes the same four keys, so its output can
 * be passed to the constructor again. Equality and hashing use all four fields.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.models

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class Vg3DEngineSegment {
    var mDestinationIndex: Int

    var mLength: Double

    var mDuration: Double

    var mNodes: ArrayList<Vg3DEngineRoutingNode>

    @Throws(JSONException::class)
    internal constructor(data: JSONObject) {
        this.mDestinationIndex = data.optInt("destinationIndex", 0)
        this.mLength = data.optDouble("length", 0.0)
        this.mDuration = data.optDouble("duration", 0.0)

        // If "nodes" already holds a list object, that list is used as is. Otherwise the nodes are
        // built from a JSON array, and the list stays empty when there is no array.
        this.mNodes = (data.opt("nodes") as? ArrayList<Vg3DEngineRoutingNode>) ?: run {
            val nodesjson: JSONArray? = data.optJSONArray("nodes")
            val nodes = ArrayList<Vg3DEngineRoutingNode>()
            nodesjson?.let {
                for (i in 0 until it.length()) {
                    val nodeJson = it[i]
                    // Entries that are not JSON objects are skipped, so an array like [object, 5,
                    // object] yields two nodes.
                    if (nodeJson is JSONObject) {
                        nodes.add(Vg3DEngineRoutingNode(nodeJson))
                    }
                }
            }

            nodes
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (other !is Vg3DEngineSegment) return false

        if (mLength != other.mLength) return false
        if (mDuration != other.mDuration) return false
        if (mDestinationIndex != other.mDestinationIndex) return false
        // List equality compares nodes pairwise in order, so the same nodes in a different order
        // make two segments unequal.
        if (mNodes != other.mNodes) return false

        return true
    }

    override fun hashCode(): Int {
        var result = mDestinationIndex
        result = 31 * result + mLength.hashCode()
        result = 31 * result + mDuration.hashCode()
        result = 31 * result + mNodes.hashCode()
        return result
    }

    @Throws(JSONException::class)
    fun toJSON(): JSONObject {
        val data = JSONObject()
        data.put("length", this.mLength)
        data.put("duration", this.mDuration)

        val nodesjson = JSONArray()
        this.mNodes.forEach { nodesjson.put(it.toJSON()) }
        data.put("nodes", nodesjson)

        data.put("destinationIndex", this.mDestinationIndex)

        return data
    }
}
