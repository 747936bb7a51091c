package com.renlevex.visiomoveessential.internal.models

/** A camera config to set/get settings.  */
class VMECameraConfig(
    /** Camera viewpoint. @return the camera viewpoint
     */
    val cameraViewpoint: VMECameraViewpoint
)
