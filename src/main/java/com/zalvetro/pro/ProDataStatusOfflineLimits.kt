/*
 * Lazy-list item giving the offline limits in fixed Chinese: members may stay offline up to 7 days
 * within their expiry, and trials up to 72 hours.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ProDataStatusOfflineLimits() {
    ProChineseText(text = "联网验证后，会员离线最长 7 天且不超过会员到期；试用不超过 72 小时。重启手机或检测到时间异常时需要联网重新验证。到期不会删除记录。")
}
