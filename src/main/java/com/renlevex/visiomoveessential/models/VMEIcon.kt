package com.renlevex.visiomoveessential.models

import androidx.annotation.DrawableRes

/**
 * Class that defines an Icon by providing its drawable resource & theme option
 */
data class VMEIcon(
    /**
     * res in drawable
     */
    @DrawableRes val resId: Int,
    /**
     * Use Theme option
     */
    val useTheme: Boolean = false
)
