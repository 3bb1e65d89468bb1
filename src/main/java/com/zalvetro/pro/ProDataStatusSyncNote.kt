/*
 * Lazy-list item explaining in fixed Chinese which records sync per account and which can still
 * only be exported from this device.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ProDataStatusSyncNote() {
    ProChineseText(text = "作答、错题、收藏、课程及可迁移的模拟历史按账号同步。旧记录迁移保留原始备份，不计入今天的新作答。历史每日汇总与实操备忘仍可从本机导出。")
}
