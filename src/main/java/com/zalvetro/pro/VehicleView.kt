/*
 * Immutable record pairing a view id and two text fields with group names and a direction array.
 */
package com.zalvetro.pro

data class VehicleView(
    val id: String,
    val zh: String,
    val it: String,
    val groups: List<String>,
    val direction: FloatArray
)
