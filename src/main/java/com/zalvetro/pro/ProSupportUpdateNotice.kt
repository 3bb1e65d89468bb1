/*
 * Shows an info card warning that official rules and question banks may change, and sending the
 * user back to the official pages above.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object ProSupportUpdateNotice {
    @Composable
    operator fun LazyItemScope.invoke() {
        ProSupportInfoCard(
            "更新提醒",
            "官方规则、考试次数、时限和题库可能更新。App 内题库不代表政府认证；准备报名或参加考试前，请再次查看上面的官方页面。",
        )
    }
}
