/*
 * Provides a parameterless composable slot that shows a fixed notice about previewing Pro content.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal val easyMemberPreviewNotice: @Composable () -> Unit =
    @Composable {
        ProChineseText(
            text = "先浏览专题和课程预览，完整正文与关联练题在 Pro 会员中。",
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 14.sp,
        )
    }
