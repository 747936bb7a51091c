package com.renlevex.visiomoveessential.models

import androidx.annotation.Keep

/**
 * Represents a navigation instruction, made of a text and an icon.
 *
 * @property mText The user-visible text of this instruction.
 * @property mIconResource The id of the icon resource  of this instruction.
 */
@Keep
class VMEInstruction @JvmOverloads constructor(
    val mText: String,
    val mIconResource: Int,
)
