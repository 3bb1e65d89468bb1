package com.zalvetro.pro

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun theFirstStartAsksForTheGoalThenOpensItsTabs() {
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("选择你的学习目标")
            compose.onNodeWithText("Patente C").performClick()
            // The first-use onboarding follows; declining the companion at its end commits the goal.
            repeat(7) {
                waitFor("下一步")
                compose.onNodeWithText("下一步").performClick()
            }
            waitFor("先不要")
            compose.onNodeWithText("先不要").performClick()
            // The goal is kept for the next start, in the guest's own preferences; then each tab opens its page.
            compose.waitUntil(10_000) { savedLearningGoal(ProLearningContext(ApplicationProvider.getApplicationContext(), null)) != null }
            assertEquals(ProTrack.PATENTE_C, savedLearningGoal(ProLearningContext(ApplicationProvider.getApplicationContext(), null)))
            waitFor("记录")
            compose.onNodeWithText("记录").performClick()
            waitFor("考试日期")
            compose.onNodeWithText("模拟考").performClick()
            waitFor("每次开始都会从官方题库重新抽题")
            compose.onNodeWithText("我的").performClick()
            waitFor("我的学习")
        }
    }

    @Test
    fun aReminderTapOpensItsPractice() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The goal was chosen before; the reminder belongs to this guest and goal.
        ProLearningContext(context, null).getSharedPreferences("pro_learning_goal", Context.MODE_PRIVATE).edit()
            .putString("selected_learning_goal_v1", ProTrack.PATENTE_C.name).commit()
        val intent = ProReminderRouteBus.intent(context, ProReminderTap("guest", ProTrack.PATENTE_C, ProReminderKind.DAILY))
        ActivityScenario.launch<MainActivity>(intent).use {
            waitFor("第 1 / ")
            waitFor("每日练习")
        }
    }
}
