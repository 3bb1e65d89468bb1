/*
 * Renders TrackSelector on its own, collecting every goal its callback receives, and checks that a
 * tapped tile is handed on while manual choice is allowed but not once that flag turns false.
 */
package com.zalvetro.pro

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackSelectorTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun aTappedGoalIsHandedOnOnlyWhereChoosingIsAllowed() {
        val picked = mutableListOf<ProTrack>()
        val allowManual = mutableStateOf(true)
        compose.setContent { TrackSelector(ProTrack.PATENTE_C, { picked += it }, allowManual.value) }
        compose.onNodeWithText("CQC Persone").performClick()
        assertEquals(listOf(ProTrack.CQC_PERSONE), picked)
        // CQC common is a part of the Merci and Persone goals, never a goal of its own.
        compose.onNodeWithText(ProTrack.CQC_COMMON.label).assertDoesNotExist()

        // The flag is Compose state read inside setContent, so setting it recomposes the selector
        // with choosing off, without setting the content again.
        allowManual.value = false
        compose.onNodeWithText("CAP KB").performClick()
        assertTrue(ProTrack.CAP_KB !in picked)
    }
}
