/*
 * Turns a navigation route from the 3D engine into a list of localized instructions with icons and
 * hands it to the navigation controller. The object registers itself with the notification center
 * when built. Parameter and POI-data signals feed the localizer its venue layout and POI data. A
 * display request stores the route and navigation, rebuilds the list, passes a copy to the
 * controller and then asks it to display. A map request clears the navigation, the list and the
 * route.
 */
package com.renlevex.visiomoveessential.internal.features.navigation

import com.renlevex.visiomoveessential.internal.core.VMENotificationCenter
import com.renlevex.visiomoveessential.internal.core.signals.VMEMapRequestReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMENavigationDisplayRequestReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMENavigationDisplayRequestSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEParametersLoadedSignal
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedReceiver
import com.renlevex.visiomoveessential.internal.core.signals.VMEPoiDataLoadedSignal
import com.renlevex.visiomoveessential.internal.features.route.VMEInstructionLocalizer
import com.renlevex.visiomoveessential.internal.utils.VMENavigationUtils
import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEngineNavigation
import com.renlevex.visiomoveessential.models.VMEInstruction

/**
 * This class is responsible for generating and handling [VMEInstruction]s.
 */
internal class VMENavigationInstructionSource(
  notificationCenter: VMENotificationCenter,
  private val instructionLocalizer: VMEInstructionLocalizer,
  private val navigationController: VMENavigationController
) :
  VMEMapRequestReceiver, VMENavigationDisplayRequestReceiver,
  VMEParametersLoadedReceiver, VMEPoiDataLoadedReceiver {

  /**
   * List of generated instruction.
   */
  private val mInstructions: ArrayList<VMEInstruction> = ArrayList()

  /**
   * Navigation from the latest display request; null before one arrives and after a map request.
   */
  private var mVgNavigation: Vg3DEngineNavigation? = null

  init {
    notificationCenter.addObserver(this)
  }

  /**
   * Generate all the instruction available for this route.
   */
  @Synchronized
  private fun generateNavigationInstructions() {
    // While null, generation adds nothing and the list stays as it was.
    mVgNavigation?.let { vgNavigation ->
      val nbManeuver = vgNavigation.numInstructions
      // Maneuvers without an icon are skipped, so list positions can differ from maneuver indices:
      // with 5 maneuvers and no icon for index 2, the list holds 4 entries and entry 2 comes from
      // maneuver 3.
      for (index: Int in 0 until nbManeuver) {
        val instructionText: String =
          instructionLocalizer.generateInstruction(vgNavigation, index)
        val correctedManeuverType =
          VMENavigationUtils.correctManeuverType(vgNavigation, index)
        val drawableId = VMENavigationUtils.getIconResForManeuverType(correctedManeuverType)
        // No icon associated ? We dont adds the instruction
        if (drawableId != null) {
          mInstructions.add(
            VMEInstruction(
              instructionText,
              drawableId
            )
          )
        }
      }
    }
  }

  override fun receiveMapRequestSignal() {
    mVgNavigation = null
    mInstructions.clear()
    instructionLocalizer.setRouteRequest(null)
  }

  override fun receiveNavigationDisplayRequestSignal(signal: VMENavigationDisplayRequestSignal) {
    // Generation only appends, so without this clear the previous route's instructions would stay
    // ahead of the new ones.
    mInstructions.clear()
    mVgNavigation = signal.mVgNavigation
    instructionLocalizer.setRouteRequest(signal.mRouteRequest)
    generateNavigationInstructions()
    // The controller receives a copy, so the next map or display request leaves the list it was
    // given as it is.
    navigationController.onInstructionGenerated(ArrayList(mInstructions))
    // Runs after the instructions are delivered, so the controller already has the list when
    // display starts.
    navigationController.displayNavigation()
  }

  override fun receiveParametersLoadedSignal(signal: VMEParametersLoadedSignal) {
    instructionLocalizer.setVenueLayout(signal.mVenueLayout)
  }

  override fun receivePoiDataLoadedSignal(signal: VMEPoiDataLoadedSignal) {
    instructionLocalizer.setPoiData(signal.mPoiDao)
  }
}
