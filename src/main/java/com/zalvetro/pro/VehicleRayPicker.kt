/*
 * Finds the mesh that a ray hits first. Each mesh is checked against its axis-aligned bounds, and
 * only meshes whose box the ray enters no later than the best hit so far are tested triangle by
 * triangle against the shared vertex buffer. The mesh with the smallest nonnegative hit distance
 * wins.
 */
package com.zalvetro.pro

import java.nio.FloatBuffer
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

object VehicleRayPicker {
    /**
     * Returns null for non-3-element or non-finite input, or when nothing is hit; a non-null
     * isolatedInstance limits picking to meshes with that instance.
     */
    fun pick(meshes: List<VehicleMesh>, vertices: FloatBuffer, origin: FloatArray, ray: FloatArray, isolatedInstance: String? = null): VehicleMesh? {
        if (origin.size != 3 || ray.size != 3 || origin.any { !it.isFinite() } || ray.any { !it.isFinite() }) return null
        var bestT = Float.POSITIVE_INFINITY
        var picked: VehicleMesh? = null
        for (mesh in meshes) {
            if (isolatedInstance != null && mesh.instance != isolatedInstance) continue
            // Slab test against the mesh's bounding box
            var near = 0f
            var far = Float.POSITIVE_INFINITY
            for (a in 0..2) {
                // A ray parallel to this axis can hit only if the origin lies between the box
                // faces; setting far to -1 forces rejection because near is never negative.
                if (abs(ray[a]) < 1e-7f) {
                    if (origin[a] < mesh.low[a] || origin[a] > mesh.high[a]) { far = -1f }
                } else {
                    val t1 = (mesh.low[a] - origin[a]) / ray[a]
                    val t2 = (mesh.high[a] - origin[a]) / ray[a]
                    // Example: origin 0, ray 2, low 1, high 3 gives t1 0.5 and t2 1.5. Since near
                    // starts at 0, hits behind the origin are excluded.
                    near = max(near, min(t1, t2)); far = min(far, max(t1, t2))
                }
            }
            if (near > far || near > bestT) continue
            // Ray-triangle intersection (Möller–Trumbore); 8 floats per vertex
            for (i in mesh.offset until mesh.offset + mesh.count step 3) {
                val i0 = i * 8
                val p0x = vertices[i0]; val p0y = vertices[i0 + 1]; val p0z = vertices[i0 + 2]
                val p1x = vertices[i0 + 8]; val p1y = vertices[i0 + 9]; val p1z = vertices[i0 + 10]
                val p2x = vertices[i0 + 16]; val p2y = vertices[i0 + 17]; val p2z = vertices[i0 + 18]
                val e1x = p1x - p0x; val e1y = p1y - p0y; val e1z = p1z - p0z
                val e2x = p2x - p0x; val e2y = p2y - p0y; val e2z = p2z - p0z
                val px = ray[1] * e2z - ray[2] * e2y
                val py = ray[2] * e2x - ray[0] * e2z
                val pz = ray[0] * e2y - ray[1] * e2x
                val det = e1x * px + e1y * py + e1z * pz
                // A near-zero det means the ray is parallel to the triangle's plane.
                if (abs(det) < 1e-8f) continue
                val tx = origin[0] - p0x; val ty = origin[1] - p0y; val tz = origin[2] - p0z
                val u = (tx * px + ty * py + tz * pz) / det
                if (u < 0f || u > 1f) continue
                val qx = ty * e1z - tz * e1y
                val qy = tz * e1x - tx * e1z
                val qz = tx * e1y - ty * e1x
                val v = (ray[0] * qx + ray[1] * qy + ray[2] * qz) / det
                if (v < 0f || u + v > 1f) continue
                val t = (e2x * qx + e2y * qy + e2z * qz) / det
                // On an equal t, the strict comparison keeps the mesh found earlier.
                if (t >= 0f && t < bestT) { bestT = t; picked = mesh }
            }
        }
        return picked
    }
}
