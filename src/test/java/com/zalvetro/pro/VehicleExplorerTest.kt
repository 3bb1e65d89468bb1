package com.zalvetro.pro

import android.content.Intent
import android.opengl.GLSurfaceView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class VehicleExplorerTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun thePartsOfTheGoalsSceneCanBeChosenAndRead() {
        val intent = Intent(context, VehicleExplorerActivity::class.java).putExtra("goal", ProTrack.PATENTE_C.name)
        ActivityScenario.launch<VehicleExplorerActivity>(intent).use {
            // The scene's model loads off the main thread before its parts are listed.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Cassone").fetchSemanticsNodes().isNotEmpty() }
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
