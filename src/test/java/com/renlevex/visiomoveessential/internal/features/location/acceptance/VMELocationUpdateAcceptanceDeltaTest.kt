/*
 * Checks VMELocationUpdateAcceptanceDelta.accept on one ground-floor location. It returns true for
 * the first call and false for an identical repeat. It returns true once the accuracy changes from
 * 5.0 to 8.0, and true again for the original after that, since only the last accepted location is
 * compared.
 */
package com.renlevex.visiomoveessential.internal.features.location.acceptance

import com.renlevex.visiomoveessential.models.VMELocation
import com.renlevex.visiomoveessential.models.VMEPosition
import com.renlevex.visiomoveessential.models.VMESceneContext
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The location acceptance rule that leaves no trace on the map: a repeat of the last location is refused. */
@RunWith(RobolectricTestRunner::class)
class VMELocationUpdateAcceptanceDeltaTest {
    private val here = VMELocation(VMEPosition(48.86022, 2.30054, 0.0, VMESceneContext("B1", "B1-0")), 0.0, 5.0)

    @Test
    fun aRepeatOfTheLastAcceptedLocationIsRefused() {
        val delta = VMELocationUpdateAcceptanceDelta()
        assertTrue(delta.accept(here))
        assertFalse(delta.accept(VMELocation(here.position, 0.0, 5.0)))
        assertTrue(delta.accept(VMELocation(here.position, 0.0, 8.0)))
        assertTrue(delta.accept(here))
    }
}
