/*
 * Base for navigation instruction decorators; every hook is an empty default that subclasses
 * override as needed.
 */
package com.renlevex.visiomoveessential.internal.features.navigation.instruction

/**
 * Internal class used that defines the instruction.
 */
internal open class VMEInstructionDecorator {

    open fun update(index: Int) {
    }

    open fun dispose(callback: Runnable?) {
    }

    open fun setVisible(visible: Boolean) {
    }

    open fun dispose() {
    }

    /**
     * This default never invokes callback, so an override must call it to signal completion.
     */
    open fun updateColors(index: Int, colors: HashMap<String, Int>, callback: () -> Unit) {
    }

}
