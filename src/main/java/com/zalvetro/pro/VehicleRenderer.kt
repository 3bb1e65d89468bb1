/*
 * Stand-in for the 3D vehicle renderer, which is not rebuilt here: it keeps the camera (orbit, zoom,
 * home, preset views), the selection and the isolation that VehicleSurface commands, clears the
 * view to the canvas colour, and picks the part under a tap with VehicleRayPicker over the scene's
 * mesh. It draws no model.
 */
package com.zalvetro.pro

import android.opengl.GLES20
import android.opengl.GLSurfaceView
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

/**
 * Camera fields are changed only by zoom, orbit, home and setView, and pick reads them to rebuild
 * the eye position; select, clearSelection and setIsolated decide what pick may hit.
 */
class VehicleRenderer(
    private val view: GLSurfaceView,
    private val data: VehicleData,
    private val scene: VehicleScene,
    initialView: VehicleView?,
    private val onPart: (String) -> Unit,
) : GLSurfaceView.Renderer {
    private var yaw = 0f
    /**
     * 0.4 radians is the home pitch, the same value home() restores.
     */
    private var pitch = 0.4f
    private var zoom = VehicleCameraPolicy.HOME_ZOOM
    /**
     * Width and height start at 1 and are kept at least 1, because pick divides by both.
     */
    private var width = 1
    private var height = 1
    private var selected: String? = null
    private var isolated = false

    init {
        initialView?.let(::setView)
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        GLES20.glClearColor(0.94f, 0.96f, 0.99f, 1f)
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        this.width = width.coerceAtLeast(1)
        this.height = height.coerceAtLeast(1)
        GLES20.glViewport(0, 0, width, height)
    }

    override fun onDrawFrame(gl: GL10?) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
    }

    fun zoom(factor: Float) { zoom = VehicleCameraPolicy.zoom(zoom * factor) }

    fun orbit(dx: Float, dy: Float) {
        // Drag deltas turn at 0.01 radians per unit: dx of 100 lowers yaw by 1 radian before
        // VehicleCameraPolicy limits it.
        yaw = VehicleCameraPolicy.yaw(yaw - dx * 0.01f)
        pitch = VehicleCameraPolicy.pitch(pitch + dy * 0.01f)
    }

    fun home() {
        yaw = 0f
        pitch = 0.4f
        zoom = VehicleCameraPolicy.HOME_ZOOM
    }

    /** Looks along the view's glTF direction. */
    fun setView(view: VehicleView) {
        // Missing components default to x 0, y 0, z 1, so an empty direction gives yaw atan2(0, 1)
        // = 0 and pitch 0.
        val (x, y, z) = view.direction.let { Triple(it.getOrElse(0) { 0f }, it.getOrElse(1) { 0f }, it.getOrElse(2) { 1f }) }
        yaw = VehicleCameraPolicy.yaw(kotlin.math.atan2(x, z))
        pitch = VehicleCameraPolicy.pitch(kotlin.math.atan2(y, sqrt(x * x + z * z)))
    }

    fun select(id: String) { selected = id }

    fun setIsolated(value: Boolean) { isolated = value }

    fun clearSelection() { selected = null }

    /** The part under the tap at (x, y), handed to onPart. */
    fun pick(x: Float, y: Float) {
        // The eye sits on a sphere around data.center at span × 1.6 × zoom; at yaw 0 and pitch 0
        // it is straight along +z from the centre.
        val distance = data.span * 1.6f * zoom
        val eye = FloatArray(3) { data.center.getOrElse(it) { 0f } }
        eye[0] += distance * cos(pitch) * sin(yaw)
        eye[1] += distance * sin(pitch)
        eye[2] += distance * cos(pitch) * cos(yaw)
        val forward = normalize(FloatArray(3) { data.center.getOrElse(it) { 0f } - eye[it] })
        // Right is horizontal, perpendicular to forward in the xz-plane; up is the cross product
        // right × forward.
        val right = normalize(floatArrayOf(-forward[2], 0f, forward[0]))
        val up = floatArrayOf(
            right[1] * forward[2] - right[2] * forward[1],
            right[2] * forward[0] - right[0] * forward[2],
            right[0] * forward[1] - right[1] * forward[0],
        )
        // tan(22.5°) is the half-height of a 45° vertical field of view.
        val half = tan(Math.toRadians(22.5).toFloat())
        // The tap maps to −1..1 across the screen, with x scaled by width/height; a tap at the
        // exact centre gives nx = ny = 0 and a ray straight along forward.
        val nx = (2f * x / width - 1f) * half * width / height
        val ny = (1f - 2f * y / height) * half
        val ray = normalize(FloatArray(3) { forward[it] + right[it] * nx + up[it] * ny })
        // While isolated, picking is limited to the instance of the first mesh belonging to the
        // selected part.
        val isolatedInstance = if (isolated) data.meshes.firstOrNull { it.component == selected }?.instance else null
        val mesh = VehicleRayPicker.pick(data.meshes, data.bytes.asFloatBuffer(), eye, ray, isolatedInstance) ?: return
        // A hit mesh whose component is not a scene part is ignored, leaving the selection as it
        // was and onPart uncalled.
        if (scene.parts.any { it.id == mesh.component }) {
            selected = mesh.component
            onPart(mesh.component)
        }
    }

    private fun normalize(v: FloatArray): FloatArray {
        // A zero-length vector is divided by 1, so it stays zero instead of turning into NaN.
        val length = sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]).takeIf { it > 0f } ?: 1f
        return FloatArray(3) { v[it] / length }
    }
}
