/*
 * Checks the rules the lessons, textbook, driving guide and gallery follow, run against the
 * shipped assets. The fields load the questions, the learning bundle and the image manifest once
 * for each test, and every check is a direct call on them, with no screen involved. The guide test
 * depends on its order: it takes the epoch first, then saves, then resets, then saves again.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the lessons, textbook, guide and gallery rest on, over the shipped data. */
@RunWith(RobolectricTestRunner::class)
class LessonsRulesTest {
    /**
     * The guest's learning context; the guide's preferences and epoch are read through it.
     */
    private val context = ProLearningContext(ApplicationProvider.getApplicationContext(), null)
    private val questions = ProContentLoader.load(context, "content.v1.json")
    private val learning = ProContentLoader.loadLearning(context, "lessons.v1.json")
    /**
     * The picture manifest that galleryImages filters by goal.
     */
    private val images = ProContentLoader.loadLearningImages(context, "learning-images/manifest.v1.json")

    @Test
    fun theTextbookHoldsChaptersForEveryGoalButCapAndRejectsASourceThatNoLongerMatches() = runBlocking {
        // Every goal except CAP_KB, which has no textbook.
        for (goal in listOf(ProTrack.PATENTE_C, ProTrack.PATENTE_D, ProTrack.CQC_MERCI, ProTrack.CQC_PERSONE)) {
            // getOrThrow fails the test with the loader's own error if a goal's textbook does not
            // load.
            val chapters = loadTextbookChapters(context, goal, ProGoalContent.questions(questions, goal)).getOrThrow()
            // Each chapter must belong to one of the goal's learning tracks, and the list must not
            // be empty; the goal name labels a failure.
            assertTrue(goal.name, chapters.all { it.track in learningTracks(goal) } && chapters.isNotEmpty())
        }
        // CAP_KB fails even when given every question.
        assertTrue(loadTextbookChapters(context, ProTrack.CAP_KB, questions).isFailure)
        // A question whose answer changed since the textbook was written fails the whole textbook.
        val changed = questions.map { if (it.id == "1001") it.copy(answer = !it.answer) else it }
        assertTrue(loadTextbookChapters(context, ProTrack.PATENTE_C, changed).isFailure)
    }

    @Test
    fun theGuideLoadsForEveryGoalAndSavesOnlyValidFieldsOfAnUntouchedRecordSinceNoReset() {
        // Each goal's guide content must load; any throw fails the test.
        ProDrivingGuideFields.goals.forEach { ProDrivingGuideContent.load(context, it) }
        val prefs = context.getSharedPreferences("pro_driving_guide", Context.MODE_PRIVATE)
        val account = ProDirectAccount(context)
        val track = ProTrack.PATENTE_C
        // Taken before any save; the later reset leaves this epoch behind.
        val epoch = drivingGuideEpoch(context, track)
        // The third argument is the malformed-records flag, false here; a known step with a
        // boolean value is written.
        context.proDrivingGuideSave(track, epoch, false, account, prefs, "step:eligibility", true)
        assertEquals(true, drivingGuideValue(prefs, track, "step:eligibility"))
        // A step the goal does not have, and a stage given as a number, are not written.
        context.proDrivingGuideSave(track, epoch, false, account, prefs, "step:course", true)
        // A stage must be given as a string, so the number 3 is refused.
        context.proDrivingGuideSave(track, epoch, false, account, prefs, "stage", 3)
        assertFalse(prefs.contains("PATENTE_C.step:course") || prefs.contains("PATENTE_C.stage"))
        // Nothing is written over malformed records, nor after a reset since the guide opened.
        context.proDrivingGuideSave(track, epoch, true, account, prefs, "stage", "documents")
        // The reset comes after the epoch was taken, so the next save carries a stale epoch.
        ProPracticeProgress(context).resetLearningData(track)
        context.proDrivingGuideSave(track, epoch, false, account, prefs, "stage", "documents")
        // The stage still reads notStarted, so neither of the last two saves took effect.
        assertEquals("notStarted", drivingGuideValue(prefs, track, "stage"))
    }

    @Test
    fun anUnpaidUserReadsOnlyTheFirstLessonInFullAndTopicsGroupTheGoalsLessons() {
        // The goal's lessons in display order; only the first is fully open to a non-member.
        val visible = ProEasyLearnContent.visible(learning.lessons, ProTrack.PATENTE_C)
        assertTrue(easyLessonOpen(visible[0], visible, member = false))
        assertFalse(easyLessonOpen(visible[1], visible, member = false))
        assertTrue(easyLessonOpen(visible[1], visible, member = true))
        // Topics come from easy-learn-topics.v1.json; one holding no lesson of the goal is left out.
        val topics = ProEasyLearnContent.topicCollections(learning.lessons, ProTrack.PATENTE_D, learning.easyTopics)
        // Of the topics in the file, only topic:passengers holds a Patente D lesson.
        assertEquals(listOf("topic:passengers"), topics.map { it.id })
        // Selecting that topic with no completed, scored or filtered lessons yields its one
        // lesson, D-EXIT.
        assertEquals(listOf("D-EXIT"), ProEasyLearnContent.select(learning.lessons, ProTrack.PATENTE_D, "topic:passengers", emptySet(), emptyMap(), emptySet(), topics = learning.easyTopics).map { it.id })
    }

    @Test
    fun theGalleryShowsThePicturesOfTheGoalsTracks() {
        // Each goal gets only the pictures of its own tracks, in manifest order.
        assertEquals(listOf("tire", "emergency-exit"), galleryImages(images, ProTrack.PATENTE_D).map { it.id })
        assertEquals(listOf("tachograph"), galleryImages(images, ProTrack.CQC_MERCI).map { it.id })
        assertEquals(listOf("tachograph", "emergency-exit"), galleryImages(images, ProTrack.CQC_PERSONE).map { it.id })
    }
}
