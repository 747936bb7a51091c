/*
 * Parses a navigation JSON string into a state and a list of instructions, and passes the layer
 * manager to every instruction it builds. Equality and hashing use id, state and instructions,
 * while isEquivalent compares instructions alone.
 */
package com.renlevex.visiomoveessential.internal.vg3dengine.models

import com.renlevex.visiomoveessential.internal.vg3dengine.managers.Vg3DEngineLayerManager

import java.util.ArrayList
import java.util.UUID

import org.json.JSONObject

internal class Vg3DEngineNavigation internal constructor(id: UUID, data: String, layerManager: Vg3DEngineLayerManager) {
    val id: UUID = id
    val data: String = data
    private val layerManager: Vg3DEngineLayerManager = layerManager
    var mState: Vg3DEngineNavigationState
    var mInstructions: ArrayList<Vg3DEngineNavigationInstruction>

    init {
        mInstructions = ArrayList()

        // Throws JSONException if the string is not a JSON object, so construction fails on
        // malformed input.
        val jsonObject = JSONObject(data)

        // When state is missing, a state built from an empty object is used instead, so mState is
        // never null.
        val state = jsonObject.optJSONObject("state")
        if (state != null) {
            this.mState = Vg3DEngineNavigationState(state)
        } else {
            this.mState = Vg3DEngineNavigationState(JSONObject())
        }

        val instructions = jsonObject.optJSONArray("instructions")

        if (instructions != null) {
            for (i in 0 until instructions.length()) {
                // Non-object entries are skipped, so indexes count only the object entries.
                val instruction = instructions[i] as? JSONObject
                if (instruction != null) {
                    mInstructions.add(Vg3DEngineNavigationInstruction(instruction, this.layerManager))
                }
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other as? Vg3DEngineNavigation === this) {
            return true
        } else if (other == null || other !is Vg3DEngineNavigation) {
            return false
        } else {
            if (this.id != other.id) {
                return false
            } else if (this.mState != other.mState) {
                return false
            } else if (this.mInstructions != other.mInstructions) {
                return false
            } else {
                return true
            }
        }
    }

    val distanceFromRoute: Double
        get() {
            return this.mState.mDistanceFromRoute
        }

    /**
     * Returns null at or past the end; for example, index 3 with three instructions gives null.
     */
    fun getInstruction(index: Int): Vg3DEngineNavigationInstruction? {
        if (index < this.mInstructions.size) {
            return this.mInstructions.get(index)
        } else {
            return null
        }
    }

    /**
     * Returns the live list, so changes made through it affect equals and hashCode.
     */
    val instructions: ArrayList<Vg3DEngineNavigationInstruction>
        get() {
            return this.mInstructions
        }

    val numInstructions: Int
        get() {
            return this.mInstructions.size
        }

    /**
     * Uses the same three fields as equals, so equal navigations hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + mInstructions.hashCode()
        result = 31 * result + mState.hashCode()
        return result
    }

    /**
     * Ignores id and state, so navigations with different ids but equal instruction lists count as
     * equivalent.
     */
    fun isEquivalent(other: Vg3DEngineNavigation): Boolean {
        return when {
            this === other -> true
            else -> this.mInstructions == other.mInstructions
        }
    }

}
