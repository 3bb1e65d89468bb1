/*
 * Renders a card ranking the questions most often answered wrong across users, built from
 * statistic/question pairs plus a separate ordered list of questions to practise. An instance is
 * itself a composable function value with no state of its own, so the constructor arguments are
 * its only inputs and showing new data means building a new instance. With no rows it shows a
 * loading, error or empty message and a refresh action. Otherwise every tap passes a title and a
 * question list to onOpenQuestions.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.roundToInt

/**
 * Implementing the composable function type lets an instance be passed wherever a composable
 * lambda is expected. globalRows decides what is drawn and hardest decides what is opened. Row
 * taps index into hardest by row position, so both lists are expected to share the same order.
 */
internal class ProHighFrequencyMistakesContent(
    private val globalRows: List<Pair<ProGlobalWrongStat, ProMistakeQuestion>>,
    private val loading: Boolean,
    private val error: String?,
    private val onRefresh: () -> Unit,
    private val onOpenQuestions: (String, List<ProMistakeQuestion>) -> Unit,
    private val hardest: List<ProMistakeQuestion>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Surface(
                    modifier = Modifier.size(42.dp),
                    shape = RoundedCornerShape(14.dp),
                    color = primaryBlue
                ) {
                    Icon(Icons.Outlined.Groups, contentDescription = null, tint = Color.White, modifier = Modifier.padding(10.dp))
                }
                // weight(1f) lets the title column take the width left beside the 42 dp icon box.
                Column(
                    modifier = Modifier
                        .padding(start = 12.dp)
                        .weight(1f)
                ) {
                    ProChineseText("大家都错榜 Top10", color = profileText, fontSize = 18.sp, fontWeight = FontWeight.Black)
                    ProChineseText("来自 Pro 当前驾照的真实匿名答题统计", color = profileSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
            }
            // Loading and error only matter while there are no rows. Once rows exist, a refresh in
            // progress or a failure message is not shown.
            if (globalRows.isEmpty()) {
                if (loading) CircularProgressIndicator(modifier = Modifier.size(24.dp), color = primaryBlue)
                // While loading this shows the loading message. Otherwise it shows the error
                // string when non-null, else the fallback message for too few samples.
                ProChineseText(
                    if (loading) "正在读取全站易错题…" else error ?: "全站榜暂无足够样本",
                    color = profileSecondary,
                    fontSize = 13.sp
                )
                // Refresh is hidden during loading, so onRefresh cannot fire again until the
                // current load ends.
                if (!loading) TextButton(onClick = onRefresh) { ProChineseText("刷新") }
            } else {
                // Opens the whole hardest list in its own order. The label counts hardest, not
                // globalRows, so the two numbers can differ.
                Button(
                    onClick = { onOpenQuestions("大家都错榜 Top 10", hardest) },
                    modifier = Modifier.fillMaxWidth().height(44.dp),
                    shape = RoundedCornerShape(14.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = softBlue, contentColor = primaryBlue)
                ) {
                    ProChineseText("刷完 Top10 · ${hardest.size} 道")
                }
                // With 10 questions and a tap on index 3, the opened list is items 3 through 9
                // followed by 0 through 2, titled "Top 4". If hardest has no more than index
                // items, drop returns an empty list and take returns all of it, so practice starts
                // from the first question.
                globalRows.forEachIndexed { index, (stat, question) ->
                    Surface(
                        onClick = {
                            // Start at the tapped question and wrap around to the rest
                            val start = hardest.drop(index) + hardest.take(index)
                            onOpenQuestions("Top ${index + 1} 易错题", start)
                        },
                        shape = RoundedCornerShape(16.dp),
                        color = appBackground,
                        border = BorderStroke(1.dp, cardBorder)
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(13.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            Box(
                                modifier = Modifier.size(34.dp).background(softBlue, CircleShape),
                                contentAlignment = Alignment.Center
                            ) {
                                // Ranks are one-based, matching the title passed when the row is
                                // tapped.
                                ProChineseText("${index + 1}", color = primaryBlue, fontSize = 13.sp, fontWeight = FontWeight.Black)
                            }
                            Column(modifier = Modifier.weight(1f)) {
                                // maxLines = 2 keeps long question text from stretching the row.
                                ProChineseText(
                                    question.italianText,
                                    color = profileText,
                                    fontSize = 13.sp,
                                    lineHeight = 20.sp,
                                    maxLines = 2,
                                    fontWeight = FontWeight.SemiBold
                                )
                                // wrongRate is treated as a fraction, so 0.375 becomes 37.5 and
                                // rounds to 38%. A question without a category shows no prefix.
                                ProChineseText(
                                    "${question.category?.let { "$it · " }.orEmpty()}错率 ${(stat.wrongRate * 100).roundToInt()}% · ${stat.totalAttempts} 人答过",
                                    color = profileSecondary,
                                    fontSize = 11.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
