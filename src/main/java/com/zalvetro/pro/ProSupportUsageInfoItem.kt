/*
 * Shows a fixed usage-notice card in the lazy list, with the current track's label placed into its
 * description text.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ProSupportUsageInfoItem(private val track: ProTrack) {
    @Composable
    fun LazyItemScope.invoke() {
        ProSupportInfoCard(
            "信息使用说明",
            "题目和道路规则应以意大利官方最新资料为准。下面是当前 ${track.label} 题目和考试配置所依据的官方来源；链接会使用系统浏览器打开。"
        )
    }
}
