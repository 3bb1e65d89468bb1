package com.zalvetro.pro

import android.content.Intent
import android.opengl.GLSurfaceView
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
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

    @Test
    @Config(qualifiers = "w411dp-h891dp", shadows = [PaidAccount::class])
    fun theHomeTileOpensTheGoalsSceneWhosePartsCanBeChosenAndSearched() {
        val intent = startedFromMain(::openTile)!!
        assertEquals(VehicleExplorerActivity::class.java.name, intent.component?.className)
        assertEquals(ProTrack.PATENTE_C.name, intent.getStringExtra("goal"))
        ActivityScenario.launch<VehicleExplorerActivity>(intent).use {
            // The scene's model loads off the main thread before its parts are listed.
            compose.waitFor("Cassone")
            compose.onNodeWithText("Cabina").assertExists()
            // Choosing a part in the list shows it alone on the model.
            compose.onNodeWithText("Cassone").performClick()
            compose.onNodeWithText("显示全部").assertExists()
            // The search narrows the list to the matching Italian names.
            compose.onNodeWithText("搜索部位").performTextInput("ruo")
            compose.onNodeWithText("Ruota").assertExists()
            compose.onNodeWithText("Cabina").assertDoesNotExist()
        }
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
