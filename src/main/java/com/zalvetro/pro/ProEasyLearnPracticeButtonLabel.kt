package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class ProEasyLearnPracticeButtonLabel(
    private val hasPractice: Boolean
) : @Composable (RowScope) -> Unit{

    @Composable
    override operator fun invoke(scope: RowScope) {
        // Text switches on hasPractice, matching the button's enabled state when both get the same
        // value.
        ProChineseText(if (hasPractice) "马上用相关真题验证" else "暂无本课题", fontSize = 15.sp, fontWeight = FontWeight.Black)
    }
}
