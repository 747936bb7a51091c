/*
 * Loads a POI's image, encodes it as Base64 and sends it to the engine point, together with a
 * normalized size and the POI's color.
 */
package com.renlevex.visiomoveessential.internal.features.poi

import com.renlevex.visiomoveessential.internal.vg3dengine.models.Vg3DEnginePoint
import com.renlevex.visiomoveessential.models.VMEPoi
import kotlin.jvm.internal.Ref
import org.json.JSONObject

internal suspend fun VMEPoiDataSource.updatePoiImage(
    lImageURL: String,
    lVgEnginePoint: Vg3DEnginePoint,
    lImageColorList: Ref.ObjectRef<Map<String, Any>>,
    poi: VMEPoi
) {
    val bitmap = resourceManager.getImage(lImageURL)

    val base64Image = resourceManager.getBase64ImageFromBitmap(bitmap, "")
    val width = bitmap.width
    val height = bitmap.height
    var imgWidth = 1.0
    var imgHeight = 1.0
    // The shorter side becomes 1.0. For example, 200x100 gives width 2.0 and height 1.0, and
    // 100x200 gives 1.0 and 2.0. Equal sides take the else branch and give 1.0 and 1.0.
    if (width > height) {
        imgWidth = bitmap.width.toDouble() / bitmap.height.toDouble()
    } else {
        imgHeight = bitmap.height.toDouble() / bitmap.width.toDouble()
    }

    val obj = JSONObject()
        .put("url", base64Image)
        .put("width", imgWidth)
        .put("height", imgHeight)
    // With org.json, a null color, meaning there is no entry for this POI ID, removes the key
    // instead of storing null.
    obj.put("color", lImageColorList.element[poi.id])
    vgPointManager.createOrUpdatePointImage(lVgEnginePoint.id, obj)
}
