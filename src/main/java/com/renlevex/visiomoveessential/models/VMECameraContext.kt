package com.renlevex.visiomoveessential.models

/**
 * Contains information of the map camera.
 *
 * @property target         Location designated by the VMECameraContext.
 * @property altitude       Altitude camera in meter.
 * @property radius         Distance between map center and camera in meter.
 * @property pitch          Tilt in degree of the camera in the range [0, 90].
 * @property bearing        Heading in degree of the camera in range [0, 360] (North=0, East=90, South=180, West=270).
 */
data class VMECameraContext(
    val target: VMELatLng,
    val altitude: Double,
    val radius: Double,
    val pitch: Double,
    val bearing: Double
) {
    /**
     * Prints the simple class name and every field, e.g. VMECameraContext {target=..., alt=10.0,
     * radius=50.0, pitch=45.0, bearing=90.0}.
     */
    override fun toString(): String = "${VMECameraContext::class.java.simpleName} {target=$target, alt=$altitude, radius=$radius, pitch=$pitch, bearing=$bearing}"
}
