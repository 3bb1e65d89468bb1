/*
 * Pairs a MIME type with image data stored as a string.
 */
package com.zalvetro.pro

data class ProTeacherImage(
    val mimeType: String,
    val dataBase64: String,
)
