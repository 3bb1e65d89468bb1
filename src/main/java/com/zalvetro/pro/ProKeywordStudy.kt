package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Held in a top-level value, so every recomposition reuses the same lambda instance. "返回" is the
 * label accessibility services read for the arrow.
 */
internal val keywordBackIcon: @Composable () -> Unit = {
    ProChineseIcon(
        imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
        contentDescription = "返回",
        tint = profileText
    )
}

/**
 * The RowScope receiver means this can only fill a row-scoped slot, such as a button's content.
 */
internal val keywordRetryLabel: @Composable RowScope.() -> Unit = {
    ProChineseText(
                text = "词汇内容暂未加载，点此重试"
            )
}

/**
 * The LazyItemScope receiver restricts this to use as a lazy list item.
 */
internal val keywordEmptyMessage: @Composable LazyItemScope.() -> Unit = {
    ProChineseText(
                text = "当前驾照暂时没有可用关键词。",
                color = profileSecondary
            )
}

internal val keywordStartPracticeLabel: @Composable RowScope.() -> Unit = {
    ProChineseText(
                text = "开始专项练习",
                fontWeight = FontWeight.Black
            )
}

/**
 * Adds 20 dp of space below the last list item.
 */
internal val keywordBottomSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(20.dp))
}
