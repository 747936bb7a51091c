/*
 * Orders categories ahead of POIs and sorts each kind by name, ignoring case, which gives the
 * order the filter walks when it numbers its results.
 */
package com.renlevex.visiomoveessential.internal.views.adapter

import com.renlevex.visiomoveessential.models.VMECategory
import com.renlevex.visiomoveessential.models.VMEPoi

/**
 * Name comparator.
 * Comparator used to order POIs in alphabetic order and Categories first, then POIs.
 */
internal class VMEPoisAndCategoriesNameComparator : Comparator<Any> {
    override fun compare(o1: Any?, o2: Any?): Int {
        // Stays 0 when either side is null or of another type, so such items count as equal.
        var comp = 0
        when (o1) {
            is VMECategory -> {
                // The kind decides before the name, so category "Zoo" against POI "Atm" gives -1.
                when (o2) {
                    is VMEPoi -> comp = -1
                    is VMECategory -> comp = o1.name.compareTo(o2.name, true)
                }
            }
            is VMEPoi -> {
                when (o2) {
                    is VMECategory -> comp = 1
                    is VMEPoi -> comp = o1.name.compareTo(o2.name, true)
                }
            }
        }
        return comp
    }
}
