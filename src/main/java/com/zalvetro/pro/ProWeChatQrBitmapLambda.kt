package com.zalvetro.pro

import android.graphics.Bitmap

/** Renders the payment's QR bitmap. */
internal class ProWeChatQrBitmapLambda(private val payment: ProNativeQrPayment) {suspend operator fun invoke(): Bitmap = payment.bitmap()}
