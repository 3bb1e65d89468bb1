/*
 * Robolectric tests for practice opened from a reminder, using the questions in content.v1.json
 * and one ProPracticeProgress shared through the application context. The review test first
 * records a wrong answer, then renders ProNotificationPracticeHost and checks its title, official
 * number and counter, and that pressing back dismisses it. The daily test asks reminderPractice
 * for a CQC Merci round. It then checks that the progress already keeps that same list as today's
 * questions.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PracticeReminderTest {
    @get:Rule
    val compose = createComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val questions = ProContentLoader.load(context, "content.v1.json")
    private val progress = ProPracticeProgress(context)

    @Test
    fun aReviewReminderRunsTheWrongAnswersAndItsBackClearsIt() {
        val wrong = questions.single { it.id == "1003" }
        // The question is recorded as answered wrongly in a random-mode session with a
        // one-question queue at position 0, so the review pool holds just this question and the
        // counter below reads 1 of 1.
        progress.forSession("mode:random").recordAnswer(ProTrack.PATENTE_C, wrong.id, false, listOf(wrong), 0, !wrong.answer, false, null)
        var dismissed = 0
        compose.setContent {
            CompositionLocalProvider(LocalProAccount provides ProDirectAccount(context)) {
                // The trailing lambda only counts dismissals; the back tap must call it exactly
                // once.
                ProNotificationPracticeHost(Modifier, ProReminderKind.REVIEW, questions, null, emptyList(), ProTrack.PATENTE_C, {}, progress, 0, {}) { dismissed++ }
            }
        }
        compose.onNodeWithText("错题复习").assertExists()
        compose.onNodeWithText("官方题号 1003").assertExists()
        compose.onNodeWithText("第 1 / 1 题").assertExists()
        compose.onNodeWithContentDescription("返回").performClick()
        assertEquals(1, dismissed)
    }

    @Test
    fun aDailyReminderRunsTodaysRoundOfTheGoal() {
        val practice = reminderPractice(progress, ProReminderKind.DAILY, ProTrack.CQC_MERCI, questions)!!
        assertEquals("daily", practice.sessionId)
        // The round holds the goal's own questions (CQC Merci with the common CQC part) and is kept as today's round.
        assertTrue(practice.questions.isNotEmpty() && practice.questions.all { q -> q.tracks.any { it in ProTrack.CQC_MERCI.learningTracks() } })
        // Comparing with dailyQuestions shows the round was stored in progress, not only built for
        // this call.
        assertEquals(practice.questions, progress.dailyQuestions(ProTrack.CQC_MERCI, questions))
    }
}
