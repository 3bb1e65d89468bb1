/*
 * Defines one shared back-arrow icon in the ProfileText tint with the spoken description back;
 * AutoMirrored flips it in right-to-left layouts.
 */
package com.zalvetro.pro

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.runtime.Composable

@Suppress("TestFunctionName")
@JvmField val ComposableSingletonsProSmartMistakeReviewScreenKt1: @Composable () -> Unit = {
    ProChineseIcon(
        imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
        contentDescription = "返回",
        tint = ProfileText,
    )
}
