/*
 * Shows a lazy-list info card stating the app guarantees no exam pass, represents no government
 * body, and defers to official notices.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal object ProSupportNoGuaranteeCard {
    @Composable
    operator fun LazyItemScope.invoke() {
        ProSupportInfoCard(
            "重要说明",
            "App 提供学习辅助，不保证通过考试，也不代表任何政府机构。正式考试规则、报名和考试安排以意大利官方机构和驾校通知为准。",
        )
    }
}
