package com.renlevex.visiomoveessential.internal.core.signals

import com.renlevex.visiomoveessential.internal.features.camera.VMEManipulator

/**
 * The map's manipulator is ready.
 *
 * @property mManipulator the [VMEManipulator] of the map.
 */
internal class VMEManipulatorReadySignal(var mManipulator: VMEManipulator) : VMESignal()
