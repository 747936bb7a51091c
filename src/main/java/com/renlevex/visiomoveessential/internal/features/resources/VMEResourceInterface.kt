/*
 * Declares image and icon resource access. Drawables come from Android resources, assets or a map
 * bundle, and a bitmap lookup by type, name, size and scale hands its result to a completion
 * handler. Callers can also clear cached images and register icons by name.
 */
package com.renlevex.visiomoveessential.internal.features.resources

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.renlevex.visiomoveessential.models.VMEIcon

internal interface VMEResourceInterface {
    //
    // Public methods
    //
    fun clearCachedImages()

    fun getDrawableFromAndroidResource(name: String): Drawable?

    fun getDrawableFromAssets(path: String): Drawable?

    fun getDrawableFromMapBundle(name: String): Drawable?

    fun getImage(
        type: Int,
        name: String,
        width: Int,
        height: Int,
        scale: Int,
        completionHandler: (Bitmap) -> Unit
    )

    fun setIcons(icons: Map<String, VMEIcon>?)
}
