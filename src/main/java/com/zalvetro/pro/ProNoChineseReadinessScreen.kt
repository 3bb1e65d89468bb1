/*
 * Renders the "no-Chinese readiness" report from a ProReadinessStats value. The report separates
 * strict answers, given without any hint or Chinese help, from all answers. The screen derives
 * counts and accuracies from the stats once per composition and lays them out as keyed cards in a
 * lazy list. When unlocked is false, only a lock card with the unlock callback is shown.
 * ReadinessLevelCard, StatCard, AssistanceUsageCard and DetailSection share one rounded card
 * shape. Title and subtitle colours come from the shared profileText and profileSecondary values.
 */
package com.zalvetro.pro

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Assessment
import androidx.compose.material.icons.rounded.GpsFixed
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Psychology
import androidx.compose.material.icons.rounded.RemoveRedEye
import androidx.compose.material.icons.rounded.Science
import androidx.compose.material.icons.rounded.Translate
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Back-arrow content drawn with ProChineseIcon, using the auto-mirrored arrow and profileText
 * tint.
 */
internal val readinessBackIcon: @Composable () -> Unit = {
    ProChineseIcon(
        imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
        contentDescription = "返回",
        tint = profileText
    )
}

/**
 * A lazy-list header item stacking a large bold title over a smaller secondary subtitle, 6 dp
 * apart.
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
 * Label content for a RowScope slot, such as the body of an unlock button.
 */
internal val readinessUnlockLabel: @Composable RowScope.() -> Unit = {
    ProChineseText(
                text = "开通后查看完整分析"
            )
}

/**
 * Shared by every card on this screen, so changing it restyles all of them together.
 */
private val ReadinessCardShape = RoundedCornerShape(26.dp)

