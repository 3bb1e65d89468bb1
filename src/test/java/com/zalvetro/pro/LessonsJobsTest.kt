package com.zalvetro.pro

import android.content.Context
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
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
    fun aLessonFoundBySearchIsMarkedCompletedAndItsQuizAnswered() = openCard("Patente C", "完整轻松学 Patente") {
        compose.waitFor("完整轻松学 · Patente C")
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("cronotachigrafo")
        compose.waitFor("搜索结果")
        tap("行车记录仪与限速器")
        tap("标记为已完成")
        compose.waitFor("✓ 已完成本课")
        assertTrue("C-TACHO" in ProPracticeProgress(learning).snapshot(ProTrack.PATENTE_C).completedLessonIds)
        // The lesson's quiz on its page: its two questions (1001 VERO, 1002 FALSO) both answered VERO.
        // The lesson scrolled to its end (the practice button): the quiz button above it shows clear of the tab bar.
        compose.onNode(hasScrollAction() and hasAnyDescendant(hasText("✓ 已完成本课"))).performScrollToNode(hasText("马上打靶练题", substring = true))
        compose.onNodeWithText("本课小测").performClick()
        repeat(2) {
            compose.waitFor("本课小测 · 第 ${it + 1} / 2 题")
            compose.onAllNodesWithText("VERO 对").onFirst().performClick()
            tap(if (it == 0) "下一题" else "查看结果")
        }
        compose.waitFor("本课小测完成：答对 1 / 2")
        compose.waitFor("成绩已记录")
        val quiz = learning.getSharedPreferences("pro_lesson_quiz", Context.MODE_PRIVATE).getString("PATENTE_C|C-TACHO", null)!!
        assertEquals(1 to 2, org.json.JSONObject(quiz).let { it.getInt("correct") to it.getInt("total") })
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
    fun aComparisonCardIsAnswered() = openCard("Patente C", "易混淆对照") {
        compose.waitFor("Il rallentatore sostituisce completamente il freno di servizio.")
        tap("FALSO 错")
        compose.waitFor("✓ 答对了")
        compose.waitFor("rallentatore（缓速器） ↔ freno di servizio（行车制动器）")
    }

    @Test
    fun aTrapPatternOfPatenteCIsPractised() = openCard("Patente C", "陷阱词训练") {
        compose.waitFor("真假题规律")
        // Patente C's pattern words stand in true and in false questions alike.
        tap("不能凭词判断")
        compose.waitFor("veicolo")
        tap("carico")
        compose.waitFor("VERO 4 · FALSO 1")
        // Its one false question, judged, then its answer and rule shown.
        compose.onNodeWithText("FALSO").performClick()
        compose.waitFor("Il carico del veicolo può sporgere posteriormente senza alcuna segnalazione.")
        tap("我已判断 · 查看答案和原因")
        compose.waitFor("货物向后伸出时必须挂红白条纹的伸出货物标志牌。")
    }

    @Test
    fun aCapLessonOpensFromTheLessonsPageAndItsQuizIsAnswered() = startOnTab(compose, ProTrack.CAP_KB, "我的").use {
        compose.waitFor("我的学习")
        tap("完整轻松学 Patente")
        tap("出租车与 NCC")
        compose.waitFor("分清出租车和 NCC 的服务规则。")
        compose.waitFor("计价器可以对乘客隐藏吗？")
        // Its anchors bind the lesson to the three CAP questions it teaches.
        val bundle = ProContentLoader.loadLearning(learning, "lessons.v1.json")
        val catalog = ProCapCatalog.decode(learning.assets.open("cap-kb.v1.json").bufferedReader().use { it.readText() })
        val lesson = bundle.lessons.single { it.id == "CAP-TAXI" }
        assertEquals(listOf("CAP_KB:1", "CAP_KB:2", "CAP_KB:3"), ProCapLessonBinding.questions(lesson, bundle, catalog, ProTrack.CAP_KB).map { it.id })
        // Its quiz on the lesson page asks those three: A is right for 1 and 2, wrong for 3.
        tap("本课小测")
        repeat(3) {
            compose.waitFor("第 ${it + 1} / 3 题")
            compose.onAllNodesWithText("A").onLast().performClick()
            tap("提交")
            tap(if (it < 2) "下一题" else "查看结果")
        }
        compose.waitFor("完成：确定答对 2 / 3")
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
        // Back from the practice shows the lesson again.
        Espresso.pressBack()
        compose.waitFor("记住记录仪记录什么")
        tap("马上打靶练题")
        compose.onNodeWithText("VERO").performClick()
        compose.onNodeWithText("确认作答").performClick()
        // The answered question's knowledge point opens its lesson.
        compose.onNodeWithText("查看对应知识点").performScrollTo().performClick()
        compose.waitFor("Cronotachigrafo e limitatore")
        compose.onNodeWithText("练相关题", substring = true).assertDoesNotExist()
        // Back from it shows the lessons, then the profile, whose card opens the lessons again on their list.
        Espresso.pressBack()
        compose.waitFor("完整轻松学 · Patente C")
        Espresso.pressBack()
        tap("完整轻松学 Patente")
        compose.waitFor("完整轻松学 · Patente C")
        compose.onNodeWithText("Cronotachigrafo e limitatore").assertDoesNotExist()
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
    fun twoQuotesTypedIntoTheCostCalculatorGiveTheirTotals() = openCard("Patente C", "驾照报名攻略") {
        tap("费用与报价对比")
        tap("2 家")
        // Six fields a quote (name, registration, included and extra driving, exam vehicle, other): the
        // first's registration typed as "3", then "50"; the second's registration and exam vehicle.
        val field = { index: Int -> compose.onAllNodes(hasSetTextAction())[index].performScrollTo() }
        field(1).performTextInput("3")
        field(1).performTextInput("50")
        field(7).performTextInput("100")
        field(10).performTextInput("20,5")
        compose.waitFor("合计 € 350.00")
        compose.waitFor("合计 € 120.50")
        val prefs = learning.getSharedPreferences("pro_driving_guide", Context.MODE_PRIVATE)
        assertEquals("350", drivingGuideValue(prefs, ProTrack.PATENTE_C, "quote:1:registration"))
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
