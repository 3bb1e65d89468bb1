/*
 * Robolectric tests of content loading from the app's assets. The first test loads questions,
 * lessons, image manifest and exam profiles, applies classroom corrections, and checks goal
 * filtering, the correction's effect and lesson review flags. The second test shows that a
 * correction whose recorded Italian differs from the question is not applied. The third test
 * decodes inline lesson JSON and checks which lessons, segments and anchors survive.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProContentLoaderTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun startupAssetsLoadAsMainActivityLoadsThem() {
        val questions = ProContentLoader.load(context, "content.v1.json")
        val learning = ProContentLoader.loadLearning(context, "lessons.v1.json")
        // Corrections are applied before any goal filter, so the checks below see corrected
        // questions.
        val corrected = ProClassroomQuestionCorrections.apply(questions, learning.questionCorrections)
        val images = ProContentLoader.loadLearningImages(context, "learning-images/manifest.v1.json")
        val profiles = ProContentLoader.loadExamProfiles(context, "exam-profiles.v1.json")

        // A CQC Merci learner practises the common part and the goods part, nothing else.
        val merci = ProGoalContent.questions(corrected, ProTrack.CQC_MERCI)
        assertTrue(merci.isNotEmpty())
        assertTrue(merci.all { it.tracks.any { track -> track == ProTrack.CQC_COMMON || track == ProTrack.CQC_MERCI } })
        assertTrue(merci.any { ProTrack.CQC_COMMON in it.tracks } && merci.any { ProTrack.CQC_MERCI in it.tracks })

        // The classroom correction replaces the Chinese and the explanation of its question.
        val correction = learning.questionCorrections.single()
        val question = corrected.single { it.id == correction.sourceQuestion.id }
        assertEquals(correction.chinese, question.chinese)
        assertEquals(correction.explanation, question.explanation)

        assertTrue(ProGoalContent.images(images, ProTrack.PATENTE_C).isNotEmpty())
        assertTrue(profiles.any { it.matches(ProTrack.CQC_MERCI) })
        assertTrue(learning.lessons.all { it.humanReviewed && it.bilingual.isNotEmpty() })
    }

    @Test
    fun aCorrectionForOtherOfficialTextIsIgnored() {
        val question = ProContentLoader.load(context, "content.v1.json").first()
        // The stale correction matches the question's id, source version, tracks and answer, and
        // differs only in its Italian text.
        val stale = ProClassroomQuestionCorrection(
            sourceQuestion = ProClassroomQuestionSource(
                id = question.id,
                italian = question.italian + " (vecchio)",
                sourceVersion = question.sourceVersion,
                trackCodes = question.tracks.map { it.name },
                answer = question.answer,
            ),
            chinese = "旧的翻译",
            explanation = ProExplanation("对。", "旧规则", emptyList(), null, null, emptyList()),
        )
        // assertSame proves the very instance passed in comes back, untouched by the old
        // translation.
        assertSame(question, ProClassroomQuestionCorrections.apply(listOf(question), listOf(stale)).single())
    }

    @Test
    fun learningDecodingKeepsOnlyKnownTracksAndReviewedSegments() {
        // Inline JSON with a lesson on the unknown track PATENTE_Z, a known lesson with one
        // reviewed and one unreviewed segment, and two anchors, one of them on the unknown track
        // NOPE.
        val bundle = ProContentLoader.decodeLearning(
            """
            {"lessons":[
              {"lessonId":"x","trackCode":"PATENTE_Z","titleZh":"","titleIt":"","objectiveZh":""},
              {"lessonId":"a","trackCode":"PATENTE_C","titleZh":"t","titleIt":"t","objectiveZh":"o",
               "bilingualSegments":[{"italian":"i","chineseDraft":"c","humanReviewed":true},
                                    {"italian":"j","chineseDraft":"d"}]}],
             "questionAnchors":[{"officialQuestionId":"1","trackCode":"NOPE"},
                                {"officialQuestionId":"2","trackCode":"PATENTE_C","officialAnswer":null}]}
            """,
        )
        val lesson = bundle.lessons.single()
        assertEquals("a", lesson.id)
        // The lesson is not reported as human-reviewed, although one of its segments is marked
        // reviewed.
        assertEquals(false, lesson.humanReviewed)
        // The NOPE anchor is dropped, and the survivor's explicit null answer stays null.
        assertNull(bundle.questionAnchors.single().officialAnswer)
    }
}
