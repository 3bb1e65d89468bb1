package com.zalvetro.pro

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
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

    @Test
    fun aPastMockOpensWithEachOfItsAnswers() {
        val goal = ProTrack.PATENTE_C
        val questions = ProGoalContent.questions(ProContentLoader.load(context, "content.v1.json"), goal)
        val profile = ProContentLoader.loadExamProfiles(context, "exam-profiles.v1.json").single { it.matches(goal) }
        val progress = ProPracticeProgress(context)
        val drawn = questions.take(profile.questionCount)
        progress.recordExamAnswers(goal, profile, drawn.map { it to true }, 120)
        ActivityScenario.launch(ComponentActivity::class.java).use { scenario ->
            scenario.onActivity { it.setContent { ProExamHistoryScreen(progress, goal, questions) {} } }
            compose.onNodeWithText("选择一场考试记录查看每一道题的问题和回答。").assertExists()
            compose.onNodeWithText(progress.mockHistory(goal).single().let { java.time.Instant.ofEpochMilli(it.completedAtEpochMs) }
                .atZone(java.time.ZoneId.systemDefault()).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))).performClick()
            compose.onNodeWithText(drawn.first().italian).assertExists()
            compose.onNodeWithText("第 1 题").assertExists()
        }
    }

    @Test
    fun theReadinessPageStaysLockedUntilUnlockedThenShowsTheLevel() {
        // 18 of 20 right with no Chinese and two passed mocks: ready for the exam.
        val answers = List(20) { ProReadinessAnswer("$it", it >= 2, true, "italian") } + ProReadinessAnswer("x", false, false, "chinese")
        val stats = ProReadinessStats(answers, 3, 2, 0, 0, false)
        ActivityScenario.launch(ComponentActivity::class.java).use { scenario ->
            scenario.onActivity {
                it.setContent {
                    var unlocked by remember { mutableStateOf(false) }
                    ProNoChineseReadinessScreen(stats, unlocked, onBack = {}, onUnlock = { unlocked = true })
                }
            }
            compose.onNodeWithText("无中文准备度已锁定").assertExists()
            compose.onNodeWithText("可以准备去考了").assertDoesNotExist()
            compose.onNodeWithText("解锁无中文准备度").performClick()
            compose.onNodeWithText("可以准备去考了").assertExists()
            compose.onNodeWithText("90%").assertExists()
            compose.onNodeWithText("无中文准备度已锁定").assertDoesNotExist()
        }
    }

    @Test
    fun eachSprintPlanRowOpensItsPractice() {
        val goal = ProTrack.PATENTE_C
        val questions = ProGoalContent.questions(ProContentLoader.load(context, "content.v1.json"), goal)
        val learning = ProGoalContent.learning(ProContentLoader.loadLearning(context, "lessons.v1.json"), goal, questions)
        val profiles = ProContentLoader.loadExamProfiles(context, "exam-profiles.v1.json")
        val opened = mutableListOf<String>()
        ActivityScenario.launch(ComponentActivity::class.java).use { scenario ->
            scenario.onActivity {
                it.setContent {
                    ProSprintPlanEntry(
                        questions, learning, profiles, goal, ProPracticeProgress(context), 0,
                        { opened += "daily" }, { opened += "wrong" }, { opened += "noChinese" }, { opened += "exam" },
                        { opened += "smart" }, { opened += "keywords" }, { opened += "quickLook" }, { opened += "bible" }, { opened += "back" },
                    )
                }
            }
            compose.waitUntil(10_000) { compose.onAllNodesWithText("考前准备度").fetchSemanticsNodes().isNotEmpty() }
            val rows = listOf("完成今日" to "daily", "2  复习错题" to "wrong", "无汉字训练" to "noChinese", "盲测模考" to "exam",
                "智能错题" to "smart", "意大利语关键词" to "keywords", "考前宝典" to "bible", "考前速看" to "quickLook")
            rows.forEach { (title, _) ->
                compose.onNode(hasScrollAction()).performScrollToNode(hasText(title, substring = true))
                compose.onNodeWithText(title, substring = true).performClick()
            }
            assertEquals(rows.map { it.second }, opened)
        }
    }

    @Test
    fun theQuickLookLeadsToThePassBibleWhoseHandoutsOpenOnlyForMembers() {
        val goal = ProTrack.PATENTE_C
        val questions = ProGoalContent.questions(ProContentLoader.load(context, "content.v1.json"), goal)
        val learning = ProGoalContent.learning(ProContentLoader.loadLearning(context, "lessons.v1.json"), goal, questions)
        val lesson = learning.lessons.first()
        var membershipOpened = 0
        val member = mutableStateOf(false)
        ActivityScenario.launch(ComponentActivity::class.java).use { scenario ->
            scenario.onActivity {
                it.setContent {
                    var route by remember { mutableStateOf("quick_look") }
                    if (route == "quick_look") ProPreExamQuickLookScreen(goal, onBack = {}, onOpen = { route = it })
                    else ProPassBibleScreen(learning, goal, member.value, { membershipOpened++ }, onBack = { route = "quick_look" })
                }
            }
            compose.onNodeWithText("核心章节").performClick()
            // An unpaid user is sent to the membership page instead of the handout.
            compose.onNodeWithText(lesson.titleZh).performClick()
            assertEquals(1, membershipOpened)
            compose.onNodeWithText("讲义").assertDoesNotExist()
            member.value = true
            compose.onNodeWithText(lesson.titleZh).performClick()
            compose.onNodeWithText("讲义").assertExists()
            compose.onNodeWithText(lesson.sections.first().bodyZh, substring = true).assertExists()
        }
    }
}
