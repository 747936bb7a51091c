package com.renlevex.visiomoveessential.internal.views

import android.graphics.Bitmap

/**
 * Receives an image made by the resource manager.
 */
internal typealias VMEResourceCallback = (Bitmap) -> Unit
