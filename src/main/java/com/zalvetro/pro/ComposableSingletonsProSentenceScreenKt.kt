/*
 * Holds the fixed composable blocks of a sentence-training screen as internal lambda values on one
 * object, so each block is created once and shared by every place that uses it. The receiver type
 * decides where a block can go: LazyItemScope blocks go inside lazy list items, RowScope blocks go
 * into row slots such as button content, and plain blocks fill icon or header slots. No block
 * takes parameters or reads state, so what each one shows depends only on the shared text, icon
 * and colour helpers it calls.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.HelpOutline
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Suppress("TestFunctionName")
object `ComposableSingletons$ProSentenceScreenKt` {
    /**
     * Loading placeholder for a lazy list item, with a progress spinner centred in a Box that
     * fills the space the item is given.
     */
    internal val lambda_1: @Composable LazyItemScope.() -> Unit = {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
    }

    /**
     * Centred message panel with a heading, a grey explanatory line and a large primary button
     * labelled retry that spans the full width.
     */
    internal val lambda_2: @Composable RowScope.() -> Unit = {
        Column(
            modifier = Modifier.fillMaxSize().padding(28.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            ProChineseText("拆句智能选择")
            ProChineseText(
                "这里会按顺序给你训练，已完整站掌握的内容不会重复。",
                color = NoteSlate,
            )
            // The column's spacedBy gap also applies around this spacer, so the button sits 14 + 8
            // + 14 = 36 dp below the text above it.
            Spacer(Modifier.height(8.dp))
            ProChineseButton(
                modifier = Modifier.fillMaxWidth(),
                type = ProChineseButtonType.PrimaryLarge,
                onClick = {},
            ) {
                ProChineseText("重试")
            }
        }
    }

    /**
     * Label for going back to the learning home page.
     */
    internal val lambda_3: @Composable RowScope.() -> Unit = {
        ProChineseText("回到学习首页")
    }

    /**
     * The spoken description is back, and AutoMirrored flips the arrow in right-to-left layouts.
     */
    internal val lambda_4: @Composable () -> Unit = {
        ProChineseIcon(
            imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
            contentDescription = "返回",
            tint = ProfileText,
        )
    }

    /**
     * Help icon whose spoken description asks to view the introduction.
     */
    internal val lambda_5: @Composable () -> Unit = {
        ProChineseIcon(
            imageVector = Icons.AutoMirrored.Rounded.HelpOutline,
            contentDescription = "查看介绍",
            tint = ProfileText,
        )
    }

    /**
     * Main call to action, drawn in SentenceBlue with the heaviest font weight (Black) so it
     * stands out from the plain skip label.
     */
    internal val lambda_6: @Composable RowScope.() -> Unit = {
        ProChineseText(
            "开始拆第一句",
            color = SentenceBlue,
            fontWeight = FontWeight.Black,
        )
    }

    internal val lambda_7: @Composable RowScope.() -> Unit = {
        ProChineseText("暂时跳过")
    }

    /**
     * A null contentDescription marks this icon as decorative, so accessibility services do not
     * announce it.
     */
    internal val lambda_8: @Composable () -> Unit = {
        ProChineseIcon(
            imageVector = Icons.Rounded.Search,
            contentDescription = null,
            tint = SentenceBlue,
        )
    }

    /**
     * Section header with an eyebrow, a title and a description for the tail-question practice and
     * consolidation area.
     */
    internal val lambda_9: @Composable () -> Unit = {
        SentenceSectionTitle(
            eyebrow = "尾题训练与巩固",
            title = "把句子放回完整考点里",
            description = "这里集中放你已经学会的句子尾题，可以只练这条句子线，也可以一键覆盖全部主题。",
        )
    }

    internal val lambda_10: @Composable () -> Unit = {}
}
