/*
 * Shows the privacy-policy opening card, saying the user may sign in through Pro or keep
 * practicing without signing in.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object ProSupportPrivacyIntro {
    @Composable
    operator fun LazyItemScope.invoke() {
        ProSupportInfoCard(
            "隐私政策",
            "你可以使用 Pro 提供的登录方式，也可以不登录继续练习。",
        )
    }
}
