/*
 * Speaker icon loaded from ic_speaker, with a Chinese content description meaning "read Italian
 * aloud" for accessibility.
 */
package com.zalvetro.pro

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

internal object MainActivityLambda58 {
    @Composable
    operator fun invoke() {
        ProChineseIcon(
            painter = painterResource(id = R.drawable.ic_speaker),
            contentDescription = "朗读意大利语",
        )
    }
}
