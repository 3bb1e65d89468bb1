/*
 * Robolectric UI tests of the app started on a CAP KB tab. Each test goes through the show helper,
 * which opens the given tab and closes the started app when the body ends. Each test drives the
 * screens by their Chinese labels and then reads back what the guest's ProPracticeProgress
 * recorded: wrong and seen ids, topic sessions, exam sessions and mock history. The visible 记录 tab
 * shows whether the tab bar is there. Tests with the PaidAccount shadow reach practice and exams,
 * while the one without it meets the paywall. The last two tests call save and startPractice
 * directly with their state holders.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performScrollToNode
import androidx.test.espresso.Espresso
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * A 3000dp tall window applies to every test unless a test sets its own qualifiers, as the route
 * test does with a phone-height window.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp")
class ProCapMainScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val progress = ProPracticeProgress(context)

    // What the app records for the guest, who holds the CAP KB goal.
    private val guest = ProPracticeProgress(ProLearningContext(context, null))

    /**
     * use closes what startOnTab returns even when an assertion in the body throws, so each test
     * leaves no running screen behind.
     */
    private fun show(tab: String, test: () -> Unit) = startOnTab(compose, ProTrack.CAP_KB, tab).use { test() }

    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    @Config(shadows = [PaidAccount::class])
    fun theCapHomeShowsItsStudyFeatures() {
        show("首页") {
        waitFor("复习错题")
        compose.onNodeWithText("当前目标 · CAP KB").assertExists()
        compose.onNodeWithText("每日练习").assertExists()
        compose.onNodeWithText("本周做一次模拟考").assertExists()
        // The CAP home shows the tab bar; the member's account button opens the membership page at once.
        compose.onNodeWithText("记录").assertExists()
        // The membership button can sit below the visible part of the home, so the first
        // scrollable container is scrolled to it before the click.
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("会员已开通"))
        compose.onNodeWithText("会员已开通").performClick()
        compose.waitFor("选择学习期限")
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp", shadows = [PaidAccount::class])
    fun eachCapHomeRouteOutsideTheCapPagesOpensItsPage() {
        show("首页") {
        waitFor("当前目标 · CAP KB")
        // Each pair is a home entry and a text found on the page it opens; the loop relies on back
        // returning to the home so the next entry can be scrolled to.
        listOf("课程" to "完整轻松学", "高频词专项" to "先看懂词，再看懂题", "驾照报名攻略" to "办理步骤", "考前清单与备忘" to "教练反馈与个人备忘")
            .forEach { (entry, page) ->
                compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(entry))
                compose.onNodeWithText(entry).performClick()
                compose.waitFor(page)
                // None of these pages shows the tab bar.
                compose.onNodeWithText("记录").assertDoesNotExist()
                // Back leaves the page for the CAP home.
                Espresso.pressBack()
                waitFor("当前目标 · CAP KB")
            }
        }
    }

    @Test
    fun anUnpaidUserMeetsThePaywallAndNoPracticeStarts() {
        show("题库") {
        waitFor("顺序练习")
        compose.onNodeWithText("顺序练习").performClick()
        compose.onNodeWithText("CAP KB 练题与模拟考试需要开通会员。").assertExists()
        // The refused tap records nothing: there is no sequential session, and orEmpty also covers
        // a guest with no CAP progress at all.
        assertFalse(guest.capProgress()?.sessions.orEmpty().containsKey("sequential"))
        // The dialog's way on is the membership page.
        compose.onNodeWithText("查看会员").performClick()
        compose.waitFor("选择学习期限")
        }
    }

    @Test
    @Config(shadows = [PaidAccount::class])
    fun aBankPracticeRecordsEachAnswerWithItsFeedback() {
        show("题库") {
        waitFor("顺序练习")
        compose.onNodeWithText("顺序练习").performClick()
        // The practice fills the window: no tab bar.
        compose.onNodeWithText("记录").assertDoesNotExist()
        // Question 1 (answer A), answered B: wrong, with the CAP explanation of the chosen option.
        compose.onNodeWithText("nascosto al passeggero").performClick()
        compose.onNodeWithText("提交这道题答案").performClick()
        compose.onNodeWithText("答错了").assertExists()
        compose.onNodeWithText("计价器不能对乘客隐藏。").assertExists()
        // Wrong ids carry the track name as prefix, so the first bank question is stored as
        // CAP_KB:1.
        assertEquals(setOf("CAP_KB:1"), guest.capProgress()!!.wrong)
        // Question 2 (answer A), answered A: right.
        compose.onNodeWithText("懂了，下一题").performClick()
        compose.onNodeWithText("presso la rimessa o la sede del vettore").performClick()
        compose.onNodeWithText("提交这道题答案").performClick()
        compose.onNodeWithText("答对了").assertExists()
        val snapshot = guest.snapshot(ProTrack.CAP_KB)
        // Both answered questions are seen, but only the wrongly answered one stays in the wrong
        // set.
        assertEquals(setOf("CAP_KB:1", "CAP_KB:2"), snapshot.seenIds)
        assertEquals(setOf("CAP_KB:1"), snapshot.wrongIds)
        }
    }

    @Test
    fun theBankListHidesTheTabBarUntilItsWayBack() {
        show("题库") {
        waitFor("全部题库")
        compose.onNodeWithText("全部题库").performClick()
        compose.waitFor("CAP KB 题库")
        compose.onNodeWithText("记录").assertDoesNotExist()
        compose.onNodeWithText("返回").performClick()
        waitFor("全部题库")
        compose.onNodeWithText("记录").assertExists()
        }
    }

    @Test
    @Config(shadows = [PaidAccount::class])
    fun aTopicRowOfTheBankOpensItsQuestions() {
        show("题库") {
        waitFor("NCC 与职业资格")
        compose.onNodeWithText("NCC 与职业资格").performClick()
        compose.onNodeWithText("Il servizio di noleggio con conducente (NCC) si prenota:", substring = true).assertExists()
        val session = guest.capProgress()!!.sessions.getValue("category:cap-kb.topic.ncc")
        // The topic row starts a session named after its category key, holding only the NCC
        // questions in the order 2, 8, 10.
        assertEquals(listOf("CAP_KB:2", "CAP_KB:8", "CAP_KB:10"), session.questions.map { it.id })
        }
    }

    @Test
    @Config(shadows = [PaidAccount::class])
    fun anExamRunToItsResultLandsInTheHistory() {
        show("模拟考") {
        waitFor("ESTADIFICAR PROVA OFICIAL")
        compose.onNodeWithText("ESTADIFICAR PROVA OFICIAL").performClick()
        val exam = guest.capProgress()!!.sessions.getValue("exam")
        // Three questions make the counts below work out: one right and two unanswered.
        assertEquals(3, exam.questions.size)
        // The first question answered right, the other two left open: two errors, one more than allowed.
        val first = exam.questions.first()
        // An option's label is its key, a dot and its Italian text, so the correct option is found
        // by building that string.
        compose.onNodeWithText(first.options.single { it.key == first.correctOptionKey }.let { "${it.key}. ${it.italian}" }).performClick()
        compose.onNodeWithText("Successiva").performClick()
        compose.onNodeWithText("Successiva").performClick()
        compose.onNodeWithText("Termina").performClick()
        // Termina asks for confirmation, and 交卷 hands the exam in.
        compose.onNodeWithText("交卷").performClick()
        // The result fills the window; its way back is the CAP home.
        waitFor("返回 Pro 首页")
        compose.onNodeWithText("记录").assertDoesNotExist()
        compose.onNodeWithText("返回 Pro 首页").performClick()
        waitFor("当前目标 · CAP KB")
        // single fails if the hand-in was stored more than once or not at all.
        val entry = guest.mockHistory(ProTrack.CAP_KB).single()
        assertEquals(1, entry.correctCount)
        assertEquals(2, entry.mistakeCount)
        assertFalse(entry.passed)
        // A handed-in exam is no longer running.
        assertNull(guest.capProgress()!!.sessions["exam"]?.takeUnless { it.completed })
        // The exam history, which fills the window too, lists it.
        compose.onNodeWithText("模拟考").performClick()
        waitFor("考试记录")
        compose.onNodeWithText("考试记录").performClick()
        waitFor("查看答题")
        compose.onNodeWithText("未通过").assertExists()
        compose.onNodeWithText("记录").assertDoesNotExist()
        }
    }

    @Test
    @Config(shadows = [PaidAccount::class])
    fun anExamWithAsManyErrorsAsTheRuleAllowsPasses() {
        show("模拟考") {
        waitFor("ESTADIFICAR PROVA OFICIAL")
        compose.onNodeWithText("ESTADIFICAR PROVA OFICIAL").performClick()
        val exam = guest.capProgress()!!.sessions.getValue("exam")
        // Two answered right, the last left open: one error, the catalogue's maxErrors.
        exam.questions.take(2).forEach { question ->
            compose.onNodeWithText(question.options.single { it.key == question.correctOptionKey }.let { "${it.key}. ${it.italian}" }).performClick()
            compose.onNodeWithText("Successiva").performClick()
        }
        compose.onNodeWithText("Termina").performClick()
        compose.onNodeWithText("交卷").performClick()
        val entry = guest.mockHistory(ProTrack.CAP_KB).single()
        assertEquals(1, entry.mistakeCount)
        assertTrue(entry.passed)
        }
    }

    @Test
    fun progressReadForOneAccountIsNeverWrittenForAnother() {
        // This is the same preferences file that ProPracticeProgress reads, so a write here can be
        // checked through progress.
        val prefs = context.getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE)
        val state = mutableStateOf(ProCapProgress().apply { favorites += "CAP_KB:1" })
        val error = mutableStateOf("")
        val revision = mutableIntStateOf(0)
        // Loaded for a signed-in owner, saved after the switch back to the guest account.
        save(ProDirectAccount(context), "6f1c3b9e-2a47-4c1d-9a55-0b7e3d2c8f10", prefs, context, state, error, revision)
        // Because the owner the state was loaded for is not the current guest, nothing is written
        // under cap_kb.v1 and the revision counter stays at zero.
        assertNull(prefs.getString("cap_kb.v1", null))
        assertEquals(0, revision.intValue)
        // Saved again with the matching guest owner, the favourite is written and read back
        // through the guest progress.
        save(ProDirectAccount(context), "guest", prefs, context, state, error, revision)
        assertEquals(setOf("CAP_KB:1"), progress.capProgress()!!.favorites)
    }

    @Test
    fun anEmptyPoolStartsNoPractice() {
        // The account is set active and the progress is empty, so the wrong mode has no questions
        // to draw from.
        val account = ProDirectAccount(context).apply { active = true }
        val catalog = ProCapCatalog.decode(context.assets.open("cap-kb.v1.json").bufferedReader().use { it.readText() })
        val practice = mutableStateOf<ProCapSession?>(null)
        val error = mutableStateOf("")
        val route = mutableStateOf("hub")
        val prefs = context.getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE)
        // The wrong mode is asked for; the start must leave practice null, keep the route on hub
        // and set the error message instead.
        startPractice(
            account, ProCapProgress(), catalog, {}, mutableStateOf(false), emptyList(), prefs, practice, "guest", prefs, context,
            mutableStateOf(ProCapProgress()), error, mutableIntStateOf(0), route, "wrong",
        )
        assertNull(practice.value)
        assertEquals("hub", route.value)
        assertEquals("还没有错题，先去练几题吧。", error.value)
    }
}
