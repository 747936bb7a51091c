package com.renlevex.visiomoveessential.enums

import java.io.Serializable

/**
 * An enum of camera move reason.
 */
enum class VMECameraMoveReason : Serializable {

    /**
     * The camera changed because of an application programmatic animation.
     */
    ANIMATION,

    /**
     * The camera changed because of a developer animation.
     */
    DEVELOPER_ANIMATION,

    /**
     * The camera changed because of a gesture.
     */
    GESTURE

}
