/*
 * Clamps orbit-camera yaw, pitch and zoom and computes a pose that frames an axis-aligned bounding
 * box. fit runs its inputs through the same clamp functions and builds a view basis from yaw and
 * pitch. It then finds the smallest distance at which every box corner fits the field of view,
 * adds margins and zoom, and derives eye, near and far.
 */
package com.zalvetro.pro

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

object VehicleCameraPolicy {
    const val HOME_ZOOM = 1.1f; const val MAXIMUM_ZOOM = 1.65f
    const val MINIMUM_PITCH = 0.05f; const val MAXIMUM_PITCH = 1.16f

    /**
     * Non-finite input such as NaN falls back to HOME_ZOOM; otherwise 2f becomes 1.65f and 0.5f
     * becomes 1f.
     */
    fun zoom(value: Float) = if (value.isFinite()) value.coerceIn(1f, MAXIMUM_ZOOM) else HOME_ZOOM

    fun pitch(value: Float) = if (value.isFinite()) value.coerceIn(MINIMUM_PITCH, MAXIMUM_PITCH) else 0.4f

    /**
     * Wraps any angle into [-π, π]; for example 7.0 rad becomes about 0.717.
     */
    fun yaw(value: Float) = if (value.isFinite()) Math.IEEEremainder(value.toDouble(), 2.0 * Math.PI).toFloat() else 0f

    fun fit(
        low: FloatArray,
        high: FloatArray,
        yaw: Float,
        pitch: Float,
        zoom: Float,
        aspect: Float,
    ): VehicleCameraPose {
        val clampedYaw = yaw(yaw)
        val clampedPitch = pitch(pitch)
        val clampedZoom = zoom(zoom)
        // Keeps the horizontal scale below away from zero, negative or extreme aspect ratios.
        val screen = if (aspect.isFinite()) aspect.coerceIn(0.12f, 8f) else 1f
        val center = FloatArray(3) { axis -> (low[axis] + high[axis]) / 2f }
        // At yaw 0 and pitch 0 view is (0,0,1), so the eye sits on the +z side of the center.
        val view = floatArrayOf(sin(clampedYaw) * cos(clampedPitch), sin(clampedPitch), cos(clampedYaw) * cos(clampedPitch))
        val right = floatArrayOf(cos(clampedYaw), 0f, -sin(clampedYaw))
        val up = floatArrayOf(-sin(clampedYaw) * sin(clampedPitch), cos(clampedPitch), -cos(clampedYaw) * sin(clampedPitch))
        // Half of a 42 degree vertical field of view.
        val horizontal = tan(Math.toRadians(21.0)).toFloat() * screen
        val vertical = tan(Math.toRadians(21.0)).toFloat()
        fun dot(point: FloatArray, axis: FloatArray) = point[0] * axis[0] + point[1] * axis[1] + point[2] * axis[2]
        // Distance needed so that every corner of the bounding box stays inside the view frustum.
        var required = 0f
        listOf(low[0], high[0]).forEach { x ->
            listOf(low[1], high[1]).forEach { y ->
                listOf(low[2], high[2]).forEach { z ->
                    val d = floatArrayOf(x - center[0], y - center[1], z - center[2])
                    // Lateral offset divided by the half-angle tangent is the depth from the eye
                    // that the corner needs in order to fit; the tighter screen axis wins.
                    val horizontalNeed = maxOf(abs(dot(d, right)) / horizontal, abs(dot(d, up)) / vertical)
                    // Corners facing the camera are closer to the eye, so their offset along view
                    // is added to the needed distance.
                    required = max(required, horizontalNeed + dot(d, view))
                }
            }
        }
        // Bounding-sphere radius from the half-extents; a 2×2×2 box gives √3 ≈ 1.732.
        val radius = sqrt((0 until 3).sumOf { axis -> ((high[axis] - low[axis]) / 2.0).pow(2.0) }).toFloat()
        // Adds a 10% margin and never goes below 1.06 radii or 0.05.
        val baseDistance = max(0.05f, max(required * 1.1f, radius * 1.06f))
        val distance = baseDistance * clampedZoom
        val eye = FloatArray(3) { axis -> center[axis] + view[axis] * distance }
        val near = max(0.0005f, radius * 0.001f)
        // Far plane reaches three radii past the eye distance, with a floor of 1.
        return VehicleCameraPose(center, eye, distance, baseDistance, near, max(1f, distance + 3f * radius))
    }
}
