package com.zalvetro.pro

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ExamScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Test
    fun aMockExamRunsToItsResultAndIsKeptInTheMockHistory() {
        val goal = ProTrack.PATENTE_C
        val questions = ProGoalContent.questions(ProContentLoader.load(context, "content.v1.json"), goal)
        val exams = ProContentLoader.loadExamProfiles(context, "exam-profiles.v1.json").filter { it.matches(goal) }
        val progress = ProPracticeProgress(context)
        ActivityScenario.launch(ComponentActivity::class.java).use { scenario ->
            scenario.onActivity {
                it.setContent { MockScreen(Modifier, questions, emptyList(), exams, goal, {}, progress, {}, {}) }
            }
            compose.onNodeWithText("ESTADIFICAR PROVA OFICIAL").performScrollTo().performClick()
            // Every question answered "Vero", then the last one ends the exam.
            repeat(exams.first().questionCount) { index ->
                compose.onNodeWithText("Vero").performClick()
                compose.onNodeWithText(if (index == exams.first().questionCount - 1) "Termina" else "Successiva").performClick()
            }
            compose.onNodeWithText("模拟考结果").assertExists()
            // The exam is kept in the mock history with every answer, each "Vero" counting right only on a true statement.
            val saved = progress.mockHistory(goal).single()
            val answered = saved.answerSnapshots()
            assertEquals(exams.first().questionCount, answered.size)
            assertEquals(answered.count { it.answer }, saved.correctCount)
            assertEquals(saved.mistakeCount <= exams.first().maxErrors, saved.passed)
            compose.onAllNodesWithText(if (saved.passed) "Esame superato" else "Esame non superato").onFirst().assertExists()
            // The restart draws a new exam at once, saved as the running one.
            compose.onNodeWithContentDescription("重试").performClick()
            compose.onNodeWithText("Vero").assertExists()
            assertNotNull(progress.restoreExam(goal, exams, questions))
        }
    }
}
