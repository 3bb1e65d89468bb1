/*
 * Immutable record holding a scene's id, text fields, track names, direction array, parts and
 * views.
 */
package com.zalvetro.pro

data class VehicleScene(
    val id: String,
    val zh: String,
    val it: String,
    val tracks: List<String>,
    val direction: FloatArray,
    val parts: List<VehiclePart>,
    val views: List<VehicleView>
)