@Composable
fun ProNoChineseReadinessScreen(
    stats: ProReadinessStats,
    unlocked: Boolean = true,
    onBack: () -> Unit,
    onUnlock: () -> Unit = {}
) {
    // Sends system back to the same onBack callback as the toolbar arrow.
    BackHandler(onBack = onBack)

    // Overall figures use every recorded answer, while the strict figures use only the answers
    // kept in stats.strict.
    val totalQuestions = stats.answers.size
    val overallAccuracy = stats.accuracy(stats.answers)
    val strictAttemptCount = stats.strict.size
    // accuracy is treated as a percentage on a 0–100 scale. It is divided by 100 for the progress
    // bar and passed to formatPercent for display.
    val strictAccuracy = stats.accuracy(stats.strict)
    val examPasses = stats.examPasses
    val levelTitle = stats.title
    val recommendation = stats.recommendation

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(appBackground)
            .statusBarsPadding()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onBack) {
                ProChineseIcon(
                    imageVector = Icons.Rounded.ArrowBack,
                    contentDescription = "返回",
                    tint = profileText
                )
            }
            ProChineseText(
                text = "无中文准备度",
                color = profileText,
                fontSize = 18.sp,
                fontWeight = FontWeight.Black
            )
        }

        // The 110 dp bottom padding leaves room past the last card, so it can scroll clear of
        // anything drawn over the bottom of the screen.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(
                start = 20.dp,
                top = 16.dp,
                end = 20.dp,
                bottom = 110.dp
            ),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Every item has a fixed string key, so items keep their identity when the locked or
            // unknown-help items appear or disappear.
            item(key = "header") {
                ProChineseText(
                    text = "真实考试没有中文，所以无中文正确率更重要。",
                    color = profileSecondary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium
                )
            }

            // When locked, the list holds only the header and the lock card, and none of the
            // derived statistics are shown.
            if (!unlocked) {
                item(key = "locked") {
                    ProLockedPageCard(
                        title = "无中文准备度已锁定",
                        message = "这里不是普通中文模式签字册，而是无中文考试的准备度计算。解锁后可查看无中文正确率、总体正确率、辅助使用和模考通过次数。",
                        primaryText = "解锁无中文准备度",
                        onPrimary = onUnlock
                    )
                }
            } else {
                item(key = "readiness_level") {
                    // A strict accuracy of 75 becomes a progress of 0.75. Values outside 0–1 are
                    // clamped inside the card.
                    ReadinessLevelCard(
                        title = levelTitle,
                        progress = strictAccuracy / 100f
                    )
                }

                item(key = "stat_total") {
                    StatCard(
                        title = "总正确率",
                        value = formatPercent(overallAccuracy),
                        subtitle = "包含提示和中文辅助的答案，只作为参考。",
                        icon = Icons.Rounded.Assessment,
                        iconTint = primaryBlue
                    )
                }

                item(key = "stat_no_chinese") {
                    StatCard(
                        title = "无中文正确率",
                        value = formatPercent(strictAccuracy),
                        subtitle = "共 $strictAttemptCount 题，只统计完全没有点中文的题目。这才是准备度核心。",
                        icon = Icons.Rounded.Science,
                        iconTint = primaryBlue
                    )
                }

                // Computed while the list is built, then captured by both the usage item and the
                // two count cards below, so all three show the same numbers.
                val hintQuestionCount = stats.hints.size
                val chineseQuestionCount = stats.chinese.size

                item(key = "assistance_usage") {
                    // The usage item is built from the strict, hint and Chinese counts and
                    // rendered by calling invoke within its own scope.
                    with(AssistanceUsageItem(strictAttemptCount, hintQuestionCount, chineseQuestionCount)) { invoke() }
                }

                // Only added when at least one unknown mark exists, which changes the set of items
                // in the list.
                if (stats.unknownCount > 0) {
                    item(key = "unknown_help") {
                        DetailSection(
                            title = "仍不熟 / 提示信息",
                            text = "当前动态选项里有 ${stats.unknownCount} 个唯一题目被标记为不熟。这个标记本身是学习提示，不会让那道题本局变成提示题。"
                        )
                    }
                }

                item(key = "stat_hint") {
                    StatCard(
                        title = "提示题数量",
                        value = hintQuestionCount.toString(),
                        subtitle = "点开过提示层的题目数量。提示题正确也不算 pure。",
                        icon = Icons.Rounded.Visibility,
                        iconTint = Color(0xFFFF6B6B)
                    )
                }

                item(key = "stat_chinese") {
                    StatCard(
                        title = "用过中文的题目",
                        value = chineseQuestionCount.toString(),
                        subtitle = "点击中文/查看译文/中文全选后都算用过中文，即使本题答对也不算无中文准备。",
                        icon = Icons.Rounded.Translate,
                        iconTint = Color(0xFFFFB020)
                    )
                }

                item(key = "stat_recent") {
                    // takeLast(50) keeps the newest 50 strict answers, or all of them when there
                    // are fewer than 50.
                    StatCard(
                        title = "最近 50 题",
                        value = formatPercent(stats.accuracy(stats.strict.takeLast(50))),
                        subtitle = "只统计最近完成题目里的无中文作答。",
                        icon = Icons.Rounded.History,
                        iconTint = primaryBlue
                    )
                }

                item(key = "stat_exam") {
                    StatCard(
                        title = "无中文模拟考试",
                        value = "通过 $examPasses 次",
                        subtitle = "进入练习模式的无中文模考成绩页。",
                        icon = Icons.Rounded.Assessment,
                        iconTint = Color(0xFF32C878)
                    )
                }

                item(key = "stat_mistakes") {
                    StatCard(
                        title = "当前可用错题 / 仍不会",
                        value = "${stats.wrongCount} 题",
                        subtitle = "当前 160 题和 160-5000 扩充题里，没有连续 10 次正确的题目。",
                        icon = Icons.Rounded.GpsFixed,
                        iconTint = Color(0xFFFF4D5D)
                    )
                }

                item(key = "stat_direction") {
                    StatCard(
                        title = "薄弱方向",
                        // The only topic the stats follow is left/right direction: weak until it is ready.
                        value = when {
                            stats.directionCount < 10 -> "样本不足"
                            stats.directionReady -> "已达标"
                            else -> "左右方向 ${formatPercent(stats.directionAccuracy)}"
                        },
                        subtitle = "按左右方向练习计算，至少练 10 次后显示。",
                        icon = Icons.Rounded.Psychology,
                        iconTint = Color(0xFFA98BFF)
                    )
                }

                item(key = "recommendation") {
                    // The explanation text comes straight from stats.recommendation and is not
                    // changed here.
                    DetailSection(
                        title = "等级说明",
                        text = recommendation
                    )
                }
            }
        }
    }
}

/**
 * Shows the readiness title above a fixed explanation and an animated progress bar.
 */
@Composable
private fun ReadinessLevelCard(
    title: String,
    progress: Float
) {
    // Clamped to 0–1 before animating, so 1.2 shows a full bar and -0.1 an empty one. Later
    // changes animate rather than jump.
    val animatedProgress by animateFloatAsState(
        targetValue = progress.coerceIn(0f, 1f),
        label = "准备度进度"
    )
    // Only a title exactly equal to the ready-to-take-the-exam text is drawn in primaryBlue; every
    // other title is drawn in orange.
    val titleColor = if (title == "可以准备去考了") primaryBlue else Color(0xFFFF8D31)

    Surface(
        shape = ReadinessCardShape,
        color = cardBackground,
        border = BorderStroke(1.dp, cardBorder)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            ProChineseText(
                text = title,
                color = titleColor,
                fontSize = 22.sp,
                fontWeight = FontWeight.Black
            )

            ProChineseText(
                text = "中文模式正确，不代表真实考试能过。真实考试没有中文，所以无中文正确率更重要。",
                color = profileSecondary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 18.sp
            )

            // The lambda form of progress reads the animated value when the bar is drawn.
            LinearProgressIndicator(
                progress = { animatedProgress },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(8.dp),
                color = primaryBlue,
                trackColor = softBlue
            )
        }
    }
}

