/*
 * Runs the mistake review routes through the whole app: plain wrong-answer review, the smart
 * review's reason groups, the radar with and without its backend, and the trap categories. Wrong
 * answers and their reasons are recorded through the guest's progress before launch, and
 * openFromHome then goes through the goal picker and onboarding as a first start. The last test
 * first starts a stub backend and syncs answers from several accounts, so the radar has a board to
 * show.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.Instant
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MistakesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The goal picked in openFromHome, and the track every answer is recorded under.
     */
    private val track = ProTrack.PATENTE_C
    // The guest's own progress, as the app keeps it.
    private val progress = ProPracticeProgress(ProLearningContext(context, null))

    // Earlier answers, each wrong with the reason picked for it.
    private fun answeredWrong(vararg reasons: Pair<String, String>) {
        // Loaded here so each answer is recorded with the shipped question as its one-item queue.
        val questions = ProContentLoader.load(context, "content.v1.json")
        // The session name marks where these answers came from; each is recorded at position 0 of
        // its own queue.
        val session = progress.forSession("category:c-vehicle")
        session.beginPractice(track)
        reasons.forEach { (id, reason) ->
            val question = questions.single { it.id == id }
            session.recordAnswer(track, id, false, listOf(question), 0, !question.answer, false, null)
            // The reason is saved after the wrong answer, for the question it belongs to.
            progress.saveErrorReason(track, id, reason)
        }
    }

    // From the first start: the goal, then the home tile of the route.
    private fun openFromHome(tile: String) {
        compose.waitFor("选择你的学习目标")
        compose.onNodeWithText("Patente C").performClick()
        passFirstUse(compose)
        compose.waitFor("记录")
        // The tile may sit below the fold, so the home list scrolls until it is composed.
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(tile))
        compose.onNodeWithText(tile).performClick()
    }

    /**
     * Picking an option does not submit it; the confirm button does.
     */
    private fun answer(choice: String) {
        compose.onNodeWithText(choice).performClick()
        compose.onNodeWithText("确认作答").performClick()
    }

    @Test
    fun theWrongAnswersArePractisedAndARightOneIsCleared() {
        // Two wrong answers, so the review round holds 2, starting from 1001.
        answeredWrong("1001" to "看漏关键词", "1002" to "规则不知道")
        ActivityScenario.launch(MainActivity::class.java).use {
            openFromHome("复习错题")
            compose.waitFor("第 1 / 2")
            compose.onNodeWithText("官方题号 1001").assertExists()
            // VERO is 1001's right answer, so it leaves the wrong set.
            answer("VERO")
            // The answer is stored after the UI settles, so the test waits before reading
            // progress.
            compose.waitForIdle()
            assertEquals(setOf("1002"), progress.snapshot(track).wrongIds)
        }
    }

    @Test
    fun aReasonGroupOfTheSmartReviewPractisesItsQuestions() {
        answeredWrong("1001" to "看漏关键词", "1002" to "规则不知道")
        ActivityScenario.launch(MainActivity::class.java).use {
            openFromHome("智能错题")
            compose.waitFor("全部错题")
            // Without its backend the radar card offers 重新检测, which asks again on the review itself: no tab bar lies over it.
            compose.waitUntil(10_000) { runCatching { compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("重新检测")) }.isSuccess }
            compose.onNodeWithText("记录").assertDoesNotExist()
            compose.onNodeWithText("重新检测").performClick()
            compose.waitFor("暂时无法读取 Pro 全站榜，请稍后重试。")
            // Each reason is a group of its own.
            compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("规则不知道强化"))
            compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("看漏关键词强化"))
            // Only 1001 carries 看漏关键词, so its round holds one question.
            compose.onNodeWithText("看漏关键词强化").performClick()
            compose.waitFor("第 1 / 1")
            compose.onNodeWithText("官方题号 1001").assertExists()
            answer("VERO")
            compose.waitForIdle()
            // Answering from a reason group clears the question from the same wrong set as plain
            // review.
            assertEquals(setOf("1002"), progress.snapshot(track).wrongIds)
        }
    }

    @Test
    fun theRadarWithoutItsBackendShowsItsErrorAndTheTrapCategoriesOpenTheirQuestions() {
        // No answers are seeded: the radar's trap categories come from the goal's questions alone.
        ActivityScenario.launch(MainActivity::class.java).use {
            openFromHome("错题雷达")
            compose.waitFor("全站最难题集")
            // No backend is running here, so the board's refresh leads to the error text.
            compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("刷新"))
            compose.waitFor("暂时无法读取 Pro 全站榜，请稍后重试。")
            // This goal's trap words are deve / può (1003, 1007-1010) and non (1003 "non sporgere", 1008 "non deve"): two categories.
            compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("2 大易错题型分类"))
            compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("non 否定句陷阱"))
            compose.onNodeWithText("deve / può 义务与许可", substring = true).assertExists()
            compose.onNodeWithText("non 否定句陷阱").performClick()
            // The round holds the category's two questions, the first of them shown.
            compose.waitFor("第 1 / 2")
            // Either question may come first, so the check accepts either one.
            assertTrue(listOf("1003", "1008").any { compose.onAllNodesWithText("官方题号 $it").fetchSemanticsNodes().isNotEmpty() })
        }
    }

    @Test
    fun theRadarShowsTheBoardTheBackendComputesFromSyncedAnswers() {
        // Starts the stub backend before any account logs in, so registration and sync reach it.
        stubs.Stubs.start()
        // Five users each sync ten answers to 1001, four of them wrong: 50 attempts, 20 wrong.
        // The last one stays signed in for the app's start.
        repeat(5) {
            // A fresh account each round, registered with a random address, so the five count as
            // separate users.
            val account = ProDirectAccount(context)
            onMain {
                account.run { account.login("${UUID.randomUUID()}@example.test", "secret-password", register = true) }
                // A device must be registered first; its id is what the sync call sends.
                val device = account.api("/api/devices/register", JSONObject().put("installationId", UUID.randomUUID().toString())
                    .put("platform", "android_china").put("appVersion", "1.3.1").put("deviceProof", "android-id:test")).getString("deviceId")
                val events = JSONArray()
                // Answers 0 to 3 are wrong and 4 to 9 right: 4 wrong of 10, so five users give 20
                // wrong of 50, a 40% rate.
                repeat(10) { n ->
                    events.put(JSONObject().put("id", UUID.randomUUID().toString()).put("at", Instant.now().toString())
                        .put("payload", JSONObject().put("kind", "answer").put("goal", track.name).put("questionId", "1001")
                            .put("selected", n >= 4).put("correct", n >= 4)))
                }
                account.api("/api/sync/native", JSONObject().put("deviceId", device).put("events", events))
            }
            account.close()
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            openFromHome("错题雷达")
            compose.waitFor("全站最难题集")
            // The board's row: 20 of 50 answers wrong.
            compose.waitFor("车辆装置与检查 · 错率 40% · 50 人答过")
            // The text and the rate are matched on one node, so the rate must belong to 1001's
            // row.
            compose.onNode(hasText("Il cronotachigrafo registra i tempi di guida e di riposo del conducente.") and hasText("错率 40%", substring = true))
                .assertExists()
        }
    }
}
