package com.renlevex.visiomoveessential.internal.vg3dengine.interfaces

/**
 * equals is not overridden, so same-class instances share a hash yet stay distinct.
 */
internal open class Vg3DEnginePostDrawCallback {

    /**
     * Function called on postDraw.
     */
    open fun postDraw() {
    }

    /**
     * Override of hashcode.
     */
    override fun hashCode(): Int {
        return this.javaClass.hashCode() // instances of the same class share a hash code
    }
}
