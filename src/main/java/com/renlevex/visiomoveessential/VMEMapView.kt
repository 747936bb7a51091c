package com.renlevex.visiomoveessential

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.RelativeLayout

/**
 * View that shows the map.
 * It can be declared in an XML layout or created programmatically.
 */
open class VMEMapView constructor(context: Context, attrs: AttributeSet?) :
  RelativeLayout(context, attrs) {

    init {
        gravity = Gravity.CENTER
        // Set image for Map in IDE edit mode.
        if (isInEditMode) {
            background = context.getDrawable(R.drawable.vme_map_poi_holder)
        }
    }
}
