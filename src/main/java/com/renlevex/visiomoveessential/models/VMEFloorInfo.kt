/*
 * Serializable record of one floor: its names, description, level index and the ids of floors
 * connected to it.
 */
package com.renlevex.visiomoveessential.models

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

/**
 * Keep stops code shrinking from removing or renaming this class and its members.
 */
@Keep
@Serializable
data class VMEFloorInfo(
    val id: String,
    val name: String,
    val shortName: String,
    val description: String,
    val levelIndex: Int,
    val connectedFloorsId: List<String>
)
