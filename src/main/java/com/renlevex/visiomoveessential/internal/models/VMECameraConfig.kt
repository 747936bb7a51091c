package com.renlevex.visiomoveessential.internal.models

/** A camera config to set/get settings.  */
internal class VMECameraConfig(
    /** Camera viewpoint. @return the camera viewpoint
     */
    val cameraViewpoint: VMECameraViewpoint
)
