package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * This is a separate copy of keywordBackIcon, so changing one does not change the other.
 */
internal val readinessBackIcon: @Composable () -> Unit = {
    ProChineseIcon(
        imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
        contentDescription = "返回",
        tint = profileText
    )
}

/**
 * Title and subtitle sit in one column as a single lazy item, 6 dp apart, so they always scroll
 * together.
 */
internal val readinessHeader: @Composable LazyItemScope.() -> Unit = {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    ProChineseText(
                        text = "无中文准备度",
                        color = profileText,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Black
                    )
                    ProChineseText(
                        text = "真实考试没有中文，看看你现在能不能独立通过。",
                        color = profileSecondary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
}

/**
 * The RowScope receiver restricts this label to row-content slots, such as a button.
 */
internal val readinessUnlockLabel: @Composable RowScope.() -> Unit = {
    ProChineseText(
                text = "开通后查看完整分析"
            )
}
