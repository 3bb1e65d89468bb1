/*
 * Tests the "一词翻盘" contrast-pair practice two ways: UI tests launch MainActivity against stub
 * backends started before each test, and unit checks call ProContrastBinding directly with the
 * first pair of contrast-pairs.v1.json. The member test reads progress back from the signed-in
 * user's ProLearningContext preferences, so it expects progress stored per user and per goal. The
 * file also holds two helpers used elsewhere. signedUpMember registers a paid user through the
 * stub, and onMain runs a suspending call on the main thread while pumping Robolectric's main
 * looper, which the sign-up relies on.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import android.os.Looper
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ContrastPairsTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Starts the stub backend before every test so the sign-up and billing calls get answers.
     */
    @Before
    fun backend() = stubs.Stubs.start()


    /**
     * Goes from the goal picker through the first-use steps to the daily practice page, scrolls
     * its first scrollable node to the pair tile and taps it.
     */
    private fun openContrastPairs() {
        compose.waitFor("选择你的学习目标")
        compose.onNodeWithText("Patente C").performClick()
        passFirstUse(compose)
        compose.waitFor("每日练习")
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("一词翻盘"))
        compose.onNodeWithText("一词翻盘").performClick()
    }

    @Test
    fun anUnpaidUserMeetsThePaywall() {
        ActivityScenario.launch(MainActivity::class.java).use {
            openContrastPairs()
            // The membership page stands where the pairs would be.
            compose.waitFor("选择学习期限")
            compose.onNodeWithText("开始翻盘练习").assertDoesNotExist()
        }
    }

    @Test
    fun aMemberSolvesAPairAndItsProgressIsSaved() {
        // The member is signed up before launch, so the app starts with a paid session.
        val user = signedUpMember(context)
        ActivityScenario.launch(MainActivity::class.java).use {
            openContrastPairs()
            compose.waitFor("开始翻盘练习")
            compose.onNodeWithText("开始翻盘练习").performClick()
            // The changed words of both questions, found on the first try.
            compose.onNodeWithText("cronotachigrafo").performScrollTo().performClick()
            compose.onNodeWithText("rallentatore").performScrollTo().performClick()
            compose.onNodeWithText("提交差异").performScrollTo().performClick()
            compose.onNodeWithText("找到了。现在分别判断两道题。").assertExists()
            // Index 0 of "对" and index 1 of "错" are the two per-question verdict buttons, here
            // marking the first question true and the second false.
            compose.onAllNodesWithText("对")[0].performScrollTo().performClick()
            compose.onAllNodesWithText("错")[1].performScrollTo().performClick()
            compose.onNodeWithText("检查两道题").performScrollTo().performClick()
            compose.onNodeWithText("两道题都判断对了").performScrollTo().assertExists()
            // The goal's one pair done, the way out at the bottom sums the round up, with no tab bar over it.
            compose.onNodeWithText("记录").assertDoesNotExist()
            compose.onNodeWithText("完成本轮").performScrollTo().performClick()
            compose.waitFor("本轮完成")

            // Progress lives in a per-goal preferences file under the user's context, as JSON
            // keyed by pair id; one first-try success gives 1 attempt and mastery level 3.
            val stored = ProLearningContext(context, user).getSharedPreferences("pro_contrast_pairs.PATENTE_C", Context.MODE_PRIVATE)
                .getString("progress_v1", null)!!.let(::JSONObject).getJSONObject("cp-1001-1005")
            assertEquals(1, stored.getInt("attempts"))
            assertEquals(3, stored.getInt("masteryLevel"))
            assertTrue(stored.getBoolean("firstTryDifferenceCorrect"))
        }
    }

    private val questions = ProContentLoader.load(context, "content.v1.json").associateBy { it.id }
    private val raw = JSONObject(context.assets.open("contrast-pairs.v1.json").bufferedReader().use { it.readText() })
        .getJSONArray("pairs").getJSONObject(0)

    /**
     * Turns a JSON array of {text, isDifferent} objects into ProContrastSegment values, keeping
     * their order.
     */
    private fun segments(json: JSONObject, key: String) = json.getJSONArray(key).let { array ->
        (0 until array.length()).map { array.getJSONObject(it).let { s -> ProContrastSegment(s.getString("text"), s.getBoolean("isDifferent")) } }
    }

    /**
     * Only the id, change type and segments come from the JSON; the other constructor arguments
     * are fixed literals. ProContrastBinding.matches then checks the pair against that JSON, both
     * questions and the goal.
     */
    private fun matches(json: JSONObject, a: ProQuestion, b: ProQuestion, goal: ProTrack = ProTrack.PATENTE_C): Boolean {
        val pair = ProContrastPair(
            json.getString("id"), a.id, b.id, json.getString("changeType"), 1, segments(json, "aSegments"), segments(json, "bSegments"),
            "", "", "", 1, "source_bound_not_human_reviewed", 0.5,
        )
        return ProContrastBinding.matches(json, pair, a, b, goal)
    }

    @Test
    fun aPairHoldsOnlyWhileItsQuestionsDisagreeAndItsDifferenceIsMarked() {
        val a = questions.getValue("1001")
        val b = questions.getValue("1005")
        assertTrue(matches(raw, a, b))
        // Two questions with the same answer contrast nothing.
        val sameAnswer = b.copy(answer = a.answer)
        // The raw pair is copied through toString so that put changes only the copy and the later
        // checks still see the stored answerB.
        assertFalse(matches(JSONObject(raw.toString()).put("answerB", a.answer), a, sameAnswer))
        // A question text that changed since the pair was made drops it.
        assertFalse(matches(raw, a, b.copy(italian = b.italian + " ")))
        // The CAP goal never gets pairs.
        assertFalse(matches(raw, a, b, ProTrack.CAP_KB))

        // Differences: exactly one changed position, flagged on both sides, or a single added "non".
        val same = ProContrastSegment("Il conducente ", false)
        val rest = ProContrastSegment("deve fermarsi.", false)
        // An added "non " flagged as different is a valid difference; the same segment unflagged
        // is rejected.
        assertTrue(ProContrastBinding.validDifferences(listOf(same, rest), listOf(same, ProContrastSegment("non ", true), rest)))
        assertFalse(ProContrastBinding.validDifferences(listOf(same, rest), listOf(same, ProContrastSegment("non ", false), rest)))
        val changed = listOf(same, ProContrastSegment("può fermarsi.", true))
        // One position flagged on both sides is valid; flagging it on one side only, or flagging
        // two positions, is rejected.
        assertTrue(ProContrastBinding.validDifferences(listOf(same, rest.copy(isDifferent = true)), changed))
        assertFalse(ProContrastBinding.validDifferences(listOf(same, rest), changed))
        assertFalse(ProContrastBinding.validDifferences(listOf(ProContrastSegment("Un ", true), rest.copy(isDifferent = true)), changed))
    }
}

