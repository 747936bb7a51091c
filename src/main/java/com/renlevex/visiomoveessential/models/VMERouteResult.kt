/*
 * Holds a computed route's destinations, duration, length and segments.
 */
package com.renlevex.visiomoveessential.models

data class VMERouteResult(
        var destinations: ArrayList<Any>,
        var duration: Double,
        var length: Double,
        var segments: ArrayList<VMESegment>
)
