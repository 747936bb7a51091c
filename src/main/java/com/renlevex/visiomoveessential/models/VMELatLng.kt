package com.renlevex.visiomoveessential.models

/**
 * A geographic location.
 *
 * @property latitude   Latitude in degrees.
 * @property longitude  Longitude in degrees.
 */
data class VMELatLng(val latitude: Double, val longitude: Double)
