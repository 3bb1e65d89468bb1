/*
 * UI tests that drive MainActivity under Robolectric on a fixed 411 by 891 dp screen. They cover
 * the first-use onboarding with its left/right quick test, its membership step, the guest's
 * one-question guide, traditional-Chinese display, auto-next, the daily reminder's alarm and
 * notification, resetting learning data and saving an app suggestion. launchWithGoal writes the
 * goal preference before launch, so those tests start on the tabs rather than the goal picker.
 * openSettings and leaveSettings move into and back out of settings. Stored state is read
 * afterwards through the guest's learning context.
 */
package com.zalvetro.pro

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.time.Instant
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ProfileSettingsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app = ApplicationProvider.getApplicationContext<Context>()
    /**
     * A null owner gives the signed-out user's context, whose preferences the tests seed and
     * check.
     */
    private val guest = ProLearningContext(app, null)

    /**
     * Taps the first match, so a text shown in more than one node does not fail the tap.
     */
    private fun click(text: String) {
        compose.waitFor(text)
        compose.onAllNodesWithText(text).onFirst().performClick()
    }

    /**
     * onNode needs exactly one scrollable node; it is scrolled until a child containing the text
     * as a substring is in view.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true))

    /** The goal was chosen before; the app opens on its tabs. */
    private fun launchWithGoal(): ActivityScenario<MainActivity> {
        // commit writes synchronously, so the goal is stored before MainActivity starts and reads
        // it.
        guest.getSharedPreferences("pro_learning_goal", Context.MODE_PRIVATE).edit()
            .putString("selected_learning_goal_v1", ProTrack.PATENTE_C.name).commit()
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /** The text as the current locale displays it. */
    private fun shown(text: String) = ProChineseDisplay.text(app, text, app.resources.configuration.locales[0].toLanguageTag())

    /** Tab 4, then the avatar beside the "我的" title. */
    private fun openSettings(tab: String = "我的") {
        click(tab)
        // The heading is converted to the current locale's script, so the helper also works under
        // a traditional locale.
        compose.waitFor(shown("我的学习"))
        compose.onNode(hasClickAction() and hasAnySibling(hasText("我的")) and !hasText("", substring = true)).performClick()
        // Settings count as open once the learning-goal row shows.
        compose.waitFor(shown("学习目标"))
    }

    /** Settings hide the tab bar: their back button returns to the profile page, where it shows again. */
    private fun leaveSettings() {
        // The back button can sit outside the visible part of the list, so it is scrolled to
        // first.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasContentDescription("返回"))
        compose.onNodeWithContentDescription("返回").performClick()
    }

    @Test
    fun theFirstUseQuickTestPassesOnlyWithFiveRightAndQuickAnswersThenTheCompanionCommitsTheGoal() {
        // No goal is stored, so the app opens on the goal picker.
        ActivityScenario.launch(MainActivity::class.java).use {
            click("Patente C")
            click("能看懂一点")
            repeat(3) { click("下一步") }
            click("分得清")
            // The prompts run destra, sinistra, a sinistra, a destra, svoltare a destra, svoltare a sinistra, sinistra.
            val right = listOf(true, false, false, true, true, false, false)
            // Four of seven right: short of the five the test needs.
            right.forEachIndexed { index, isRight -> click(if (isRight == (index < 4)) "右 →" else "← 左") }
            // The earlier taps were correct exactly when index < 4: prompts 0 to 3 right and 4 to
            // 6 flipped, giving 4/7.
            compose.waitFor("要加练左右\n答对 4/7")
            // Joining the training leads back to the quick test, which is taken again.
            click("我其实分不清，加入左右训练")
            click("分得清")
            // This time every prompt gets its correct side, 7/7.
            right.forEach { click(if (it) "右 →" else "← 左") }
            compose.waitFor("通过了\n答对 7/7")
            repeat(4) { click("下一步") }
            click("要，Pro 学习伙伴陪我练")
            // The goal is saved only when the onboarding ends, so the check polls for up to 10,000
            // ms.
            compose.waitUntil(10_000) { savedLearningGoal(guest) == ProTrack.PATENTE_C }
            val onboarding = app.getSharedPreferences("pro_onboarding", Context.MODE_PRIVATE)
            // The chosen level, the passed quick test and the companion choice are kept under the
            // onboarding preferences.
            assertEquals("能看懂一点", onboarding.getString("v2.level", null))
            assertTrue(onboarding.getBoolean("v2.direction_passed", false))
            assertTrue(onboarding.getBoolean("mascot_enabled", false))
            compose.waitFor("我的")
        }
    }

    @Test
    fun theTrialStepOpensTheMembershipPageAndLeavingItGoesOnToTheCompanion() {
        ActivityScenario.launch(MainActivity::class.java).use {
            click("Patente D")
            // Six steps lead from the goal picker to the trial step.
            repeat(6) { click("下一步") }
            click("查看会员与试用")
            compose.waitFor("选择学习期限")
            // The page is for the goal just picked, which is saved only when the onboarding ends.
            compose.waitFor("Patente D · 一次付款，固定期限，不自动续费")
            // The decline button lies below the fold of the membership page.
            scrollTo("先用免费功能，稍后再说")
            click("先用免费功能，稍后再说")
            // Leaving the membership page resumes the onboarding at the companion question.
            compose.waitFor("要不要我陪你一起练？")
        }
    }

    @Test
    fun aGuestsProfileOffersTheOneQuestionGuide() {
        launchWithGoal().use {
            click("我的")
            click("开始一题体验")
            compose.waitFor("Patente C · 官方题体验")
            // The answer buttons read VERO and FALSO.
            compose.waitFor("VERO · 正确")
            compose.waitFor("FALSO · 错误")
        }
    }

    @Test
    @Config(qualifiers = "zh-rTW-w411dp-h891dp")
    fun underATraditionalLocaleSettingsSayItAndQuestionsShowTraditionalChinese() {
        // Converts a simplified source string into what the app shows under zh-Hant, so expected
        // texts follow the same conversion.
        val traditional = { text: String -> ProChineseDisplay.text(app, text, "zh-Hant") }
        launchWithGoal().use {
            openSettings()
            scrollTo(traditional("跟随系统 · 繁体中文"))
            leaveSettings()
            click(traditional("题库"))
            click(traditional("顺序练习"))
            // Question 1001's Chinese shows in traditional characters (行車記錄儀記錄…).
            compose.waitFor(traditional("行车记录仪记录驾驶员的驾驶时间和休息时间。"))
            // No node still holds the simplified wording, so the question text itself was
            // converted, not only the labels.
            assertTrue(compose.onAllNodesWithText("行车记录仪记录", substring = true).fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun withAutoNextOnARightAnswerMovesToTheNextQuestion() {
        launchWithGoal().use {
            openSettings()
            scrollTo("答对后自动下一题")
            // The switch is found by its content description, not by a label node.
            compose.onNode(hasContentDescription("答对后自动下一题")).performClick()
            leaveSettings()
            click("题库")
            click("顺序练习")
            // 1001 is VERO: confirmed right, the practice moves on to 1002 by itself.
            compose.waitFor("官方题号 1001")
            click("VERO")
            click("确认作答")
            // No next button is tapped; reaching 1002 shows the automatic move after a right
            // answer.
            compose.waitFor("官方题号 1002")
        }
    }

    @Test
    fun aDailyReminderIsScheduledAndItsNotificationOpensTheReminderRoute() {
        // Granted before launch, so the switch is turned on while the notification permission is
        // already held.
        shadowOf(app as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        launchWithGoal().use {
            openSettings()
            scrollTo("每日学习提醒")
            compose.onNode(hasContentDescription("每日学习提醒")).performClick()
            // Turning the reminder on shows a default time of 20:00.
            compose.waitFor("提醒时间 20:00")
        }
        // Checked after the scenario closes, so the setting is read back from stored state.
        assertTrue(ProReminder.enabled(app))
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm
        // The trigger time is read in the system zone, so 20:00 is local time.
        val at = Instant.ofEpochMilli(alarm!!.triggerAtTime).atZone(ZoneId.systemDefault())
        assertEquals(20 to 0, at.hour to at.minute)
        // The alarm fires: the receiver posts today's reminder, whose tap opens MainActivity with the route.
        ProReminderReceiver().onReceive(app, Intent())
        // single() also asserts that exactly one notification was posted.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        // The tap intent carries its route as the data scheme and the goal and kind as extras.
        assertEquals("kaopatentepro-reminder", tap.data?.scheme)
        assertEquals(ProTrack.PATENTE_C.name, tap.getStringExtra("pro.reminder.goal"))
        assertEquals(ProReminderKind.DAILY.name, tap.getStringExtra("pro.reminder.kind"))
    }

    @Test
    fun resettingLearningDataClearsTheRecordedAnswersOfTheGoal() {
        val progress = ProPracticeProgress(guest)
        // Only questions that include Patente C in their tracks are used, so the recorded ids
        // belong to that goal.
        val questions = ProContentLoader.load(app, "content.v1.json").filter { ProTrack.PATENTE_C in it.tracks }
        progress.forSession("mode:random").recordAnswer(ProTrack.PATENTE_C, questions[0].id, true, questions, 0, true, false, null)
        progress.forSession("mode:random").recordAnswer(ProTrack.PATENTE_C, questions[1].id, false, questions, 1, true, false, null)
        launchWithGoal().use {
            openSettings()
            scrollTo("累计答题")
            // Both recorded answers show in the answer count before the reset.
            compose.waitFor("2 次")
            click("重置学习数据")
            // The reset needs a second confirmation before anything is cleared.
            click("清空学习记录")
            compose.waitFor("学习记录已清空")
        }
        assertEquals(0, progress.learningResetCounts(ProTrack.PATENTE_C).answers)
        // After the reset the goal's wrong-answer list is empty as well.
        assertTrue(progress.snapshot(ProTrack.PATENTE_C).wrongIds.isEmpty())
    }

    @Test
    fun anAppSuggestionIsSavedOnTheDeviceUnderItsGoal() {
        launchWithGoal().use {
            openSettings()
            scrollTo("优化建议")
            click("优化建议")
            compose.waitFor("建议内容")
            compose.onNodeWithText("建议内容").performTextInput("希望增加夜间模式")
            click("保存建议")
            compose.waitFor("已保存")
            // The saved suggestion shows under the form.
            compose.waitFor("希望增加夜间模式")
        }
        // Suggestions are kept as one string per goal, under records. followed by the goal's name.
        val records = guest.getSharedPreferences("pro_app_feedback", Context.MODE_PRIVATE).getString("records.PATENTE_C", "")!!
        assertTrue(records.contains("希望增加夜间模式"))
        // Nothing is written under another goal's key.
        assertFalse(guest.getSharedPreferences("pro_app_feedback", Context.MODE_PRIVATE).contains("records.CAP_KB"))
    }
}
