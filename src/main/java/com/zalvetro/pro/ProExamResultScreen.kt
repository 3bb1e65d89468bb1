/*
 * Renders the result page shown after a mock driving-theory exam, built entirely from one
 * ProExamResultData and the chosen ProTrack. The page has a fixed top bar above a scrolling column
 * of cards: an official-style verdict sheet, a mascot card with quick metrics, a report of up to
 * three weak categories with a next-step hint, and the list of reviewed questions. On a pass it
 * also shows a one-off trophy dialog over everything. The only local state is the flag for that
 * dialog. Leaving the page and restarting are left to the caller through onExit and onRestart, and
 * each callback is reachable from two controls.
 */
package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HighlightOff
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Stateless apart from the celebration flag: every value shown is read from result or track during
 * composition, so a new result object simply redraws the page. Exit and restart are never handled
 * here; they are forwarded as-is to the two callbacks.
 */
@Composable
fun ProExamResultScreen(
    result: ProExamResultData,
    track: ProTrack,
    onExit: () -> Unit,
    onRestart: () -> Unit,
) {
    // One colour drives the whole verdict styling: borders, tinted bands, the big verdict word,
    // the first weak-topic badge and the next-step box all derive from it, mostly through alpha
    // copies.
    val statusColor = if (result.passed) SuccessGreen else Color(0xFFE94253)
    // Starts true only for a passing result. Because it is kept with plain remember and no key, a
    // later change of result while this composable stays composed does not reset it. It also
    // starts again from result.passed whenever the screen enters composition anew.
    var showCelebration by remember { mutableStateOf(result.passed) }
    // Top three categories by number of reviewed answers
    val weakTopics = result.reviewItems.groupingBy { it.category ?: track.label }.eachCount()
        .entries.sortedByDescending { it.value }.take(3)

    // Insets are applied once on the outer column, so both the fixed top bar and the scrolling
    // body below it stay clear of system bars and cutouts.
    Column(modifier = Modifier.fillMaxSize().background(AppBackground).safeDrawingPadding()) {
        // Top bar
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp)
                .background(Color.White)
                .padding(horizontal = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Same action as the text button at the bottom of the page. The icon exists so the
            // user can leave without scrolling down.
            IconButton(onClick = onExit) {
                Icon(
                    Icons.Default.HighlightOff,
                    contentDescription = "关闭",
                    tint = Color(0xFF94A3B8),
                )
            }
            // Weight 1 gives the title column all width left between the two icon buttons, which
            // keeps the titles centred between them.
            Column(modifier = Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                ProChineseText("模拟考结果", color = ProfileText, fontSize = 18.sp, fontWeight = FontWeight.Black)
                ProChineseText(
                    if (result.passed) "Esame superato" else "Esame non superato",
                    color = statusColor,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            // Mirrors the full-width restart button further down.
            IconButton(onClick = onRestart) {
                Icon(
                    Icons.Default.Replay,
                    contentDescription = "重试",
                    tint = Color(0xFF94A3B8),
                )
            }
        }

        // verticalScroll comes before padding, so the padding scrolls with the content rather than
        // staying fixed at the edges. Only this body scrolls; the top bar above it does not.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Official-style result summary
            Surface(
                shape = RoundedCornerShape(22.dp),
                color = statusColor.copy(alpha = 0.08f),
                border = androidx.compose.foundation.BorderStroke(1.dp, statusColor.copy(alpha = 0.22f)),
            ) {
                // The header band fills the full card width before the inner column adds its own
                // 16dp padding. This is how the tinted strip reaches the card edges.
                Column(modifier = Modifier.fillMaxWidth()) {
                    // Header band: logo and track on the left, status text on the right
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(statusColor.copy(alpha = 0.12f))
                            .padding(16.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Logo pill
                        ProChineseText(
                            "考Patente Pro",
                            modifier = Modifier
                                .background(Color.White, RoundedCornerShape(7.dp))
                                .padding(horizontal = 12.dp, vertical = 7.dp),
                            color = Color.Black,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Black,
                        )
                        // Weight 1 pushes the "Scheda completata" label to the right edge whatever
                        // the track label's length.
                        Column(modifier = Modifier.padding(start = 12.dp).weight(1f)) {
                            ProChineseText("模拟考", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Black)
                            ProChineseText(track.label, color = Color.Black.copy(alpha = 0.55f), fontSize = 11.sp, fontWeight = FontWeight.Bold)
                        }
                        ProChineseText("Scheda completata", color = Color.Black.copy(alpha = 0.55f), fontSize = 11.sp, fontWeight = FontWeight.Bold)
                    }
                    Column(
                        modifier = Modifier.padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // Everything in this block is centred horizontally. The verdict word and
                        // the stats table still span the full width because of their own
                        // fillMaxWidth.
                        ProChineseText("ESITO ESAME", color = Color.Black, fontSize = 18.sp, fontWeight = FontWeight.Black)
                        ProChineseText(
                            if (result.passed) "IDONEO" else "RESPINTO",
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color.White, RoundedCornerShape(7.dp))
                                .padding(vertical = 15.dp),
                            color = statusColor,
                            fontSize = 40.sp,
                            fontWeight = FontWeight.Black,
                            textAlign = TextAlign.Center,
                        )
                        // Four fixed label/value rows on one white panel.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(Color.White, RoundedCornerShape(7.dp)),
                        ) {
                            OfficialResultRow("Domande", result.total.toString())
                            OfficialResultRow("Errori commessi", result.wrong.toString())
                            // When the exam entry defines no error limit, maxErrors is null and a
                            // dash is shown instead of a number.
                            OfficialResultRow("Errori consentiti", result.entry.maxErrors?.toString() ?: "—")
                            // The same elapsed seconds are formatted again for the "用时" metric in
                            // the card below, so both places always show the same time.
                            OfficialResultRow("Tempo impiegato", formatTime(result.timeUsedSeconds))
                        }
                        ProChineseText(
                            if (result.passed) "Esame superato" else "Esame non superato",
                            color = statusColor,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Black,
                        )
                    }
                }
            }

            // Pro card with mascot and quick metrics
            Surface(
                shape = RoundedCornerShape(24.dp),
                color = CardBackground,
                border = androidx.compose.foundation.BorderStroke(1.dp, statusColor.copy(alpha = 0.14f)),
            ) {
                // Two stacked rows: mascot with the pass/fail headline, then the three quick
                // metrics.
                Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The content description switches with the verdict, so accessibility text
                        // matches the situation.
                        ProAssetImage(
                            mascotPath(track),
                            if (result.passed) "Pro 伙伴庆祝通过" else "Pro 伙伴帮你记录弱项",
                            modifier = Modifier.size(112.dp),
                        )
                        // Weight 1 lets the headline and advice wrap in the space left beside the
                        // fixed 112dp mascot.
                        Column(modifier = Modifier.padding(start = 12.dp).weight(1f), verticalArrangement = Arrangement.spacedBy(7.dp)) {
                            ProChineseText(
                                if (result.passed) "这次通过了" else "这次没有通过",
                                color = ProfileText,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.Black,
                            )
                            // The advice differs by verdict: on a pass it recommends several
                            // passes in a row before the real exam, and on a fail it points to the
                            // weak areas.
                            ProChineseText(
                                if (result.passed) "建议连续 5 次无中文模拟通过后，再考虑去考试。" else "不要急，Pro 学习伙伴 先帮你记下弱项，再练最容易丢分的地方。",
                                color = ProfileSecondary,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.SemiBold,
                                lineHeight = 21.sp,
                            )
                        }
                    }
                    // Top alignment keeps the three metric labels on one baseline row even if a
                    // value such as the formatted time wraps or renders taller.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.Top,
                    ) {
                        ResultMetric("错题", result.wrong.toString())
                        ResultMetric("正确", result.correct.toString())
                        ResultMetric("用时", formatTime(result.timeUsedSeconds))
                    }
                }
            }

            Surface(
                shape = RoundedCornerShape(24.dp),
                color = CardBackground,
                border = androidx.compose.foundation.BorderStroke(1.dp, CardBorder),
            ) {
                // The weak-topic list and the nextStep hint live in one card, so the hint appears
                // even when no weak topics were found.
                Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    ProChineseText("考后深度报告", color = ProfileText, fontSize = 21.sp, fontWeight = FontWeight.Black)
                    ProChineseText("不是只看错几个，而是看为什么错。", color = ProfileSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    // Every review item adds to some key, falling back to the track label when it
                    // has no category. So this list is empty exactly when reviewItems is empty,
                    // the same condition that hides the wrong-answer list below.
                    if (weakTopics.isEmpty()) {
                        ProChineseText("本次没有发现薄弱主题，继续保持无中文模拟节奏。", color = PrimaryBlue, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    } else {
                        // sortedByDescending is stable, so tied counts keep the map's order. For
                        // example, categories [Segnali, Precedenza, Segnali, null, Sosta] under
                        // track label T give Segnali 2, Precedenza 1, T 1, Sosta 1. The list then
                        // shows Segnali, Precedenza, T, and Sosta is cut off by take(3).
                        weakTopics.forEachIndexed { index, item ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(AppBackground, RoundedCornerShape(15.dp))
                                    .padding(13.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // Rank badges read 1 to 3. Only the top entry uses the verdict
                                // colour; the rest stay blue.
                                ProChineseText(
                                    (index + 1).toString(),
                                    modifier = Modifier
                                        .background(if (index == 0) statusColor else PrimaryBlue, CircleShape)
                                        .padding(horizontal = 9.dp, vertical = 5.dp),
                                    color = CardBackground,
                                    fontWeight = FontWeight.Black,
                                )
                                Column(modifier = Modifier.padding(start = 11.dp).weight(1f)) {
                                    ProChineseText(item.key, color = ProfileText, fontSize = 15.sp, fontWeight = FontWeight.Black)
                                    // item.value is how many reviewed questions fell in that
                                    // category.
                                    ProChineseText("本次 ${item.value} 题需要复习", color = ProfileSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                                }
                            }
                        }
                    }
                    // nextStep() is called on every recomposition and its text is shown
                    // unconditionally, tinted with the verdict colour.
                    ProChineseText(
                        result.nextStep(),
                        modifier = Modifier.fillMaxWidth().background(statusColor.copy(alpha = 0.09f), RoundedCornerShape(16.dp)).padding(14.dp),
                        color = ProfileText,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 21.sp,
                    )
                }
            }

            // The whole section, heading included, is skipped when there is nothing to review.
            if (result.reviewItems.isNotEmpty()) {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    ProChineseText("本次错题", color = ProfileText, fontSize = 21.sp, fontWeight = FontWeight.Black)
                    // Cards are numbered from 1 in the order reviewItems already has. No sorting
                    // or grouping is applied here, unlike the weak-topic summary.
                    result.reviewItems.forEachIndexed { index, item ->
                        ProExamReviewCard(number = index + 1, item = item)
                    }
                }
            }

            // Same callback as the replay icon in the top bar.
            Button(
                onClick = onRestart,
                modifier = Modifier.fillMaxWidth().height(56.dp),
                shape = RoundedCornerShape(20.dp),
                colors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue),
            ) {
                Text("再来一套模拟", fontWeight = FontWeight.Black)
            }
            // Same callback as the close icon in the top bar.
            TextButton(onClick = onExit, modifier = Modifier.fillMaxWidth()) {
                Text("返回 Pro 首页", color = PrimaryBlue, fontWeight = FontWeight.Black)
            }
            // Trailing space so the last button does not sit flush against the bottom inset when
            // scrolled to the end.
            Spacer(Modifier.height(24.dp))
        }
    }

    // Both conditions are checked. The remembered flag can never put a trophy on a failed result,
    // even if it was left true from an earlier passing result without being reset.
    if (showCelebration && result.passed) {
        // Tapping outside and the confirm button both only clear the local flag. Neither calls
        // onExit or onRestart, so the result page stays underneath.
        AlertDialog(
            onDismissRequest = { showCelebration = false },
            confirmButton = {
                Button(
                    onClick = { showCelebration = false },
                    modifier = Modifier.fillMaxWidth().height(50.dp),
                    shape = RoundedCornerShape(18.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = PrimaryBlue),
                ) {
                    Text("我知道了", fontWeight = FontWeight.Black)
                }
            },
            text = {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                ) {
                    // Trophy image
                    ProAssetImage(
                        "achievements/trofeo_simulation_pass.png",
                        "Trofeo 奖杯",
                        modifier = Modifier.size(110.dp),
                    )
                    ProChineseText(
                        "🎉 模拟考通关奖杯！",
                        color = PrimaryBlue,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Black,
                        textAlign = TextAlign.Center,
                    )
                    ProChineseText(
                        "Trofeo Simulation Pass",
                        color = ProfileText,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )
                    // The question count comes from result.total, the same value shown in the
                    // "Domande" row.
                    ProChineseText(
                        "成功通过全套 ${result.total} 题理论模拟考！",
                        color = ProfileSecondary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                        lineHeight = 19.sp,
                    )
                }
            },
            shape = RoundedCornerShape(28.dp),
            containerColor = Color.White,
        )
    }
}
