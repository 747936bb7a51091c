package com.renlevex.visiomoveessential.internal.features.navigation

import com.renlevex.visiomoveessential.listeners.VMENavigationListener
import com.renlevex.visiomoveessential.models.VMEInstruction

/**
 * Forwards internal navigation events to the registered navigation listeners.
 * Mediator design pattern.
 */
internal class VMENavigationListenerMediator(navigationController: VMENavigationController) :
  VMENavigationListenerInternal {

  /**
   * Listeners are called in the order they were added; one added twice is called twice.
   */
  private val navigationListeners = mutableListOf<VMENavigationListener>()

  init {
    // Registering at construction lets controller events reach the listeners.
    navigationController.addNavigationListener(this)
  }

  fun addNavigationListener(listener: VMENavigationListener) {
    navigationListeners.add(listener)
  }

  fun removeNavigationListener(listener: VMENavigationListener) {
    navigationListeners.remove(listener)
  }

  /**
   * Called when new instructions are generated from the route request.
   */
  override fun onInstructionGenerated(instructions: List<VMEInstruction>) {
    // Listeners must not add or remove listeners from inside a callback, since changing the list
    // during this loop throws ConcurrentModificationException.
    for (navigationListener in navigationListeners) {
      navigationListener.instructionsGenerated(instructions)
    }
  }

  /**
   * Called when the index of the current instruction is updated.
   */
  override fun onInstructionIndexUpdated(instructionIndex: Int, previousInstructionIndex: Int) {
    for (navigationListener in navigationListeners) {
      navigationListener.instructionIndexUpdated(instructionIndex)
    }
  }

  /**
   * Called when navigation display should be closed.
   */
  override fun onNavigationDestroyRequest() {
  }

  /**
   * Called when navigation display is ready to be shown.
   */
  override fun onNavigationDisplayReady() {

  }
}
