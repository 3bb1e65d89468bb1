package com.zalvetro.pro

import android.content.Context
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Each job of the lessons area, started from MainActivity through the goal picker and the profile card of a member. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [PaidAccount::class])
class LessonsJobsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val learning = ProLearningContext(ApplicationProvider.getApplicationContext(), null)

    private fun scrollTo(text: String) =
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring = true))

    private fun tap(text: String) {
        compose.waitForIdle()
        // A row below the fold is composed only once the list scrolls to it.
        if (compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()) scrollTo(text)
        compose.onAllNodesWithText(text, substring = true).onFirst().performClick()
    }

    /** Starts the app, picks the goal and opens the profile card of the route. */
    private fun openCard(goal: String, card: String, job: () -> Unit) {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitFor("选择你的学习目标")
            compose.onNodeWithText(goal).performClick()
            passFirstUse(compose)
            compose.waitFor("我的")
            compose.onNodeWithText("我的").performClick()
            compose.waitFor("我的学习")
            tap(card)
            job()
        }
    }

    @Test
    fun aLessonFoundBySearchIsMarkedCompleted() = openCard("Patente C", "完整轻松学 Patente") {
        compose.waitFor("完整轻松学 · Patente C")
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("cronotachigrafo")
        compose.waitFor("搜索结果")
        tap("行车记录仪与限速器")
        tap("标记为已完成")
        compose.waitFor("✓ 已完成本课")
        assertTrue("C-TACHO" in ProPracticeProgress(learning).snapshot(ProTrack.PATENTE_C).completedLessonIds)
    }

    @Test
    fun aNumberRuleIsAnswered() = openCard("CQC Merci", "数字记忆") {
        compose.waitFor("数字速记")
        tap("Il periodo di guida giornaliero")
        compose.onAllNodesWithText("VERO 对").onFirst().performClick()
        compose.waitFor("✓ 答对了")
        compose.waitFor("记住数字：9")
    }

    @Test
    fun aDirectionDrillKeepsAWrongAnswerInItsStats() = openCard("Patente C", "方向训练") {
        compose.waitFor("Giri a destra.")
        // The first prompt points right; the learner answers left.
        tap("←  sinistra")
        compose.waitFor("正确答案：右")
        val stats = ProPracticeProgress(learning).directionStats(ProTrack.PATENTE_C)
        assertEquals(1, stats.total)
        assertEquals(0, stats.correct)
        assertEquals("左", stats.records.single().selected)
    }

    @Test
    fun aTextbookUnitsLessonOpensItsPracticeWhoseKnowledgePointOpensALesson() = openCard("Patente C", "完整轻松学 Patente") {
        tap("按教材顺序查看全部知识点")
        tap("第一章 货车装置与装载")
        tap("1. 记录仪与限速器")
        compose.waitFor("约 5 分钟阅读")
        compose.waitFor("记住记录仪记录什么")
        // The lesson's practice button, at the bottom of the page, opens its questions with no tab bar over them.
        tap("马上打靶练题")
        compose.waitFor("练相关题 · 记录仪与限速器")
        compose.onNodeWithText("记录").assertDoesNotExist()
        compose.onNodeWithText("VERO").performClick()
        compose.onNodeWithText("确认作答").performClick()
        // The answered question's knowledge point opens its lesson.
        compose.onNodeWithText("查看对应知识点").performScrollTo().performClick()
        compose.waitFor("Cronotachigrafo e limitatore")
        compose.onNodeWithText("练相关题", substring = true).assertDoesNotExist()
    }

    @Test
    fun aCheckedGuideStepIsKeptAfterARestart() {
        openCard("Patente C", "驾照报名攻略") {
            tap("办理步骤")
            tap("确认报考条件")
            compose.waitFor("✓")
        }
        val prefs = learning.getSharedPreferences("pro_driving_guide", Context.MODE_PRIVATE)
        assertEquals(true, drivingGuideValue(prefs, ProTrack.PATENTE_C, "step:eligibility"))
        // The next start shows the step still checked.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitFor("我的")
            compose.onNodeWithText("我的").performClick()
            compose.waitFor("我的学习")
            tap("驾照报名攻略")
            tap("办理步骤")
            compose.waitFor("确认报考条件")
            compose.onNodeWithText("✓").assertExists()
        }
    }

    @Test
    fun aPreparationNoteIsSaved() = openCard("Patente C", "练车日志与考前清单") {
        compose.waitFor("教练反馈与个人备忘")
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("倒车入库要先看右镜")
        tap("保存日志")
        compose.waitFor("日志已保存")
        val prefs = learning.getSharedPreferences("pro_preparation", Context.MODE_PRIVATE)
        assertEquals("倒车入库要先看右镜", prefs.getString("PATENTE_C.journal", null))
    }

    @Test
    fun aGalleryPictureOpens() = openCard("Patente C", "车辆与部件识别") {
        tap("轮胎")
        compose.waitFor("出发前检查轮胎气压和花纹深度。")
        compose.waitFor("意大利语关键词：pneumatici")
    }
}
