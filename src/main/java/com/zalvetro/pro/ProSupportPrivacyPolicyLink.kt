/*
 * Shows a source card that opens the full online privacy policy, with its short web address as the
 * subtitle.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object ProSupportPrivacyPolicyLink {
    @Composable
    operator fun LazyItemScope.invoke() {
        ProSupportSourceCard(
            ProSupportSource(
                title = "查看完整线上隐私政策",
                subtitle = "study-app.example/privacy",
                url = "https://study-app.example/privacy",
            ),
        )
    }
}
