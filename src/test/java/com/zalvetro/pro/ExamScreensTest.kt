package com.zalvetro.pro

import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ExamScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    // The guest's own learning context, as the app gives it.
    private val context = ProLearningContext(ApplicationProvider.getApplicationContext(), null)
    private val goal = ProTrack.PATENTE_C
    private val questions = ProGoalContent.questions(ProContentLoader.load(context, "content.v1.json"), goal)
    private val exams = ProContentLoader.loadExamProfiles(context, "exam-profiles.v1.json").filter { it.matches(goal) }
    private val progress = ProPracticeProgress(context)

    // A card or row of the page's list, scrolled to, then tapped.
    private fun open(text: String) {
        val list = hasScrollToNodeAction()
        // A page that loads in the background may replace its list meanwhile: the scroll is tried until it holds.
        compose.waitUntil(10_000) { runCatching { compose.onAllNodes(list).onFirst().performScrollToNode(hasText(text, substring = true)) }.isSuccess }
        compose.onAllNodesWithText(text, substring = true).onFirst().performClick()
    }

    @Test
    fun aMockExamRunsToItsResultAndIsKeptInTheMockHistory() {
        startOnTab(compose, goal, "模拟考").use {
            compose.onNodeWithText("ESTADIFICAR PROVA OFICIAL").performScrollTo().performClick()
            // Once the speech engine is ready, 朗读 reads the question aloud.
            compose.waitFor("Vero")
            val speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
            speech.onInitListener.onInit(TextToSpeech.SUCCESS)
            compose.onNodeWithContentDescription("朗读").performClick()
            assertEquals(progress.restoreExam(goal, exams, questions)!!.questions.first().italian, speech.lastSpokenText)
            // The first question answered wrongly, every other one "Vero", then the last one ends the exam.
            val drawn = progress.restoreExam(goal, exams, questions)!!.questions
            repeat(exams.first().questionCount) { index ->
                compose.onNodeWithText(if (index == 0 && drawn[0].answer) "Falso" else "Vero").performClick()
                compose.onNodeWithText(if (index == exams.first().questionCount - 1) "Termina" else "Successiva").performClick()
            }
            compose.onNodeWithText("模拟考结果").assertExists()
            // The exam is kept in the mock history with every answer, each "Vero" counting right only on a true statement.
            val saved = progress.mockHistory(goal).single()
            val answered = saved.answerSnapshots()
            assertEquals(exams.first().questionCount, answered.size)
            assertEquals(answered.drop(1).count { it.answer }, saved.correctCount)
            assertEquals(saved.mistakeCount <= exams.first().maxErrors, saved.passed)
            compose.onAllNodesWithText(if (saved.passed) "Esame superato" else "Esame non superato").onFirst().assertExists()
            // The report names the official category of the wrong answer.
            val category = loadPracticeCategories(context).single { drawn[0].id in it.questionIds }.titleZh
            assertEquals(category, answered.first().category)
            compose.onAllNodesWithText(category, substring = true).onFirst().assertExists()
            // The restart at the bottom of the result, with no tab bar over it, draws a new exam at once, saved as the running one.
            compose.onNodeWithText("记录").assertDoesNotExist()
            compose.onNodeWithText("再来一套模拟").performScrollTo().performClick()
            compose.onNodeWithText("Vero").assertExists()
            assertNotNull(progress.restoreExam(goal, exams, questions))
        }
    }

    @Test
    // The exam's clock reads System.currentTimeMillis; instrumented, it reads Robolectric's clock, which the test moves on.
    @Config(instrumentedPackages = ["com.zalvetro.pro.MockScreenKt"])
    fun anExamThatRunsOutOfTimeIsHandedInWithItsOpenQuestionsWrong() {
        val profile = exams.first()
        startOnTab(compose, goal, "模拟考").use {
            compose.onNodeWithText("ESTADIFICAR PROVA OFICIAL").performScrollTo().performClick()
            compose.onNodeWithText("Vero").performClick()
            ShadowSystemClock.advanceBy(Duration.ofSeconds(profile.durationSeconds.toLong()))
            compose.mainClock.advanceTimeBy(1_100)
            compose.waitFor("模拟考结果")
            // One answered, the rest left open: handed in at the deadline, past the error limit, with the whole time used.
            val saved = progress.mockHistory(goal).single()
            assertEquals(profile.questionCount - saved.correctCount, saved.mistakeCount)
            assertEquals(profile.durationSeconds, saved.usedSeconds)
            assertFalse(saved.passed)
            compose.onAllNodesWithText("Esame non superato").onFirst().assertExists()
            // The way back at the bottom of the result leads to the home tab.
            compose.onNodeWithText("返回 Pro 首页").performScrollTo().performClick()
            compose.waitFor("当前目标 · ${goal.label}")
        }
    }

    @Test
    fun aPastMockOpensWithEachOfItsAnswers() {
        val drawn = questions.take(exams.single().questionCount)
        progress.recordExamAnswers(goal, exams.single(), drawn.map { it to true }, 120)
        startOnTab(compose, goal, "我的").use {
            open("考试记录")
            compose.onNodeWithText("选择一场考试记录查看每一道题的问题和回答。").assertExists()
            compose.onNodeWithText(progress.mockHistory(goal).single().let { java.time.Instant.ofEpochMilli(it.completedAtEpochMs) }
                .atZone(java.time.ZoneId.systemDefault()).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))).performClick()
            compose.onNodeWithText(drawn.first().italian).assertExists()
            compose.onNodeWithText("第 1 题").assertExists()
        }
    }

    // Two passed mocks of five and the goal's ten questions practised, two wrong, all without Chinese: 18 of 20 right.
    private fun recordReadyAnswers() {
        val practice = progress.forSession("sequential")
        questions.forEachIndexed { index, question ->
            val correct = index >= 2
            practice.recordAnswer(goal, question.id, correct, questions, index, if (correct) question.answer else !question.answer, false, null)
        }
        repeat(2) { progress.recordExamAnswers(goal, exams.single(), questions.take(exams.single().questionCount).map { it to it.answer }, 120) }
    }

    @Test
    fun theReadinessPageStaysLockedForAnUnpaidUserWhoseUnlockOpensTheMembership() {
        recordReadyAnswers()
        startOnTab(compose, goal, "首页").use {
            open("无中文准备度")
            compose.onNodeWithText("无中文准备度已锁定").assertExists()
            compose.onNodeWithText("可以准备去考了").assertDoesNotExist()
            compose.onNodeWithText("解锁无中文准备度").performScrollTo().performClick()
            compose.waitFor("选择学习期限")
        }
    }

    @Test
    @Config(shadows = [PaidAccount::class])
    fun aMembersReadinessLevelComesFromTheRecordedAnswers() {
        recordReadyAnswers()
        startOnTab(compose, goal, "首页").use {
            open("无中文准备度")
            compose.onNodeWithText("可以准备去考了").assertExists()
            compose.onAllNodesWithText("90%").onFirst().assertExists()
            compose.onNodeWithText("无中文准备度已锁定").assertDoesNotExist()
        }
    }

    @Test
    @Config(shadows = [PaidAccount::class])
    fun theSprintPlanOpensFromTheProfileAndItsRowOpensTheQuickLook() {
        startOnTab(compose, goal, "我的").use {
            // The plan opens from the profile; its smart-mistakes row opens the review, whose back shows the plan again.
            open("考前计划")
            compose.waitFor("考前准备度")
            open("先巩固自己的错题")
            compose.waitFor("智能错题复习")
            compose.onNodeWithContentDescription("返回").performClick()
            compose.waitFor("考前准备度")
            // Its quick-look row opens the quick look.
            open("考前速看")
            compose.waitFor("核心章节")
        }
    }

    @Test
    fun theQuickLookLeadsToThePassBibleWhoseHandoutsAreForMembers() {
        val lesson = ProGoalContent.learning(ProContentLoader.loadLearning(context, "lessons.v1.json"), goal, questions).lessons.first()
        startOnTab(compose, goal, "首页").use {
            open("考前速看")
            compose.onNodeWithText("核心章节").performClick()
            // An unpaid user is sent to the membership page instead of the handout.
            compose.onNodeWithText(lesson.titleZh).performClick()
            compose.waitFor("选择学习期限")
            compose.onNodeWithText("讲义").assertDoesNotExist()
        }
    }

    @Test
    @Config(shadows = [PaidAccount::class])
    fun aMemberReadsAPassBibleHandout() {
        val lesson = ProGoalContent.learning(ProContentLoader.loadLearning(context, "lessons.v1.json"), goal, questions).lessons.first()
        startOnTab(compose, goal, "首页").use {
            open("考前宝典")
            compose.onNodeWithText(lesson.titleZh).performClick()
            compose.onNodeWithText("讲义").assertExists()
            compose.onNodeWithText(lesson.sections.first().bodyZh, substring = true).assertExists()
        }
    }
}
