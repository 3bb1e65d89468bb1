/*
 * Loads a vehicle model from two assets sharing an id: JSON metadata and a binary vertex buffer.
 * The metadata is checked first, then the binary's length and SHA-256 against it, then each mesh
 * entry is parsed and range-checked. Any failed check throws, so a returned VehicleData holds a
 * verified buffer and in-range meshes.
 */
package com.zalvetro.pro

import android.content.Context
import org.json.JSONObject
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.MessageDigest

data class VehicleData(
    val bytes: ByteBuffer,
    val meshes: List<VehicleMesh>,
    val center: FloatArray,
    val span: Float,
) {
    companion object {
        fun load(context: Context, id: String): VehicleData {
            val metadata = JSONObject(
                context.assets.open("vehicle-explorer/$id.json").bufferedReader().use { it.readText() },
            )
            // Only schema version 2 with a 32-byte vertex stride is accepted; a failed require
            // throws IllegalArgumentException.
            require(metadata.getInt("schemaVersion") == 2 && metadata.getInt("stride") == 32)
            val rawBytes = context.assets.open("vehicle-explorer/$id.bin").use { it.readBytes() }
            // A length mismatch fails before the cost of hashing.
            require(rawBytes.size == metadata.getInt("byteLength"))
            // The binary asset must match the hex SHA-256 recorded in the metadata.
            val checksum = MessageDigest.getInstance("SHA-256").digest(rawBytes).joinToString("") { "%02x".format(it) }
            require(checksum == metadata.getString("sha256"))
            val parsedMeshes = metadata.getJSONArray("meshes")
            val meshes = List(parsedMeshes.length()) { index ->
                val item = parsedMeshes.getJSONObject(index)
                // A JSON null texture is mapped to a Kotlin null.
                VehicleMesh(
                    item.getString("component"), item.getString("instance"), item.getString("viewGroup"),
                    item.getInt("offset"), item.getInt("count"),
                    item.getJSONArray("color").floats(), if (item.isNull("texture")) null else item.getString("texture"),
                    item.getDouble("roughness").toFloat(), item.getDouble("metallic").toFloat(),
                    item.getJSONArray("min").floats(), item.getJSONArray("max").floats(),
                )
            }
            // Each vertex takes 32 bytes; every mesh range must lie within the buffer.
            meshes.forEach { require(it.offset >= 0 && it.count > 0 && (it.offset.toLong() + it.count) * 32 <= rawBytes.size) }
            val buffer = ByteBuffer.allocateDirect(rawBytes.size).order(ByteOrder.LITTLE_ENDIAN).put(rawBytes)
            // put left the position at the end; rewinding lets consumers read from byte 0.
            buffer.position(0)
            return VehicleData(buffer, meshes, metadata.getJSONArray("center").floats(), metadata.getDouble("span").toFloat())
        }
    }
}
