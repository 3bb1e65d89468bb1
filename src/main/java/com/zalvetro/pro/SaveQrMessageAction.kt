package com.zalvetro.pro

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SaveQrMessageAction(
    private val context: Context,
    private val bitmapState: State<Bitmap?>,
    private val savedMessage: MutableState<String>
) {
    suspend operator fun invoke() {
        // Saves the QR image off the main thread and reports success or failure to the sheet.
        val result = runCatching {
            withContext(Dispatchers.IO) {
                // A null bitmap makes !! throw here, inside runCatching, so it is shown as the
                // failure message and does not crash.
                saveProQr(context, bitmapState.value!!)
            }
            "二维码已保存，请打开微信扫一扫。"
        }
        // The success text is used only if saveProQr returned normally. Any exception gives the
        // failure text.
        savedMessage.value = result.getOrElse { "保存失败，请重试或使用另一台手机扫码。" }
    }
}
