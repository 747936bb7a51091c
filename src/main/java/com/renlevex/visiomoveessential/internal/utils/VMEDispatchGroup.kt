package com.renlevex.visiomoveessential.internal.utils

/**
 * Runs the block set by notify once every enter() has been matched by a leave().
 */
internal class VMEDispatchGroup {
    private var runnable: (() -> Unit) ?= null
    private var count = 0

    private fun notifyGroup() {
        if(count <= 0) {
            runnable?.invoke()
        }
    }

    @Synchronized
    fun enter() {
        count += 1
    }

    @Synchronized
    fun leave() {
        count -= 1
        // Runs the block on every leave that brings the count to zero or below, not just the
        // first.
        notifyGroup()
    }

    /**
     * Sets the block to invoke whenever the group has no pending entries left,
     * and invokes it right away if none are pending now.
     */
    @Synchronized
    fun notify(r: () -> Unit) {
        runnable = r
        notifyGroup()
    }

}
