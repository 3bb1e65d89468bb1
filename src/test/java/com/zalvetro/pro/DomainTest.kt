/*
 * Unit checks of small domain rules: which tracks a goal studies, how mascot image paths are
 * built, how search normalises text, and which practice outcome counts. It runs under Robolectric
 * because the search check first initialises ProChineseDisplay with the application context.
 */
package com.zalvetro.pro

import androidx.test.core.app.ApplicationProvider
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DomainTest {
    @Test
    fun cqcSpecialisationsStudyTheCommonPartToo() {
        // Each CQC specialisation also studies CQC_COMMON, while PATENTE_C and CAP_KB study only
        // themselves.
        assertEquals(setOf(ProTrack.CQC_COMMON, ProTrack.CQC_MERCI), ProTrack.CQC_MERCI.learningTracks())
        assertEquals(setOf(ProTrack.CQC_COMMON, ProTrack.CQC_PERSONE), ProTrack.CQC_PERSONE.learningTracks())
        assertEquals(setOf(ProTrack.PATENTE_C), ProTrack.PATENTE_C.learningTracks())
        assertEquals(setOf(ProTrack.CAP_KB), ProTrack.CAP_KB.learningTracks())
    }

    @Test
    fun mascotReactionIsInsertedBeforeTheSuffix() {
        // WAITING adds no reaction, WRONG and CORRECT are inserted before "-ui-v1.png", and
        // CQC_COMMON uses the patente-c mascot.
        assertEquals("brand-mascots/cap-kb-ui-v1.png", ProTrack.CAP_KB.mascotPath(ProMascotAnswerReaction.WAITING))
        assertEquals("brand-mascots/cap-kb-wrong-ui-v1.png", ProTrack.CAP_KB.mascotPath(ProMascotAnswerReaction.WRONG))
        assertEquals("brand-mascots/patente-c-correct-ui-v1.png", ProTrack.CQC_COMMON.mascotPath(ProMascotAnswerReaction.CORRECT))
    }

    @Test
    fun searchIgnoresAccentsCaseAndScript() {
        ProChineseDisplay.initialize(ApplicationProvider.getApplicationContext())
        assertTrue(searchMatches("È vietato il sorpasso", "e VIETATO"))
        // A blank query matches any text.
        assertTrue(searchMatches("禁止超车", "  "))
        assertFalse(searchMatches("Il conducente deve fermarsi", "sorpasso"))
        // Search compares Chinese in one script, so a simplified query finds traditional text.
        assertTrue(searchMatches("行駛中車門必須關閉", "车门"))
    }

    @Test
    fun onlyTheFirstOutcomeOfAQuestionCounts() {
        val outcomes = JSONArray(
            """[{"id":"q1","selected":"yes"},{"id":"q2","selected":false},{"id":"q2","selected":true},{"id":"q3","selected":null}]""",
        )
        // Only a boolean selection counts, and only the first entry for an id is used: q1's string
        // and q3's null give null, and q2 gives false despite its later true.
        assertNull(practiceAnswerFromOutcomes(outcomes, "q1"))
        assertEquals(false, practiceAnswerFromOutcomes(outcomes, "q2"))
        assertNull(practiceAnswerFromOutcomes(outcomes, "q3"))
        assertNull(practiceAnswerFromOutcomes(outcomes, "missing"))
    }
}
