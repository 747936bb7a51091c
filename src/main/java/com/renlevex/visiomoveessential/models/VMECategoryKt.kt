/*
 * Builds a VMECategory from a JSON object, with icon and name read leniently.
 */
@file:JvmName("VMECategoryKt")

package com.renlevex.visiomoveessential.models

import org.json.JSONObject

/**
 * Missing keys give empty values. A baseIconUrl of "icons/" with icon "a.png" yields
 * "icons/a.png".
 */
fun buildCategory(id: String, category: JSONObject, baseIconUrl: String = ""): VMECategory =
    VMECategory(
        id = id,
        icon = if (baseIconUrl.isNotEmpty()) baseIconUrl + category.optString(VMECategory.ICON_KEY, "") else category.optString(
            VMECategory.ICON_KEY, "",
        ),
        name = category.optString(VMECategory.NAME_KEY, ""),
    )
