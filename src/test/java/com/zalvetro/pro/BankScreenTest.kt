/*
 * Robolectric Compose tests drive the Patente C question bank through its screens (category
 * practice, search, lesson links and problem reports) and then check what the app stored. Each UI
 * test opens the app on a tab with startOnTab and runs its steps inside use, so whatever that
 * returns is closed after the block. The guest ProLearningContext and ProPracticeProgress fields
 * read the same stored state the screens write, so assertions made after the taps see the recorded
 * answers. The last test writes the feedback preferences directly and checks that
 * ProFeedbackStore.save keeps a record it cannot parse.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BankScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    // The guest's own learning context, as the app gives it.
    private val context = ProLearningContext(ApplicationProvider.getApplicationContext(), null)
    private val progress = ProPracticeProgress(context)

    /**
     * Opens the app on the "题库" tab of the PATENTE_C goal and runs the test body inside use, so
     * the screen is released even when an assertion throws.
     */
    private fun showBank(test: () -> Unit) = startOnTab(compose, ProTrack.PATENTE_C, "题库").use { test() }

    /**
     * Taps the choice first and then the confirm button; the verdict lines the tests check are
     * read only after both taps.
     */
    private fun answer(choice: String) {
        compose.onNodeWithText(choice).performClick()
        compose.onNodeWithText("确认作答").performClick()
    }

    @Test
    fun aCategoryIsPractisedAndItsAnswersAreRecorded() {
        showBank {
        // The category list may not hold the row until it is scrolled to, so the first node with a
        // scroll-to-node action is scrolled to it before the tap.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("车辆装置与检查"))
        compose.onNodeWithText("车辆装置与检查").performClick()
        // The category runs by official number: 1001 (VERO) first, then 1002 (FALSO).
        compose.onNodeWithText("官方题号 1001").assertExists()
        answer("VERO")
        compose.onNodeWithText("你的答案 VERO · 正确答案 VERO（对）").assertExists()
        compose.onNodeWithText("下一题").performClick()
        compose.onNodeWithText("官方题号 1002").assertExists()
        // Question 1002's answer is FALSO, so choosing VERO gives the wrong verdict and the "why
        // wrong" prompt.
        answer("VERO")
        compose.onNodeWithText("你的答案 VERO · 正确答案 FALSO（错）").assertExists()
        compose.onNodeWithText("这题为什么错？").assertExists()
        // The AI teacher is for members: an unpaid user meets the paywall instead.
        compose.onNodeWithText("还是没懂？AI 老师换个说法").performScrollTo().performClick()
        compose.onNodeWithText(PRO_QUESTION_TEACHER_PAYWALL).assertExists()
        compose.onNodeWithText("知道了").performClick()

        // Outcomes are kept per session key, here "category:c-vehicle", as a JSONArray of objects
        // with id and correct in answer order; the expected list is 1001 right, then 1002 wrong.
        val outcomes = progress.forSession("category:c-vehicle").practiceOutcomes(ProTrack.PATENTE_C)
        assertEquals(listOf("1001" to true, "1002" to false), (0 until outcomes.length()).map { outcomes.getJSONObject(it).let { o -> o.getString("id") to o.getBoolean("correct") } })
        // The goal-wide snapshot merges sessions: both ids are seen, and only 1002 is wrong.
        val snapshot = progress.snapshot(ProTrack.PATENTE_C)
        assertTrue(snapshot.seenIds.containsAll(listOf("1001", "1002")))
        assertEquals(setOf("1002"), snapshot.wrongIds)

        // Leaving and opening the category again resumes at the question left off.
        compose.onNodeWithContentDescription("返回").performClick()
        compose.onNodeWithText("继续上次练习").assertExists()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("车辆装置与检查"))
        // Reopening the same category lands on 1002, the last question answered, rather than on
        // 1001.
        compose.onNodeWithText("车辆装置与检查").performClick()
        compose.onNodeWithText("官方题号 1002").assertExists()
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun theSearchFindsByNumberAndByChineseAndOpensAResult() {
        showBank {
        // A number query shows question 1004 and hides the cronotachigrafo question, so the result
        // list is filtered rather than only ranked.
        compose.onNodeWithText("搜索题号、意大利语或中文").performTextInput("1004")
        compose.onNodeWithText("Prima di partire è opportuno controllare la pressione degli pneumatici.", substring = true).assertExists()
        compose.onNodeWithText("Il cronotachigrafo", substring = true).assertDoesNotExist()
        // Another goal's question is not in this bank.
        compose.onNodeWithText("1004").performTextReplacement("紧急出口")
        compose.onNodeWithText("没有找到符合条件的题目").assertExists()
        // A Chinese query reaches the cronotachigrafo question, which the practice then shows as
        // official number 1001.
        compose.onNodeWithText("紧急出口").performTextReplacement("行车记录仪")
        compose.onNodeWithText("Il cronotachigrafo registra", substring = true).performClick()
        compose.onNodeWithText("练这道题").performScrollTo().performClick()
        compose.onNodeWithText("官方题号 1001").assertExists()
        // The finished round starts again with no tab bar over its practice.
        answer("VERO")
        compose.onNodeWithText("下一题").performClick()
        compose.onNodeWithText("继续").performClick()
        compose.onNodeWithText("稍后再说").performClick()
        compose.onNodeWithText("再练一次").performClick()
        compose.onNodeWithText("官方题号 1001").assertExists()
        compose.onNodeWithText("记录").assertDoesNotExist()
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun theSearchTileOfHomeAndTheSearchCardOfTheProfileOpenTheBanksSearch() {
        // The home tile and the profile card are both expected to open the same search field; one
        // queries by number and the other by Chinese.
        startOnTab(compose, ProTrack.PATENTE_C, "首页").use {
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("题库搜索"))
            compose.onNodeWithText("题库搜索").performClick()
            compose.onNodeWithText("搜索题号、意大利语或中文").performTextInput("1004")
            compose.onNodeWithText("Prima di partire è opportuno", substring = true).assertExists()
            compose.onNodeWithText("我的").performClick()
            compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("题库搜索"))
            compose.onNodeWithText("题库搜索").performClick()
            compose.onNodeWithText("搜索题号、意大利语或中文").performTextInput("行车记录仪")
            compose.onNodeWithText("Il cronotachigrafo registra", substring = true).assertExists()
        }
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun aSequentialQuestionsKnowledgePointOpensItsLessonWhoseBackLeadsToTheBank() {
        showBank {
        compose.onNodeWithText("顺序练习").performClick()
        answer("VERO")
        // The lesson opens with no tab bar; back leaves it for the lessons, then for the bank.
        compose.onNodeWithText("查看对应知识点").performScrollTo().performClick()
        compose.waitFor("Cronotachigrafo e limitatore")
        compose.onNodeWithText("记录").assertDoesNotExist()
        Espresso.pressBack()
        compose.waitFor("完整轻松学 · Patente C")
        Espresso.pressBack()
        compose.waitFor("题库练习")
        compose.onNodeWithText("记录").assertExists()
        }
    }

    @Test
    fun aProblemReportIsSavedOnTheDevice() {
        showBank {
        compose.onNodeWithText("顺序练习").performClick()
        compose.onNodeWithText("报告题目").performScrollTo().performClick()
        compose.onNodeWithText("翻译不准确").performClick()
        compose.onNodeWithText("确认提交").performClick()
        // The report is saved off the tap, so the test polls the store for up to 5 seconds and
        // then lets the UI go idle before it reads the latest toast.
        compose.waitUntil(5_000) { ProFeedbackStore.load(context, ProTrack.PATENTE_C).isNotEmpty() }
        compose.waitForIdle()
        val saved = ProFeedbackStore.load(context, ProTrack.PATENTE_C).single()
        assertEquals("1001", saved.subject.officialQuestionId)
        assertEquals(ProFeedbackReason.translationInaccurate, saved.reason)
        // Without a signed-in account the report stays on the device.
        assertEquals("反馈已本地保存，联网后可提交", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun aNewReportKeepsAnEarlierRecordThisVersionCannotRead() {
        val prefs = context.getSharedPreferences("pro_content_feedback", Context.MODE_PRIVATE)
        // commit writes synchronously, so the store already sees one record whose reason is
        // unknown to ProFeedbackReason.
        prefs.edit().putString("records", JSONArray().put(JSONObject().put("id", "older").put("reason", "aLaterReason")).toString()).commit()
        val question = ProContentLoader.load(context, "content.v1.json").first()
        ProFeedbackStore.save(context, ProFeedbackSubject(question, ProTrack.PATENTE_C), ProFeedbackReason.translationInaccurate, "")
        val stored = JSONArray(prefs.getString("records", null))
        // Two records remain: the new one at index 0, with the unreadable older one kept after it.
        assertEquals(2, stored.length())
        assertEquals("older", stored.getJSONObject(1).getString("id"))
    }
}