/** Signs a user up, whom the backend (answered by this test alone) reports as paid; the session is kept for the app's start. */
internal fun signedUpMember(context: Context): String {
    // The stub echoes the requesting userId with active true, which is what makes the account
    // paid.
    stubs.Stubs.answer("GET /api/billing/status") { userId -> """{"userId":"$userId","active":true,"leaseSeconds":300}""" }
    val account = ProDirectAccount(context)
    // login is suspending, so it runs through onMain; a random address makes each call register a
    // fresh account.
    onMain { account.run { account.login("${UUID.randomUUID()}@example.test", "secret-password", register = true) } }
    account.close()
    // Throws if login left no userID.
    return account.userID!!
}

/** Runs a suspending call on the main thread, as the screens do, moving the main looper on until it ends. */
internal fun <T> onMain(block: suspend () -> T): T {
    // Main.immediate starts the block at once if already on the main thread; otherwise it waits
    // for the main looper, which Robolectric leaves paused.
    val call = CoroutineScope(Dispatchers.Main.immediate).async { block() }
    val deadline = System.currentTimeMillis() + 30_000
    // The looper is idled every 10 ms until the call finishes; after 30 seconds check throws
    // IllegalStateException.
    while (!call.isCompleted) {
        check(System.currentTimeMillis() < deadline) { "no answer in 30 s" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    // The call is already complete, so await returns its value at once or rethrows its exception.
    return runBlocking { call.await() }
}