/**
 * A bordered row card with a tinted icon circle, a title with an optional subtitle, and the value
 * at the trailing edge.
 */
@Composable
internal fun StatCard(
    title: String,
    value: String,
    subtitle: String? = null,
    icon: ImageVector,
    iconTint: Color
) {
    Surface(
        shape = ReadinessCardShape,
        color = cardBackground,
        border = BorderStroke(1.dp, cardBorder)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .background(iconTint.copy(alpha = 0.12f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                ProChineseIcon(
                    imageVector = icon,
                    contentDescription = null,
                    tint = iconTint,
                    modifier = Modifier.size(24.dp)
                )
            }

            // The weighted column takes all free width, which pushes the value text to the end
            // edge even for short titles.
            Column(modifier = Modifier.weight(1f)) {
                ProChineseText(
                    text = title,
                    color = profileText,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Black
                )

                // A null, empty or whitespace-only subtitle is left out entirely, so the title
                // alone is centred beside the icon.
                if (!subtitle.isNullOrBlank()) {
                    ProChineseText(
                        text = subtitle,
                        color = profileSecondary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }

            ProChineseText(
                text = value,
                color = profileText,
                fontSize = 18.sp,
                fontWeight = FontWeight.Black
            )
        }
    }
}

/**
 * A card with a heading and three equal-width pills giving the strict (Italian-only), hint and
 * Chinese counts.
 */
@Composable
internal fun AssistanceUsageCard(
    italianOnly: Int,
    hintCount: Int,
    chineseCount: Int
) {
    Surface(
        shape = ReadinessCardShape,
        color = cardBackground,
        border = BorderStroke(1.dp, cardBorder)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .background(softBlue, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    ProChineseIcon(
                        imageVector = Icons.Rounded.RemoveRedEye,
                        contentDescription = null,
                        tint = primaryBlue,
                        modifier = Modifier.size(22.dp)
                    )
                }

                Column {
                    ProChineseText(
                        text = "辅助使用记录",
                        color = profileText,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Black
                    )
                    ProChineseText(
                        text = "点过提示或中文的题，不算真正无中文。",
                        color = profileSecondary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
            }

            // Each pill gets weight(1f), so the three share the row width equally whatever their
            // numbers.
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top
            ) {
                AssistanceCountPill(
                    title = "意大利文",
                    count = italianOnly,
                    tint = primaryBlue,
                    modifier = Modifier.weight(1f)
                )
                AssistanceCountPill(
                    title = "提示",
                    count = hintCount,
                    tint = Color(0xFFFF8D31),
                    modifier = Modifier.weight(1f)
                )
                AssistanceCountPill(
                    title = "中文",
                    count = chineseCount,
                    tint = Color(0xFF2196F3),
                    modifier = Modifier.weight(1f)
                )
            }
        }
    }
}

/**
 * A tinted rounded tile showing a large count above a small caption. The background is the tint at
 * 10% alpha.
 */
@Composable
private fun AssistanceCountPill(
    title: String,
    count: Int,
    tint: Color,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(18.dp),
        color = tint.copy(alpha = 0.10f)
    ) {
        Column(
            modifier = Modifier.padding(vertical = 12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            ProChineseText(
                text = count.toString(),
                color = tint,
                fontSize = 20.sp,
                fontWeight = FontWeight.Black
            )
            ProChineseText(
                text = title,
                color = profileSecondary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * A soft-blue highlighted card with a blue title over body text, used for the unknown-mark note
 * and the level explanation.
 */
@Composable
private fun DetailSection(
    title: String,
    text: String
) {
    Surface(
        shape = ReadinessCardShape,
        color = softBlue.copy(alpha = 0.60f),
        border = BorderStroke(1.dp, primaryBlue.copy(alpha = 0.20f))
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            ProChineseText(
                text = title,
                color = primaryBlue,
                fontSize = 16.sp,
                fontWeight = FontWeight.Black
            )
            ProChineseText(
                text = text,
                color = profileText,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 20.sp
            )
        }
    }
}
