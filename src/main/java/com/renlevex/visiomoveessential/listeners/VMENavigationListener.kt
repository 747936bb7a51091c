/*
 * Receives the generated instruction list and changes of an instruction index.
 */
package com.renlevex.visiomoveessential.listeners

import com.renlevex.visiomoveessential.models.VMEInstruction

interface VMENavigationListener {
    fun instructionsGenerated(instructions: List<VMEInstruction>)
    fun instructionIndexUpdated(index: Int)
}
