/*
 * Builds the mock-exam menu action, subtitled with question count, duration and maximum allowed
 * errors; tapping it routes to the stored result when the session is completed, or to the exam
 * landing page otherwise.
 */
package com.zalvetro.pro

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Duration uses integer division, so 2700 seconds shows 45 minutes and 90 seconds shows 1.
 */
@Composable
internal fun ProCapExamItem(
    catalog: ProCapCatalog,
    session: ProCapSession?,
    p: ProCapProgress,
    routeState: MutableState<String>,
    resultState: MutableState<ProCapHistory?>,
) = CapAction("真实模拟考试", "${catalog.rule.questionCount} 题 · ${catalog.rule.durationSeconds / 60} 分钟 · 最多错 ${catalog.rule.maxErrors} 题", remember(session, p, routeState) {
    {
        // A finished exam opens its result, otherwise the exam landing page
        if (session != null && session.completed) {
            // Becomes null when no history entry has the session's id.
            resultState.value = p.history.firstOrNull { it.id == session.id }
            routeState.value = "result"
        } else {
            routeState.value = "exam_landing"
        }
    }
})
