/*
 * Turns the prepared image's Base64 payload into a Compose ImageBitmap for preview.
 */
package com.zalvetro.pro

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

// PRO 教师图片解码器：把 Base64 图片转成 Compose ImageBitmap。
internal class ProTeacherImageDecoder(
    private val prepared: ProTeacherImage
) {

    // 解码图片：位图解码失败时返回 null。
    fun decode(): ImageBitmap? {
        // Malformed Base64 makes this throw IllegalArgumentException instead of returning null;
        // only bytes that are not a decodable image give null.
        val bytes = Base64.decode(prepared.dataBase64, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
    }
}
