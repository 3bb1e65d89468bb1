/*
 * Robolectric tests of ProPracticeProgress for the PATENTE_C goal, using the questions from
 * content.v1.json. The sessions that forSession returns write into one store, which the tests read
 * back through snapshot, the daily counters, checkpoint, mockHistory and learningResetCounts. The
 * tests cover first-attempt counting, clearing wrong marks, rejecting other goals' questions,
 * daily rounds moving to a new day, checkpoint checks, exam history without duplicates and
 * per-goal reset.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProPracticeProgressTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val track = ProTrack.PATENTE_C
    private val questions = ProContentLoader.load(context, "content.v1.json")
    private val patenteC = ProGoalContent.questions(questions, track)
    private val progress = ProPracticeProgress(context)

    /**
     * Here correct is the chosen true/false answer; the sixth argument is whether it equals the
     * official answer, and the position is the question's index in queue, which is -1 for the
     * default empty queue.
     */
    private fun answer(session: ProPracticeProgress, question: ProQuestion, correct: Boolean, queue: List<ProQuestion> = emptyList()) =
        session.recordAnswer(track, question.id, correct, queue, queue.indexOf(question), correct == question.answer, false, null)

    @Test
    fun aLaterRightAnswerClearsTheWrongMark() {
        val session = progress.forSession("RANDOM", "RANDOM")
        val question = patenteC.first()
        answer(session, question, correct = false)
        // Only the first answer of a session counts.
        answer(session, question, correct = true)
        // The later right answer in the same session did not clear the mark.
        assertTrue(question.id in progress.snapshot(track).wrongIds)

        // beginPractice starts a new attempt, so the next answer counts and clears the wrong mark.
        session.beginPractice(track)
        answer(session, question, correct = true)
        val snapshot = progress.snapshot(track)
        assertFalse(question.id in snapshot.wrongIds)
        assertTrue(question.id in snapshot.seenIds)
        // Questions of another goal are refused.
        val other = questions.first { ProTrack.PATENTE_D in it.tracks }
        // The question belongs to PATENTE_D but is recorded under PATENTE_C.
        session.recordAnswer(track, other.id, false, listOf(other), 0, true, false, null)
        assertFalse(other.id in progress.snapshot(track).wrongIds)
    }

    @Test
    fun theDailyRoundCountsFirstAttemptsAndMovesOnWithTheDay() {
        val daily = progress.forSession("daily")
        daily.beginPractice(track)
        // The daily target is the StudyPolicy value for the track's name.
        assertEquals(StudyPolicy.dailyQuestionTarget(track.name), progress.dailyTarget(track))
        val queue = patenteC.take(3)
        // Saving the three-question queue as a checkpoint of the daily session makes it today's
        // round.
        daily.saveCheckpoint(track, queue, 0, null)
        assertEquals(queue, daily.dailyQuestions(track, questions))
        answer(daily, queue[0], correct = true, queue = queue)
        answer(daily, queue[0], correct = false, queue = queue)
        // The repeated answer to the first question is not counted, so one is completed and the
        // round is not finished.
        assertEquals(1, progress.dailyCompleted(track))
        assertFalse(progress.dailyFinished(track))
        assertNotNull(daily.checkpoint(track, questions))

        val tomorrow = LocalDate.now().plusDays(1)
        // Preparing for tomorrow's date replaces today's round.
        daily.prepareDaily(track, tomorrow)
        // A new day starts an empty round without yesterday's answers or place.
        assertTrue(daily.dailyOutcomes(track, tomorrow).isEmpty())
        assertNull(daily.checkpoint(track, questions))
    }

    @Test
    fun aCheckpointResumesWhereItWasLeftAndNotAfterTheQuestionChanges() {
        val session = progress.forSession("SEQUENTIAL", "SEQUENTIAL", "顺序练习")
        val queue = patenteC.take(4)
        session.saveCheckpoint(track, queue, 2, true)
        val resumed = session.checkpoint(track, questions)
        assertNotNull(resumed)
        assertEquals(queue, resumed!!.questions)
        assertEquals(2, resumed.position)
        assertEquals("SEQUENTIAL", resumed.mode)

        // Editing the Italian text of one queued question, here the one at the saved position,
        // makes the saved checkpoint unusable.
        val edited = questions.map { if (it.id == queue[2].id) it.copy(italian = it.italian + "!") else it }
        assertNull(session.checkpoint(track, edited))
        // A position equal to the queue size means the round has run out, so no checkpoint is
        // returned.
        session.saveCheckpoint(track, queue, queue.size, null)
        assertNull(session.checkpoint(track, questions))
    }

    @Test
    fun aMockExamIsKeptInHistoryOnce() {
        val profile = ProContentLoader.loadExamProfiles(context, "exam-profiles.v1.json").first { it.matches(track) }
        // Every question gets its official answer except the first, which gets the opposite: one
        // mistake in total.
        val answers = patenteC.take(profile.questionCount).mapIndexed { index, question ->
            question to if (index == 0) !question.answer else question.answer
        }
        progress.recordExamAnswers(track, profile, answers, 120, sessionId = "exam-1")
        // Recording again under the same sessionId must not add a second entry.
        progress.recordExamAnswers(track, profile, answers, 120, sessionId = "exam-1")
        val history = progress.mockHistory(track)
        assertEquals(1, history.size)
        with(history.single()) {
            assertEquals(answers.size - 1, correctCount)
            assertEquals(1, mistakeCount)
            // Pass is expected exactly when one mistake is within the profile's maxErrors.
            assertEquals(1 <= profile.maxErrors, passed)
        }
        // The exam's mistake also lands in the goal's wrong set.
        assertTrue(answers[0].first.id in progress.snapshot(track).wrongIds)
    }

    @Test
    fun aLearningResetClearsOnlyTheChosenGoal() {
        val session = progress.forSession("RANDOM", "RANDOM")
        answer(session, patenteC.first(), correct = false)
        val otherTrack = ProTrack.PATENTE_D
        val other = questions.first { otherTrack in it.tracks }
        // A wrong answer under PATENTE_D, with no queue and position -1.
        session.recordAnswer(otherTrack, other.id, false, emptyList(), -1, !other.answer, false, null)
        // Only the PATENTE_C mistake counts for its own goal.
        assertEquals(1, progress.learningResetCounts(track).mistakes)

        progress.resetLearningData(track)
        val counts = progress.learningResetCounts(track)
        assertEquals(0, counts.mistakes)
        assertEquals(0, counts.answers)
        // The PATENTE_D wrong mark survives the PATENTE_C reset.
        assertEquals(setOf(other.id), progress.snapshot(otherTrack).wrongIds)
    }
}
