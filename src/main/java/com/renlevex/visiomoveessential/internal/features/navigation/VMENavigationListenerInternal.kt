package com.renlevex.visiomoveessential.internal.features.navigation

import com.renlevex.visiomoveessential.models.VMEInstruction

/**
 * Listener interface that handles internal management of navigation.
 */
interface VMENavigationListenerInternal {
  /**
   * Called when new instructions are generated from the route request.
   */
  fun onInstructionGenerated(instructions: List<VMEInstruction>)

  /**
   * Called when the index of the current instruction is updated.
   */
  fun onInstructionIndexUpdated(instructionIndex: Int, previousInstructionIndex: Int)

  /**
   * Called when navigation display should be closed.
   */
  fun onNavigationDestroyRequest()

  /**
   * Called when navigation display is ready to be shown.
   */
  fun onNavigationDisplayReady()
}
