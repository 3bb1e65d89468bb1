/*
 * Renders a left/right quiz card whose state lives entirely in the caller-supplied snapshot
 * holders, so the caller owns the prompt index, score, start time, verdict and reaction list and
 * must seed them before the card is shown. Each tap on one of two answer surfaces goes to
 * recordReaction, which appends a reaction time, scores the answer and either advances the index
 * or writes the verdict. Once the verdict is non-null the surfaces stop accepting taps and a
 * summary panel appears below them.
 */
package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.util.Locale

/** Left/right quick test card shown during the first use of ProFirstUse. */
internal class ProFirstUseDirectionTest(
    private val prompts: List<Pair<String, Boolean>>,
    private val reactionTimes: SnapshotStateList<Long>,
    private val proofIndexState: MutableIntState,
    private val proofPassedState: MutableState<Boolean?>,
    private val startedAtState: MutableLongState,
    private val proofCorrectState: MutableIntState,
) {
    /**
     * Invoking the instance composes the card; it recomposes whenever any of the shared states it
     * reads changes.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                ProChineseText(
                    text = "左右快测",
                    modifier = Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Black,
                )
                // The counter shows the index one-based, so index 0 of 6 prompts reads 1/6.
                ProChineseText(
                    text = "${proofIndexState.intValue + 1}/${prompts.size}",
                    modifier =
                        Modifier
                            .background(
                                SoftBlue,
                                CircleShape,
                            ).padding(horizontal = 12.dp, vertical = 7.dp),
                    color = TextBlue,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Black,
                )
            }
            // Indexing the prompts directly requires a non-empty list and an index kept within
            // range by recordReaction.
            ProChineseText(
                text = (prompts[proofIndexState.intValue]).first,
                modifier = Modifier.fillMaxWidth(),
                fontSize = 43.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
            )
            ProChineseText(
                text = "看到意大利语，直接点方向",
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The first surface answers false and the second answers true; each answer is
                // compared with the Boolean half of the current prompt.
                listOf(
                    false,
                    true,
                ).forEach { value ->
                    Surface(
                        modifier =
                            Modifier
                                .weight(1f)
                                .clickable(
                                    enabled = proofPassedState.value == null,
                                ) {
                                    // Taps are only enabled while the verdict is null, which stops
                                    // the index from being pushed past the last prompt after the
                                    // verdict is set.
                                    recordReaction(
                                        reactionTimes = reactionTimes,
                                        choice = value,
                                        prompts = prompts,
                                        startedAt = startedAtState,
                                        proofIndex = proofIndexState,
                                        proofCorrect = proofCorrectState,
                                        proofPassed = proofPassedState,
                                    )
                                },
                        shape = RoundedCornerShape(24.dp),
                        color = AppBackground,
                        content = {
                            ProFirstUseSurfaceContent(value)
                        },
                    )
                }
            }
            // The verdict is only set after at least one answer has been recorded, so the reaction
            // list is never empty when its average is shown here.
            if (proofPassedState.value != null) {
                val passed = proofPassedState.value == true
                val conclusion = if (passed) "通过了" else "要加练左右"
                // The pass text shows the mean reaction in seconds to one decimal, using
                // Locale.ROOT so the separator is always a dot; times of 2100 and 2500 ms average
                // 2300 ms and print as 2.3. The background also switches between two colours on
                // the verdict.
                ProChineseText(
                    text =
                        "$conclusion\n答对 ${proofCorrectState.intValue}/${prompts.size}" +
                            if (passed) {
                                "，平均 ${
                                    String.format(
                                        Locale.ROOT,
                                        "%.1f",
                                        (
                                            reactionTimes.average()
                                        ) / 1000,
                                    )
                                } 秒。首页考试准备不会再卡左右方向。"
                            } else {
                                "。这类题考试很常见，首页会把左右方向加入准备清单。"
                            },
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .background(
                                if (proofPassedState.value == true) Color(0xFFE7F7ED) else Color(0xFFFFF2E6),
                                RoundedCornerShape(18.dp),
                            ).padding(14.dp),
                    color = DeepBlue,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    lineHeight = 22.sp,
                )
            }
        }
    }

    /**
     * The helper takes every state holder as a parameter instead of reading instance fields, so it
     * can be called from the click lambda with the same objects the card renders.
     */
    companion object {
        // Records the reaction time of one answer and moves to the next prompt, or
        // decides the result after the last one (at least 5 correct, average at most 3.2 s).
        private fun recordReaction(
            reactionTimes: SnapshotStateList<Long>,
            choice: Boolean,
            prompts: List<Pair<String, Boolean>>,
            startedAt: MutableLongState,
            proofIndex: MutableIntState,
            proofCorrect: MutableIntState,
            proofPassed: MutableState<Boolean?>,
        ) {
            // Every answer, right or wrong, is timed from the stored start time, so the first
            // reaction depends on the caller having set that start time when the card opened.
            reactionTimes.add(System.currentTimeMillis() - startedAt.longValue)
            // The score only counts a tap whose Boolean matches the expected value for the prompt
            // at the current index.
            if (choice ==
                prompts
                    .get(
                        proofIndex.intValue,
                    ).second
            ) {
                proofCorrect.intValue = proofCorrect.intValue + 1
            }
            // Reaching the last index ends the run instead of advancing, which keeps the index
            // valid for the prompt lookups during rendering.
            if (proofIndex.intValue ==
                prompts.lastIndex
            ) {
                // Both conditions must hold: with five correct and reactions averaging 3250 ms the
                // run still fails, and a prompt list shorter than five can never pass.
                proofPassed.value =
                    proofCorrect.intValue >= 5 &&
                    reactionTimes.average() <=
                    3200.0
            } else {
                proofIndex.intValue = proofIndex.intValue + 1
                // Restarting the clock right after advancing makes the next reaction measure only
                // the time spent on the new prompt.
                startedAt.longValue = System.currentTimeMillis()
            }
        }
    }
}
