/*
 * Covers the pure rules behind mistake review: grouping wrong answers by reason and by topic,
 * dropping a wrong answer once its question's text changes, and decoding the global wrong-answer
 * board. The first and last tests build small question lists by hand; the middle one records a
 * wrong answer through ProPracticeProgress and reloads the catalog with the shipped and with
 * edited questions.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MistakeRulesTest {
    /**
     * The plain application context, not a guest ProLearningContext.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Only the id, text and category vary between the built questions; the other values stay
     * fixed.
     */
    private fun question(id: String, category: String?, text: String = "Testo $id") =
        ProMistakeQuestion(id, text, "", category, null, "true", "sig$id")

    @Test
    fun theReportGroupsWrongAnswersByReasonAndTopicLargestFirst() {
        // Seven questions: 4 has a blank category, and 5, 6 and 7 are never answered wrong.
        val questions = listOf(
            question("1", "刹车"), question("2", "刹车"), question("3", "货物"), question("4", " "),
            question("5", "刹车"), question("6", "货物"), question("7", "灯光"),
        )
        // 看错关键词 is a former label counted as 看漏关键词, giving that group two questions ahead of 规则不知道
        // with one; 别的 is unknown, so 4 joins no reason group.
        val reasons = mapOf("1" to "规则不知道", "2" to "看错关键词", "3" to "看漏关键词", "4" to "别的")
        // Only 1 to 4 are wrong: 刹车 holds 1 and 2, 货物 holds 3, and the not-yet-wrong 5 and 6 share
        // those topics, while 7 in 灯光 does not.
        val report = ProMistakeIntelligence.report(questions, setOf("1", "2", "3", "4"), reasons)
        // A former label counts under its present title; an unknown one leaves the question out.
        assertEquals(listOf("看漏关键词" to listOf("2", "3"), "规则不知道" to listOf("1")), report.reasonGroups.map { g -> g.title to g.questions.map { it.id } })
        // A blank category is no topic.
        assertEquals(listOf("刹车" to listOf("1", "2"), "货物" to listOf("3")), report.topicGroups.map { g -> g.title to g.questions.map { it.id } })
        // Not yet wrong questions of the largest topics.
        assertEquals(listOf("5", "6"), report.similarQuestions.map { it.id })
    }

    @Test
    fun aWrongAnswerWhoseQuestionChangedLeavesTheListAndItsGroupNoLongerOpens() {
        val track = ProTrack.PATENTE_C
        val progress = ProPracticeProgress(context)
        val questions = ProContentLoader.load(context, "content.v1.json")
        val wrong = questions.single { it.id == "1001" }
        val session = progress.forSession("mode:wrong")
        session.beginPractice(track)
        // A wrong answer gives the negation of the right one, which marks 1001 wrong.
        session.recordAnswer(track, "1001", false, listOf(wrong), 0, !wrong.answer, false, null)
        // The catalog pairs the stored wrong ids with current questions; 1001 keeps its shipped
        // category.
        val catalog = loadMistakeCatalog(context, track, questions, progress)
        assertEquals(listOf("1001"), catalog.report.wrongQuestions.map { it.id })
        assertEquals("车辆装置与检查", catalog.report.wrongQuestions.single().category)
        // !! fails the test if no request can be made from the wrong list.
        val request = ProSubsetPracticeRequest.make(track, "全部错题", catalog.report.wrongQuestions)!!

        // Appending to the Italian text changes the question's mistake signature.
        val changed = questions.map { if (it.id == "1001") it.copy(italian = it.italian + " Sempre.") else it }
        assertTrue(loadMistakeCatalog(context, track, changed, progress).report.wrongQuestions.isEmpty())
        // The request was made against the old signature, so it only matches the unchanged
        // questions.
        assertFalse(request.matches(track, changed.associate { it.id to it.mistakeSignature() }))
        assertTrue(request.matches(track, questions.associate { it.id to it.mistakeSignature() }))
    }

    @Test
    fun theGlobalBoardKeepsOnlyRowsWithEnoughAnswersThatMatchTheLocalQuestion() {
        val local = listOf(question("1", null), question("2", null), question("3", null))
        // Builds one board row; by default its text matches the local question of that id.
        fun row(id: String, total: Int, wrong: Int, users: Int, text: String = "Testo $id") = JSONObject()
            .put("questionId", id).put("totalAttempts", total).put("wrongAttempts", wrong).put("uniqueUsers", users)
            .put("italianText", text).put("correctKey", "true")
        fun response(vararg rows: JSONObject, scope: String = "zalvetro-pro") =
            JSONObject().put("scope", scope).put("goal", "PATENTE_C").put("rows", JSONArray(rows.toList()))
        // Row 1 has 49 answers and drops out; row 2's first entry stays and its second is a
        // duplicate; row 3's text differs; id 9 has no local question.
        val stats = ProGlobalWrongStat.decode(
            response(row("1", 49, 20, 10), row("2", 80, 40, 10), row("2", 90, 45, 10), row("3", 60, 30, 10, text = "Altro"), row("9", 60, 30, 10)),
            ProTrack.PATENTE_C, local,
        )
        // Too few answers, a second row of one question, another text and an unknown id drop out.
        assertEquals(listOf(ProGlobalWrongStat("2", 80, 40, 10)), stats)
        // 40 wrong of 80 gives a rate of 0.5.
        assertEquals(0.5, stats.single().wrongRate, 0.0)
        // A response for another scope is refused with IllegalArgumentException, not just emptied.
        assertThrows(IllegalArgumentException::class.java) { ProGlobalWrongStat.decode(response(scope = "other"), ProTrack.PATENTE_C, local) }
    }
}
