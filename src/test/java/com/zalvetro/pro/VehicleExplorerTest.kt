package com.zalvetro.pro

import android.content.Intent
import android.opengl.GLSurfaceView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
class VehicleExplorerTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    // From the first start, with the goal picked: the route's action, then the activity it starts.
    private fun startedFromMain(open: () -> Unit): Intent? {
        var started: Intent? = null
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitFor("选择你的学习目标")
            compose.onNodeWithText("Patente C").performClick()
            passFirstUse(compose)
            compose.waitFor("记录")
            open()
            compose.waitForIdle()
            scenario.onActivity { started = shadowOf(it).nextStartedActivity }
        }
        return started
    }

    private fun openTile() {
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("3D 看懂车辆"))
        compose.onNodeWithText("3D 看懂车辆").performClick()
    }

    // A member's explorer, started from the home tile, once the scene's model has loaded.
    private fun explore(check: () -> Unit) {
        val intent = startedFromMain(::openTile)!!
        assertEquals(VehicleExplorerActivity::class.java.name, intent.component?.className)
        assertEquals(ProTrack.PATENTE_C.name, intent.getStringExtra("goal"))
        ActivityScenario.launch<VehicleExplorerActivity>(intent).use {
            // The scene's model loads off the main thread before its parts are counted and listed.
            compose.waitFor("3 个部位")
            check()
        }
    }

    // The parts panel's list, below the chosen part, the categories and what the list shows.
    private fun scrollListTo(text: String) =
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).performScrollToNode(hasText(text))

    @Test
    @Config(qualifiers = "w411dp-h891dp", shadows = [PaidAccount::class])
    fun theHomeTileOpensTheGoalsSceneWhosePartsAreFoundByTheirChineseOrItalianName() = explore {
        val search = compose.onNodeWithText("搜索部件（中文或意大利语）")
        // The first group listed is the match's, not the body's (车身) that leads the whole list.
        search.performTextInput("车轮")
        compose.onNodeWithText("车身 · 1").assertDoesNotExist()
        scrollListTo("行驶 · 1")
        scrollListTo("Ruota")
        search.performTextReplacement("cass")
        compose.onNodeWithText("行驶 · 1").assertDoesNotExist()
        scrollListTo("Cassone")
        // A search that finds nothing says so.
        search.performTextReplacement("freno")
        scrollListTo("没有找到这个部件，换个中文或意大利语关键词试试。")
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp", shadows = [PaidAccount::class])
    fun aCategoryNarrowsThePartsAndAChosenPartShowsItsChineseNameAndChecks() = explore {
        compose.onNodeWithText("装载").performClick()
        compose.onNodeWithText("车身 · 1").assertDoesNotExist()
        scrollListTo("Cassone")
        compose.onNodeWithText("Cassone").performClick()
        // The chosen part heads the list: its Chinese name, description and checks.
        scrollListTo("装载货物的部分，货物必须固定并不能超出车辆轮廓。")
        compose.onAllNodesWithText("货厢").onFirst().assertExists()
        compose.onNodeWithText("· 固定货物").assertExists()
        compose.onNodeWithText("单独显示").assertIsEnabled()
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp", shadows = [PaidAccount::class])
    fun theQuizMovesOnWithNextAndAsksTheSamePartAgainWithRetry() = explore {
        compose.onNodeWithText("看部件小测").performClick()
        compose.onNodeWithText("Trova: Cabina").assertExists()
        compose.onNodeWithText("重新标注").performClick()
        compose.onNodeWithText("下一题").performClick()
        compose.onNodeWithText("Trova: Cassone").assertExists()
        compose.onNodeWithText("重新标注").performClick()
        compose.onNodeWithText("重试").performClick()
        compose.onNodeWithText("Trova: Cassone").assertExists()
        compose.onNodeWithText("重新标注").assertExists()
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun anUnpaidUserStartsNoExplorer() {
        assertNull(startedFromMain(::openTile))
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp", shadows = [PaidAccount::class])
    fun anAnsweredQuestionsLinkOpensTheExplorerOnItsPart() {
        val intent = startedFromMain {
            compose.onNodeWithText("题库").performClick()
            compose.onNodeWithText("搜索题号、意大利语或中文").performTextInput("1004")
            compose.onNodeWithText("Prima di partire è opportuno", substring = true).performClick()
            compose.onNodeWithText("练这道题").performScrollTo().performClick()
            compose.onNodeWithText("VERO").performClick()
            compose.onNodeWithText("确认作答").performClick()
            // The question's link is read in the background before its button shows.
            compose.waitFor("3D 查看这个部件")
            compose.onNodeWithText("3D 查看这个部件").performScrollTo().performClick()
        }!!
        assertEquals("truck" to "wheel", intent.getStringExtra("scene") to intent.getStringExtra("part"))
        ActivityScenario.launch<VehicleExplorerActivity>(intent).use {
            compose.waitFor("Ruota")
            // The linked part is chosen, so it can be shown alone.
            compose.onNodeWithText("单独显示").assertIsEnabled()
        }
    }

    @Test
    fun aTapOnTheModelPicksThePartItsRayMeetsFirst() {
        val scene = VehicleLibrary.scenes(context).single()
        val picked = mutableListOf<String>()
        // The tap at the middle of the view sends its ray through the scene's centre, inside the cargo box.
        VehicleRenderer(GLSurfaceView(context), VehicleData.load(context, scene.id), scene, null) { picked += it }.pick(0.5f, 0.5f)
        assertEquals(listOf("cargo"), picked)
    }

    @Test
    fun aQuestionLinksToItsPartOnlyWhileItMatchesTheOfficialText() {
        val question = ProContentLoader.load(context, "content.v1.json").single { it.id == "1004" }
        assertEquals(VehicleLink("truck", "wheel"), VehicleLibrary.link(context, question, ProTrack.PATENTE_C))
        assertNull(VehicleLibrary.link(context, question.copy(italian = question.italian + " "), ProTrack.PATENTE_C))
        assertNull(VehicleLibrary.link(context, question, ProTrack.CAP_KB))
    }
}

/** Membership for a test alone: the account reads as paid. */
@Implements(ProDirectAccount::class, isInAndroidSdk = false)
class PaidAccount {
    @Implementation
    fun getActive(): Boolean = true
}
