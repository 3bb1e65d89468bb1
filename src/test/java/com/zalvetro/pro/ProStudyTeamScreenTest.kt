/*
 * Robolectric Compose tests of the study-team entry for Patente C. They cover the signed-out
 * prompt, the screen's state with no team backend, and invite links, which are checked and then
 * held as pending for their goal until the join dialog is dismissed. They also cover the draft
 * policy, which returns saved answers only for the same challenge and unchanged question
 * signatures. Each UI test builds an account, either empty or with a stored session. It then
 * mounts ProStudyTeamEntry in a blank ComponentActivity with that account provided, and waits on
 * on-screen text.
 */
package com.zalvetro.pro

import android.content.Context
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProStudyTeamScreenTest {
    /**
     * The empty rule launches no activity of its own; each test starts one through
     * ActivityScenario and the rule finds whatever content that activity sets.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    /** A stored, unexpired session signs the account in without asking any server. */
    private fun signedIn(): ProDirectAccount {
        // The session is saved before the account is built, with an expiry of now plus 3,600,000
        // ms, one hour ahead.
        ProAuthStore(context).save(ProSession("access", "refresh", System.currentTimeMillis() + 3_600_000, "0b5f0000-0000-4000-8000-000000000001"))
        return ProDirectAccount(context)
    }

    private fun open(account: ProDirectAccount, onOpenAccount: () -> Unit = {}): ActivityScenario<ComponentActivity> {
        // The bundled question file is read from the app's assets and handed to the screen as its
        // question list.
        val questions = ProContentLoader.load(context, "content.v1.json")
        // The scenario is returned so each test wraps it in use, which closes the activity when
        // the test ends.
        return ActivityScenario.launch(ComponentActivity::class.java).onActivity {
            it.setContent {
                // The screen reads its account from LocalProAccount, so the test's account
                // replaces any default.
                CompositionLocalProvider(LocalProAccount provides account) {
                    // Only onOpenAccount is wired through; the other four callbacks are no-ops.
                    ProStudyTeamEntry(ProTrack.PATENTE_C, questions, {}, {}, onOpenAccount, {})
                }
            }
        }
    }

    /**
     * onAllNodesWithText matches the whole text by default; the wait fails with a timeout after
     * 10,000 ms if no such node appears.
     */
    private fun waitFor(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun aSignedOutUserIsAskedToSignIn() {
        var opened = false
        open(ProDirectAccount(context)) { opened = true }.use {
            waitFor("先登录，再和朋友一起刷题")
            compose.onNodeWithText("登录或注册").performClick()
            // The sign-in button calls onOpenAccount, which set the captured flag.
            assertTrue(opened)
            compose.onNodeWithText("创建小队").assertDoesNotExist()
        }
    }

    @Test
    fun withoutABackendTheScreenSaysSoAndStillOffersCreateAndJoin() {
        // No backend is started here, so the signed-in screen reaches the unreachable state but
        // keeps both team actions.
        open(signedIn()).use {
            waitFor("小队暂时无法连接")
            compose.onNodeWithText("创建小队").assertExists()
            compose.onNodeWithText("用邀请码加入").performClick()
            compose.onNodeWithText("8 位邀请码").assertExists()
        }
    }

    @Test
    fun anInviteLinkFillsTheJoinDialogAndDismissingItDropsTheCode() {
        // Lower-case codes in links are accepted and stored upper-case for their goal.
        assertTrue(ProStudyTeamLinks.receive(context, Uri.parse("kaopatentepro://team?goal=PATENTE_C&code=abcd2345")))
        assertEquals(ProTrack.PATENTE_C, ProStudyTeamLinks.pendingGoal.value)
        open(signedIn()).use {
            waitFor("已收到小队邀请，确认邀请码后加入。")
            compose.onNodeWithText("ABCD2345").assertExists()
            compose.onNodeWithText("取消").performClick()
            // Dismissing clears the pending invite; the wait lets that settle before the store is
            // read.
            compose.waitForIdle()
            assertNull(ProStudyTeamLinks.pending(context, ProTrack.PATENTE_C))
        }
    }

    @Test
    fun anInviteNeedsEightCharactersOfTheAlphabetAndASelectableGoal() {
        // Each link breaks one rule (length, alphabet, goal or scheme) and must be refused.
        listOf(
            "kaopatentepro://team?goal=PATENTE_C&code=ABCD234",   // seven characters
            "kaopatentepro://team?goal=PATENTE_C&code=ABCD2340",  // 0 is left out of the alphabet
            "kaopatentepro://team?goal=PATENTE_C&code=ABCDI345",  // so is I
            "kaopatentepro://team?goal=UNKNOWN&code=ABCD2345",
            "https://team?goal=PATENTE_C&code=ABCD2345",
        ).forEach { assertFalse(it, ProStudyTeamLinks.receive(context, Uri.parse(it))) }
        // None of the refused links leaves a pending invite behind.
        assertNull(ProStudyTeamLinks.pending(context, ProTrack.PATENTE_C))
    }

    @Test
    fun aSavedDraftComesBackOnlyForItsChallengeAndUnchangedQuestions() {
        // Question id to source signature; a draft is bound to these values.
        val signatures = mapOf("1001" to "s1", "1002" to "s2")
        val answers = listOf(ProStudyTeamDraftAnswer("1002", ProStudyTeamAnswer.BooleanAnswer(false)))
        val text = ProStudyTeamDraftPolicy.save(ProTrack.PATENTE_C, "c1", answers, signatures)
        assertEquals(answers, ProStudyTeamDraftPolicy.load(text, ProTrack.PATENTE_C, "c1", signatures))
        // Loading the draft for another challenge id throws.
        assertTrue(runCatching { ProStudyTeamDraftPolicy.load(text, ProTrack.PATENTE_C, "c2", signatures) }.isFailure)
        // A changed signature on the answered question also makes the load throw.
        assertTrue(runCatching { ProStudyTeamDraftPolicy.load(text, ProTrack.PATENTE_C, "c1", signatures + ("1002" to "changed")) }.isFailure)
    }
}
