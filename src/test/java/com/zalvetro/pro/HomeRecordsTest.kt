/*
 * Drives the home and records tabs in Robolectric Compose tests: the daily card's count, setting
 * and clearing an exam date from both tabs, and a study day's detail in the calendar. Each test
 * first records state through the guest's own ProPracticeProgress, then starts the app with
 * startOnTab, so the screens read what was just written. The scenario is closed by use when each
 * test ends.
 */
package com.zalvetro.pro

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.hasScrollAction
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeRecordsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    // The guest's own learning context, as the app gives it.
    private val context: Context = ProLearningContext(ApplicationProvider.getApplicationContext(), null)
    /**
     * Every test runs on this one goal, so the track name also forms the stored exam date key.
     */
    private val track = ProTrack.PATENTE_C
    /**
     * The shipped question asset; answerDaily takes its round from this goal's share of it.
     */
    private val questions = ProContentLoader.load(context, "content.v1.json")
    /**
     * Built on the same guest context the app uses, so answers written here are what the launched
     * screens count.
     */
    private val progress = ProPracticeProgress(context)

    // Answers the first questions of today's round, the first one right and the others wrong.
    private fun answerDaily(count: Int) {
        // The steps follow a practice round in order: begin the track, checkpoint the queue at
        // position 0, then record one answer for each position.
        val daily = progress.forSession("daily")
        daily.beginPractice(track)
        val queue = ProGoalContent.questions(questions, track).take(count)
        daily.saveCheckpoint(track, queue, 0, null)
        queue.forEachIndexed { index, question ->
            val correct = index == 0
            // The selected value is the right answer only for index 0 and its negation otherwise,
            // so count 2 gives one right and one wrong.
            daily.recordAnswer(track, question.id, correct, queue, index, if (correct) question.answer else !question.answer, false, null)
        }
    }

    /**
     * Lazy rows are composed only once scrolled to, so the first scrollable node is scrolled until
     * a node holding the text exists.
     */
    private fun scrollTo(text: String) =
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring = true))

    @Test
    fun theDailyCardCountsTodaysAnswersAgainstItsTarget() {
        answerDaily(2)
        startOnTab(compose, track, "首页").use {
        scrollTo("每日练习")
        // The target comes from progress rather than a fixed number, so the check holds whatever
        // the goal's daily target is.
        compose.onNodeWithText("今天 2 / ${progress.dailyTarget(track)} 题", substring = true).assertExists()
        // The card continues today's round in the practice screen.
        compose.onNodeWithText("继续今日练习").performClick()
        // The practice screen shows its position as 第 n / m, so this prefix shows the tap reached
        // it.
        compose.onNodeWithText("第 ", substring = true).assertExists()
        }
    }

    @Test
    fun anExamDateIsSetShownAsACountdownThenCleared() {
        startOnTab(compose, track, "记录").use {
        compose.onNodeWithText("点这里设置考试日期").performClick()
        // Ten days ahead should show as a countdown of exactly 10 days.
        val date = LocalDate.now().plusDays(10)
        pick(date)
        compose.onNodeWithText(date.toString()).assertExists()
        scrollTo("考试倒计时")
        compose.onNodeWithText("还有 10 天").assertExists()

        scrollTo("清除考试日期")
        // The clear button carries the date in LocalDate.toString form, yyyy-MM-dd.
        compose.onNodeWithText("清除考试日期（$date）").performClick()
        compose.onNodeWithText("考试倒计时").assertDoesNotExist()
        // Clearing must remove the stored key, exam_date.PATENTE_C here, and not just hide the
        // card.
        assertFalse(context.getSharedPreferences("pro_study_plan", Context.MODE_PRIVATE).contains("exam_date.${track.name}"))
        }
    }

    // The date picker the last tap opened, set to this date and confirmed.
    private fun pick(date: LocalDate) {
        // The cast throws ClassCastException if the latest dialog is not a date picker.
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months count from 0, so June, monthValue 6, is passed as 5.
        dialog.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun theHomeExamDateIsSetClearedAndSetAgainAndTheTaskRowFollows() {
        startOnTab(compose, track, "首页").use {
        // No date yet: the study settings offer none to clear.
        scrollTo("学习时间 · 每天")
        // This opens the study settings, where a clear button would be if a date were set.
        compose.onNodeWithText("学习时间 · 每天", substring = true).performClick()
        scrollTo("设置考试日期")
        compose.onNodeWithText("清除考试日期").assertDoesNotExist()
        scrollTo("今日任务")
        // The unchecked task row opens the same date picker that pick then confirms.
        compose.onNodeWithText("○ 设置考试日期").performClick()
        pick(LocalDate.now().plusDays(10))
        compose.onNodeWithText("✓ 距离考试 10 天").assertExists()
        scrollTo("清除考试日期")
        compose.onNodeWithText("清除考试日期").performClick()
        scrollTo("今日任务")
        // After clearing, the row returns to its unchecked form and sets a new date.
        compose.onNodeWithText("○ 设置考试日期").performClick()
        pick(LocalDate.now().plusDays(5))
        compose.onNodeWithText("✓ 距离考试 5 天").assertExists()
        }
    }

    @Test
    fun aStudyDayShowsInTheCalendarWithItsDetail() {
        // One right and one wrong answer today give the 50% the calendar detail shows.
        answerDaily(2)
        startOnTab(compose, track, "记录").use {
        scrollTo("答对")
        // Today's detail: two answered, one right.
        compose.onNodeWithText("50%").assertExists()
        }
    }
}
