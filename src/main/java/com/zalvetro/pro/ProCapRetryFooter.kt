/*
 * Shows a small secondary note that this retry leaves the earlier answers and mistake records
 * unchanged, plus a text button that calls onClose.
 */
package com.zalvetro.pro

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
internal fun ProCapRetryFooter(onClose: () -> Unit) {
    ProChineseText(
        text = "这次巩固不覆盖刚才的作答与错题记录。",
        color = profileSecondary,
        fontSize = 12.sp,
    )
    TextButton(onClose) { ProChineseText(text = "返回二刷题") }
}
