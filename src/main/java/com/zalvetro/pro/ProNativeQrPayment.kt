/*
 * Turns a JSON payment reply into a checked QR payment and draws its payload as a black-and-white
 * QR bitmap. parse reads the fields and keeps the result only when the id format, the
 * months-to-price table, the product id, the currency and the QR data all agree. Otherwise require
 * throws IllegalArgumentException, and a missing key throws JSONException.
 */
package com.zalvetro.pro

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import java.net.URI
import org.json.JSONObject

data class ProNativeQrPayment(
    val id: String,
    val owner: String,
    val product: String,
    val months: Int,
    val amount: Int,
    val data: String,
    val sandbox: Boolean,
) {
    companion object {
        /**
         * Ids must be pi_ followed by 4 to 255 ASCII letters or digits.
         */
        private val paymentPattern = Regex("^pi_[A-Za-z0-9]{4,255}$")
        /**
         * A month count that is not a key gives null here, so it can never match amount.
         */
        private val prices = mapOf(1 to 8_900, 3 to 21_900, 12 to 36_900)

        fun parse(json: JSONObject, owner: String): ProNativeQrPayment {
            val id = json.getString("paymentId")
            val months = json.getInt("months")
            val amount = json.getInt("amount")
            val data = json.getString("qrData")
            val product = json.getString("productId")
            // Only a JSON boolean true turns sandbox on; the string "true" or a missing key gives
            // false.
            val sandbox = json.opt("sandbox") == true
            // A malformed URI becomes null, so the sandbox check fails instead of throwing.
            val sandboxUri = runCatching { URI(data) }.getOrNull()
            // In sandbox mode only the Stripe test payment page is accepted instead of a WeChat Pay URL.
            val sandboxUrl = sandbox &&
                sandboxUri?.scheme == "https" &&
                sandboxUri.host == "payments.stripe.com" &&
                sandboxUri.path == "/payment_methods/test_payment" &&
                sandboxUri.userInfo == null &&
                sandboxUri.port == -1
            val valid = paymentPattern.matches(id) &&
                prices[months] == amount &&
                product == "zalvetro_pro_all_${months}m" &&
                json.getString("currency") == "cny" &&
                (data.startsWith("weixin://wxpay/bizpayurl?") || sandboxUrl) &&
                data.length <= 4_096
            require(valid) { "付款二维码校验失败，请重试。" }
            return ProNativeQrPayment(id, owner, product, months, amount, data, sandbox)
        }
    }

    fun bitmap(): Bitmap {
        val matrix = MultiFormatWriter().encode(
            data,
            BarcodeFormat.QR_CODE,
            1_036,
            1_036,
        )
        val pixels = IntArray(matrix.width * matrix.height)
        for (index in pixels.indices) {
            // Pixels are filled row by row: in a matrix 1036 wide, index 1037 maps to x=1, y=1.
            pixels[index] = if (matrix.get(index % matrix.width, index / matrix.width)) {
                0xff000000.toInt()
            } else {
                0xffffffff.toInt()
            }
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
