package com.zalvetro.pro

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContrastPairsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    private val questions = ProContentLoader.load(context, "content.v1.json").associateBy { it.id }
    private val raw = JSONObject(context.assets.open("contrast-pairs.v1.json").bufferedReader().use { it.readText() })
        .getJSONArray("pairs").getJSONObject(0)

    private fun segments(json: JSONObject, key: String) = json.getJSONArray(key).let { array ->
        (0 until array.length()).map { array.getJSONObject(it).let { s -> ProContrastSegment(s.getString("text"), s.getBoolean("isDifferent")) } }
    }

    private fun matches(json: JSONObject, a: ProQuestion, b: ProQuestion, goal: ProTrack = ProTrack.PATENTE_C): Boolean {
        val pair = ProContrastPair(
            json.getString("id"), a.id, b.id, json.getString("changeType"), 1, segments(json, "aSegments"), segments(json, "bSegments"),
            "", "", "", 1, "source_bound_not_human_reviewed", 0.5,
        )
        return ProContrastBinding.matches(json, pair, a, b, goal)
    }

    @Test
    fun aPairHoldsOnlyWhileItsQuestionsDisagreeAndItsDifferenceIsMarked() {
        val a = questions.getValue("1001")
        val b = questions.getValue("1005")
        assertTrue(matches(raw, a, b))
        // Two questions with the same answer contrast nothing.
        val sameAnswer = b.copy(answer = a.answer)
        assertFalse(matches(JSONObject(raw.toString()).put("answerB", a.answer), a, sameAnswer))
        // A question text that changed since the pair was made drops it.
        assertFalse(matches(raw, a, b.copy(italian = b.italian + " ")))
        // The CAP goal never gets pairs.
        assertFalse(matches(raw, a, b, ProTrack.CAP_KB))

        // Differences: exactly one changed position, flagged on both sides, or a single added "non".
        val same = ProContrastSegment("Il conducente ", false)
        val rest = ProContrastSegment("deve fermarsi.", false)
        assertTrue(ProContrastBinding.validDifferences(listOf(same, rest), listOf(same, ProContrastSegment("non ", true), rest)))
        assertFalse(ProContrastBinding.validDifferences(listOf(same, rest), listOf(same, ProContrastSegment("non ", false), rest)))
        val changed = listOf(same, ProContrastSegment("può fermarsi.", true))
        assertTrue(ProContrastBinding.validDifferences(listOf(same, rest.copy(isDifferent = true)), changed))
        assertFalse(ProContrastBinding.validDifferences(listOf(same, rest), changed))
        assertFalse(ProContrastBinding.validDifferences(listOf(ProContrastSegment("Un ", true), rest.copy(isDifferent = true)), changed))
    }
}
