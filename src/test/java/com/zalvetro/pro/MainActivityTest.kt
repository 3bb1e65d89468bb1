package com.zalvetro.pro

import android.content.Context
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.io.IOException
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun theFirstStartAsksForTheGoalThenOpensItsTabs() {
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitFor("选择你的学习目标")
            compose.onNodeWithText("Patente C").performClick()
            passFirstUse(compose)
            // The goal is kept for the next start, in the guest's own preferences; then each tab opens its page.
            assertEquals(ProTrack.PATENTE_C, savedLearningGoal(ProLearningContext(ApplicationProvider.getApplicationContext(), null)))
            compose.waitFor("记录")
            compose.onNodeWithText("记录").performClick()
            compose.waitFor("考试日期")
            compose.onNodeWithText("模拟考").performClick()
            compose.waitFor("每次开始都会从官方题库重新抽题")
            compose.onNodeWithText("我的").performClick()
            compose.waitFor("我的学习")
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
            compose.waitFor("第 1 / ")
            compose.waitFor("每日练习")
        }
    }

    @Test
    @Config(shadows = [FirstLoadFails::class], instrumentedPackages = ["com.zalvetro.pro.ProContentLoader"])
    fun aFailedLoadShowsRetryAndTheRetryLoads() {
        FirstLoadFails.failures = 1
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitFor("题库没有加载成功")
            compose.onNodeWithText("重试").performClick()
            compose.waitFor("选择你的学习目标")
        }
    }
}

/** Waits up to 10 s until some node's text holds text. */
internal fun ComposeTestRule.waitFor(text: String) =
    waitUntil(10_000) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

/** The first-use onboarding after the goal picker: every step passed, the companion declined, which commits the goal. */
internal fun passFirstUse(compose: ComposeTestRule) {
    repeat(7) {
        compose.waitUntil(10_000) { compose.onAllNodesWithText("下一步").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("下一步").performClick()
    }
    compose.waitUntil(10_000) { compose.onAllNodesWithText("先不要").fetchSemanticsNodes().isNotEmpty() }
    compose.onNodeWithText("先不要").performClick()
    compose.waitUntil(10_000) { compose.onAllNodesWithText("先不要").fetchSemanticsNodes().isEmpty() }
}

/**
 * Starts the app for a guest whose goal was chosen before, and opens the tab of that label: how the
 * job tests reach their screens.
 */
internal fun startOnTab(compose: ComposeTestRule, track: ProTrack, tab: String): ActivityScenario<MainActivity> {
    ProLearningContext(ApplicationProvider.getApplicationContext(), null).getSharedPreferences("pro_learning_goal", Context.MODE_PRIVATE)
        .edit().putString("selected_learning_goal_v1", track.name).commit()
    val scenario = ActivityScenario.launch(MainActivity::class.java)
    compose.waitUntil(10_000) { compose.onAllNodesWithText(tab).fetchSemanticsNodes().isNotEmpty() }
    compose.onAllNodesWithText(tab).onLast().performClick()
    compose.waitForIdle()
    return scenario
}

/** The question load fails as often as asked (a read error), then reads the shipped questions. */
@Implements(ProContentLoader::class)
class FirstLoadFails {
    @RealObject
    private lateinit var loader: ProContentLoader

    @Implementation
    fun load(context: Context, assetName: String): List<ProQuestion> {
        if (failures-- > 0) throw IOException("read failed")
        return reflector(Loader::class.java, loader).load(context, assetName)
    }

    @ForType(ProContentLoader::class)
    interface Loader {
        @Direct
        fun load(context: Context, assetName: String): List<ProQuestion>
    }

    companion object {
        var failures = 0
    }
}
