/*
 * Supplies the submit button for the current question, drawn inside an animated-visibility block.
 * On click it reads the pending answer and takes one of two paths depending on retrying. A retry
 * stores the answer locally and marks practice. A first attempt records the answer in progress for
 * the session and then calls save. freshAnswer is written on both paths.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class ProCapRetryButtonItem(
    private val pending: MutableState<String?>,
    private val retrying: MutableState<Boolean>,
    private val retryAnswer: MutableState<String?>,
    private val freshAnswer: MutableState<Boolean>,
    private val context: Context,
    private val progress: ProCapProgress,
    private val session: ProCapSession,
    private val q: ProCapQuestion,
    private val save: () -> Unit
) : @Composable (AnimatedVisibilityScope) -> Unit{
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope) {
        Button(
            {
                val answer = pending.value
                // With no pending answer the click is ignored, and no state, progress or reminder
                // is touched.
                if (answer != null) {
                    // A retry is only shown and counted as practice; it is not recorded in the session
                    if (retrying.value) {
                        // On this path freshAnswer is always true, and save is never called.
                        retryAnswer.value = answer
                        freshAnswer.value = true
                        ProReminder.markPractice(context, ProTrack.CAP_KB)
                    } else {
                        // The timestamp is taken at click time in epoch milliseconds. The value
                        // that record returns becomes freshAnswer, so it can be false here. save
                        // runs afterwards, on this path only.
                        freshAnswer.value = progress.record(session, q.id, answer, System.currentTimeMillis())
                        save()
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 52.dp),
            shape = RoundedCornerShape(18.dp)
        ) { ProChineseText("提交这道题答案", fontWeight = FontWeight.Black) }
    }
}
