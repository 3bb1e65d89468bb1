/*
 * Camera target, eye position, distances and clip planes produced by VehicleCameraPolicy.fit.
 */
package com.zalvetro.pro

data class VehicleCameraPose(
    val target: FloatArray,
    val eye: FloatArray,
    val distance: Float,
    val baseDistance: Float,
    val near: Float,
    val far: Float,
)
