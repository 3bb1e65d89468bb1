/*
 * Holds one mesh entry: its names, offset, count, color, optional texture, roughness, metallic
 * value, and low and high arrays.
 */
package com.zalvetro.pro

data class VehicleMesh(
	val component: String,
	val instance: String,
	val group: String,
	val offset: Int,
	val count: Int,
	val color: FloatArray,
	val texture: String?,
	val rough: Float,
	val metallic: Float,
	val low: FloatArray,
	val high: FloatArray
)
