/*
 * Back-arrow icon composable; the auto-mirrored vector flips in right-to-left layouts, and the
 * tint comes from the shared profileText color.
 */
package com.zalvetro.pro

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.runtime.Composable

internal object MainActivityLambda6 {
    @Composable
    operator fun invoke() {
        ProChineseIcon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = "返回",
            tint = profileText,
        )
    }
}
