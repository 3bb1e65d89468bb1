/*
 * Keeps ten composable lambdas as fields of one object, so each is built once and the same
 * instance is passed wherever a screen needs it. Those with a LazyItemScope receiver are lazy list
 * items; the rest fill plain slots with icons, text or nothing. None holds state of its own.
 */
package com.zalvetro.pro

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@OptIn(ExperimentalFoundationApi::class)
object ComposableSingletonsProExamStudyScreensKt {

    internal val lambda_1: @Composable () -> Unit = { ProChineseIcon(Icons.AutoMirrored.Rounded.ArrowBack, "Back") }

    /**
     * animateItemPlacement is reachable only through the LazyItemScope receiver, so the item
     * animates when its position in the list changes.
     */
    internal val lambda_2: @Composable LazyItemScope.() -> Unit = { SummaryPanel(modifier = Modifier.animateItemPlacement()) }

    internal val lambda_3: @Composable LazyItemScope.() -> Unit = {
        StudySectionCard(
            modifier = Modifier.animateItemPlacement()
        )
    }

    /**
     * An empty body for a slot that needs content but should draw nothing; lambda_10 is the same.
     */
    internal val lambda_4: @Composable () -> Unit = {}

    /**
     * Uses the same icon helper as lambda_1, but passes null where that one passes a label.
     */
    internal val lambda_5: @Composable () -> Unit = { ProChineseIcon(Icons.Rounded.Search, null) }

    internal val lambda_6: @Composable LazyItemScope.() -> Unit = { Spacer(modifier = Modifier.height(24.dp)) }

    /**
     * Builds a left-aligned heading with a 31 sp title above a 15 sp subtitle, 6 dp apart.
     */
    internal val lambda_7: @Composable LazyItemScope.() -> Unit = {
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            ProChineseText(
                "考前速看",
                color = profileText,
                fontSize = 31.sp,
                fontWeight = FontWeight.Black
            )
            ProChineseText(
                "进场前只记最容易忘、最容易错的判断法。",
                color = profileSecondary,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }

    /**
     * 0xFF081326 is ARGB with alpha FF, so the text colour is fully opaque.
     */
    internal val lambda_8: @Composable () -> Unit = {
        ProChineseText(
            "考试前不要再开大量新题。先看关键词和自己的错题，再做一次完整模拟考。",
            modifier = Modifier.padding(16.dp),
            color = Color(0xFF081326),
            fontWeight = FontWeight.Bold,
            fontSize = 14.sp,
            lineHeight = 21.sp
        )
    }

    internal val lambda_9: @Composable LazyItemScope.() -> Unit = {
        ProHighFrequencyMistakePanel(modifier = Modifier.animateItemPlacement())
    }

    internal val lambda_10: @Composable () -> Unit = {}
}
