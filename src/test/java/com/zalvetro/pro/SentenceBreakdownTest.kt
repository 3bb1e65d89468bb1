package com.zalvetro.pro

import android.content.Context
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class SentenceBreakdownTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    private fun tap(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun aSentenceIsBrokenDownAnsweredAndCountedForTheDay() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitFor("选择你的学习目标")
            compose.onNodeWithText("Patente C").performClick()
            passFirstUse(compose)
            compose.waitFor("每日练习")
            compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("一句拆懂"))
            compose.onNodeWithText("一句拆懂").performClick()
            // The first visit explains the steps; skipping it leaves today's count at zero.
            compose.waitFor("暂时跳过")
            tap("暂时跳过")
            compose.onNodeWithText("今日已拆 0 / 8 句").assertExists()
            tap("开始今日拆句")

            tap("我看懂了，开始拆分")
            // One chunk first gets a wrong role, then its right one.
            tap("Il carico")
            tap("怎么规定")
            compose.onNodeWithText("作用：怎么规定").assertExists()
            tap("Il carico")
            tap("谁／什么")
            tap("deve essere sistemato")
            tap("怎么规定")
            tap("in modo da non sporgere")
            tap("否定范围")
            tap("oltre la sagoma del veicolo.")
            tap("地点／范围")
            tap("检查拆分")
            compose.onNodeWithText("拆对了，每一块的作用都正确。").assertExists()
            tap("继续：找主干并作答")

            tap("货物必须摆放好，不得超出车辆外廓")
            tap("Vero")
            tap("提交")
            compose.onNodeWithText("完全正确").assertExists()

            // Back at the start, the day's count has moved; the attempt is kept in the guest's preferences.
            compose.onNodeWithContentDescription("返回").performClick()
            compose.onNodeWithText("今日已拆 1 / 8 句").assertExists()
            val saved = ProLearningContext(context, null).getSharedPreferences("pro_sentence_breakdown.PATENTE_C", Context.MODE_PRIVATE)
                .getString("snapshot", null)!!.let(ProSentenceSaved::decode)
            val attempt = saved.attempts.single()
            assertEquals("s-1003", attempt.itemID)
            assertEquals(ProSentenceOutcome(true, true, true, null, 0), attempt.outcome)
        }
    }

    @Test
    fun aMissedSentenceIsAskedAgainAndNoOtherDropsOut() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitFor("选择你的学习目标")
            compose.onNodeWithText("Patente C").performClick()
            passFirstUse(compose)
            compose.waitFor("每日练习")
            compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("一句拆懂"))
            compose.onNodeWithText("一句拆懂").performClick()
            compose.waitFor("暂时跳过")
            tap("暂时跳过")
            tap("开始今日拆句")
            tap("我看懂了，开始拆分")
            listOf("Il carico" to "谁／什么", "deve essere sistemato" to "怎么规定", "in modo da non sporgere" to "否定范围", "oltre la sagoma del veicolo." to "地点／范围")
                .forEach { (chunk, role) -> tap(chunk); tap(role) }
            tap("检查拆分")
            tap("继续：找主干并作答")
            // The wrong skeleton misses the first sentence: it comes again before the second, which stays in the session.
            tap("货物可以超出车辆外廓")
            tap("Vero")
            tap("提交")
            val session = ProLearningContext(context, null).getSharedPreferences("pro_sentence_breakdown.PATENTE_C", Context.MODE_PRIVATE)
                .getString("snapshot", null)!!.let(ProSentenceSaved::decode).session!!
            assertEquals(listOf("s-1003", "s-1003", "s-1005"), session.itemIDs)
        }
    }

    private val raw = context.assets.open("sentence-breakdown.v1.json").bufferedReader().use { it.readText() }

    private suspend fun sources(track: ProTrack) =
        loadProSentenceRepository(track, context, ProContentLoader.load(context, "content.v1.json")).getOrThrow().sources

    private fun tracks(track: ProTrack) = learningTracks(track).map { it.name }.toSet()

    private fun edited(itemId: String, edit: (JSONObject) -> Unit): String {
        val root = JSONObject(raw)
        val items = root.getJSONArray("items")
        (0 until items.length()).map(items::getJSONObject).first { it.getString("id") == itemId }.let(edit)
        return root.toString()
    }

    @Test
    fun onlyTheGoalsItemsMustMatchTheirQuestionButEveryItemMustJoinToItsText() = kotlinx.coroutines.runBlocking {
        val patenteC = sources(ProTrack.PATENTE_C)
        val patenteD = sources(ProTrack.PATENTE_D)
        val cap = sources(ProTrack.CAP_KB)
        // The shipped file binds every goal's items to their questions, CAP's to the CAP catalogue.
        assertEquals(listOf("s-1003", "s-1005"), ProSentencePolicy.content(raw, tracks(ProTrack.PATENTE_C), patenteC).second.map { it.id })
        assertEquals(listOf("s-cap-1"), ProSentencePolicy.content(raw, tracks(ProTrack.CAP_KB), cap).second.map { it.id })

        // A signature that no longer matches the question refuses the file for that goal only.
        val stale = edited("s-1003") { it.put("sourceSignature", "0".repeat(64)) }
        assertTrue(runCatching { ProSentencePolicy.content(stale, tracks(ProTrack.PATENTE_C), patenteC) }.isFailure)
        assertEquals(listOf("s-2003"), ProSentencePolicy.content(stale, tracks(ProTrack.PATENTE_D), patenteD).second.map { it.id })

        // The answer key must follow the question's answer.
        val flipped = edited("s-1003") { it.put("correctAnswerKey", "FALSO") }
        assertTrue(runCatching { ProSentencePolicy.content(flipped, tracks(ProTrack.PATENTE_C), patenteC) }.isFailure)

        // Chunks that no longer join to the Italian text refuse the file for every goal.
        val split = edited("s-1003") { it.getJSONArray("chunks").getJSONObject(0).put("text", "Il  carico") }
        assertTrue(runCatching { ProSentencePolicy.content(split, tracks(ProTrack.PATENTE_D), patenteD) }.isFailure)
    }

    private fun attempt(n: Int, parse: Boolean, skeleton: Boolean, rule: Boolean, hints: Int = 0) =
        ProSentenceAttempt("t$n", "s-1003", "sig", "2025-01-01T00:00:0${n}Z", ProSentenceOutcome(parse, skeleton, rule, null, hints))

    @Test
    fun masteryRisesOnlyWithoutHintsAndAMissCapsIt() {
        val clean = attempt(1, parse = true, skeleton = true, rule = true)
        assertEquals(3, ProSentencePolicy.progress(listOf(clean)).masteryLevel)
        // A hint holds a correct sentence at level 2, even from 3.
        assertEquals(2, ProSentencePolicy.progress(listOf(clean, attempt(2, true, true, true, hints = 1))).masteryLevel)
        // A lucky answer without a first-try parse is a miss: level 3 falls to 2, the streak ends.
        val missed = ProSentencePolicy.progress(listOf(clean, attempt(2, parse = false, skeleton = true, rule = true)))
        assertEquals(2, missed.masteryLevel)
        assertEquals(0, missed.consecutiveCorrect)
        // A miss on a fresh sentence lifts it to level 1; a wrong rule answer after a good parse reaches only 2.
        assertEquals(1, ProSentencePolicy.progress(listOf(attempt(1, false, false, false))).masteryLevel)
        assertEquals(2, ProSentencePolicy.progress(listOf(attempt(1, true, true, false))).masteryLevel)
    }

    @Test
    fun aResumedSessionDropsChangedSentencesAndKeepsItsPlace() = kotlinx.coroutines.runBlocking {
        val (_, items) = ProSentencePolicy.content(raw, tracks(ProTrack.PATENTE_C), sources(ProTrack.PATENTE_C))
        val byId = items.associateBy { it.id }
        val signatures = items.associate { it.id to it.sourceSignature }
        val saved = ProSentenceSession(token = "t", itemIDs = listOf("s-1003", "s-1005"), signatures = signatures, index = 1, phase = ProSentencePhase.Parsing)
        assertEquals(saved, ProSentencePolicy.resumed(saved, byId))
        // The first sentence's source changed since: the session goes on at the second, as a new attempt token.
        val changed = saved.copy(signatures = signatures + ("s-1003" to "old"))
        val resumed = ProSentencePolicy.resumed(changed, byId)!!
        assertEquals(listOf("s-1005"), resumed.itemIDs)
        assertEquals(0, resumed.index)
        assertNotEquals("t", resumed.token)
        // A stored role for a chunk the sentence doesn't have voids the resume.
        assertEquals(null, ProSentencePolicy.resumed(saved.copy(assignments = mapOf("c9" to ProSentenceRole.Subject)), byId))
        assertFalse(ProSentencePolicy.resumed(saved.copy(itemIDs = listOf("gone")), byId) != null)
    }
}
