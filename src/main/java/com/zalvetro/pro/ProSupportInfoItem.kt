/*
 * Shows the app's info card, with the current track's label placed into its description text.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProSupportInfoItem(private val track: ProTrack) {
    @Composable
    fun LazyItemScope.invoke() {
        ProSupportInfoCard(
            "考Patente Pro",
            "意大利 ${track.label} 理论考试中文学习助手。\n\n版本 1.3.1 (10)"
        )
    }
}
