/*
 * Picks the status text for the track's question bank from three cases: loaded, still loading, or
 * unreadable.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ProDataStatusLabel(
    bankInfo: ProQuestionBankInfo?,
    track: ProTrack,
    explanationCount: Int,
    selectedLoad: Result<ProQuestionBankInfo>?
) {
    // A non-null bankInfo takes priority; otherwise a null selectedLoad means loading, and any
    // non-null selectedLoad shows the retry message.
    ProChineseText(
        text = if (bankInfo != null) {
            "${track.label} · 已内置 ${bankInfo.count} 道题，其中 $explanationCount 道有解析"
        } else if (selectedLoad == null) {
            "正在读取${track.label}题库…"
        } else {
            "暂时无法读取${track.label}题库，请返回后重试。"
        }
    )
}
