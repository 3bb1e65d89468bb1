package com.zalvetro.pro

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.util.UUID
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The study team, cloud sync, the export and the update check, from MainActivity against stubs/.
 * Accounts are signed up in test code; their stored session signs the app in at its start.
 */
@RunWith(RobolectricTestRunner::class)
class TeamSyncUpdateTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun backend() = stubs.Stubs.start()

    private fun waitFor(text: String, substring: Boolean = true) = runCatching {
        compose.waitUntil(40_000) { compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
    }.getOrElse { failure -> dump(); throw failure }

    private fun dump() = compose.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes().forEach { println("DUMP " + it.children.flatMap { c -> generateSequence(listOf(c)) { l -> l.flatMap { n -> n.children }.takeIf { it.isNotEmpty() } }.flatten().toList() }.mapNotNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.joinToString() }) }

    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** Scrolls the page's list to the node with this text and taps it. */
    private fun tap(text: String) {
        val lists = compose.onAllNodes(hasScrollToNodeAction())
        if (lists.fetchSemanticsNodes().isNotEmpty()) lists.onFirst().performScrollToNode(hasText(text, substring = true))
        compose.onAllNodesWithText(text).onFirst().performClick()
    }

    /** Waits until the page's list holds a node with this text, scrolled into view. */
    private fun waitInList(text: String) = runCatching {
        compose.waitUntil(40_000) {
            runCatching { compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text, substring = true)) }.isSuccess
        }
    }.getOrElse { failure -> dump(); throw failure }

    private fun email() = "${UUID.randomUUID()}@example.test"

    /** A new account; its session is stored, so the next start of the app is signed in. */
    private fun signedUp(email: String = email()): String = ProDirectAccount(context).let { account ->
        onMain { account.run { account.login(email, "secret-password", register = true) } }
        assertTrue(account.message, account.signedIn)
        account.userID!!
    }

    /** The goal picker and the first-use onboarding after it (passFirstUse waits on the guest's goal). */
    private fun pickGoal() {
        waitFor("选择你的学习目标")
        compose.onNodeWithText("Patente C").performClick()
        repeat(7) {
            waitFor("下一步")
            compose.onNodeWithText("下一步").performClick()
        }
        waitFor("先不要")
        compose.onNodeWithText("先不要").performClick()
        waitFor("我的")
    }

    /** One wrong answer to the goal's question at [index], recorded in a practice round of its owner. */
    private fun recordWrongAnswer(owner: String?, index: Int): String {
        val queue = ProGoalContent.questions(ProContentLoader.load(context, "content.v1.json"), ProTrack.PATENTE_C).drop(index).take(1)
        val progress = ProPracticeProgress(ProLearningContext(context, owner)).forSession("daily")
        progress.beginPractice(ProTrack.PATENTE_C)
        progress.saveCheckpoint(ProTrack.PATENTE_C, queue, 0, null)
        progress.recordAnswer(ProTrack.PATENTE_C, queue[0].id, false, queue, 0, !queue[0].answer, false, null)
        return queue[0].id
    }

    /** From the guest's profile tab: the header opens the account page. */
    private fun openGuestAccount() {
        waitFor("未登录 · 本机保存")
        compose.onNodeWithText("未登录 · 本机保存").performClick()
        waitFor("邮箱登录")
    }

    /** The guest's profile tab, its account page, then "离线、同步与备份". */
    private fun openDataStatus() {
        compose.onNodeWithText("我的").performClick()
        openGuestAccount()
        tap("离线、同步与备份")
        waitFor("原题和图片从本机读取")
    }

    @Test
    fun theUpdateCheckRefusesTheUnsignedManifest() {
        ActivityScenario.launch(MainActivity::class.java).use {
            pickGoal()
            openDataStatus()
            tap("检查测试版更新")
            waitFor("暂时无法安全验证更新，请稍后重试。")
            // Nothing verified, so nothing is offered for install.
            assertTrue(compose.onAllNodesWithText("下载并安装").fetchSemanticsNodes().isEmpty())
        }
    }

    @Test
    fun theExportHoldsTheRecordedAnswers() {
        val question = recordWrongAnswer(null, 0)
        ActivityScenario.launch(MainActivity::class.java).use {
            pickGoal()
            openDataStatus()
            tap("导出学习记录")
            compose.waitForIdle()
            val chooser = shadowOf(context as android.app.Application).nextStartedActivity
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            @Suppress("DEPRECATION")
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            val data = org.json.JSONObject(send.getStringExtra(Intent.EXTRA_TEXT)!!).getJSONObject("data")
            val wrong = data.keys().asSequence().first { it.contains("wrong") && it.contains(ProTrack.PATENTE_C.name) }
            assertTrue(data.get(wrong).toString(), data.get(wrong).toString().contains(question))
        }
    }

    @Test
    fun answersSyncedFromOneInstallAreSeenAfterSignInOnASecond() {
        val email = email()
        val user = signedUp(email)
        val question = recordWrongAnswer(user, 3)
        val events = { JSONArray(ProLearningContext(context, user).getSharedPreferences("pro_practice_progress", Context.MODE_PRIVATE).getString("native.events", "[]")) }
        assertTrue(events().length() > 0)
        // The first install: the signed-in start syncs the pending answer up.
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitUntil(40_000) { events().let { list -> (0 until list.length()).none { list.getJSONObject(it).optBoolean("pending") } } }
            // The data page shows the state of that sync.
            pickGoal()
            compose.onNodeWithText("我的").performClick()
            tap("查看 Pro 会员与试用")
            waitFor("选择学习期限")
            tap("账号管理")
            waitFor("学习账号")
            tap("离线、同步与备份")
            waitFor("学习记录已同步")
        }
        // A second install: no data of the first is left on the device.
        File(context.applicationInfo.dataDir, "shared_prefs").listFiles().orEmpty().forEach {
            context.getSharedPreferences(it.name.removeSuffix(".xml"), Context.MODE_PRIVATE).edit().clear().commit()
        }
        assertTrue(question !in ProPracticeProgress(ProLearningContext(context, user)).snapshot(ProTrack.PATENTE_C).wrongIds)
        ActivityScenario.launch(MainActivity::class.java).use {
            pickGoal()
            compose.onNodeWithText("我的").performClick()
            openGuestAccount()
            compose.onNode(hasSetTextAction() and hasText("邮箱")).performTextInput(email)
            compose.onNode(hasSetTextAction() and hasText("密码")).performTextInput("secret-password")
            tap("邮箱登录")
            // The sign-in makes the account the records' owner, which asks for its goal; its sync brings the answer down.
            pickGoal()
            compose.waitUntil(40_000) {
                question in ProPracticeProgress(ProLearningContext(context, user)).snapshot(ProTrack.PATENTE_C).wrongIds
            }
        }
    }

    private val inviteCode = Regex("[2-9A-HJ-NP-Z]{8}")

    private fun shownInviteCode(): String? =
        compose.onAllNodes(SemanticsMatcher("an invite code") { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { inviteCode.matches(it.text) } == true
        }).fetchSemanticsNodes().firstOrNull()?.config?.get(SemanticsProperties.Text)?.first()?.text

    /** Answers each of the challenge's [count] questions Vero: its stem ("n. …") scrolled to, then the Vero button under it. */
    private fun answerChallenge(count: Int) = (1..count).forEach { n ->
        val list = compose.onAllNodes(hasScrollToNodeAction()).onFirst()
        val stem = SemanticsMatcher("question $n") { node -> node.config.getOrNull(SemanticsProperties.Text)?.any { it.text.startsWith("$n. ") } == true }
        list.performScrollToNode(stem)
        val top = compose.onNode(stem).fetchSemanticsNode().boundsInRoot.top
        val vero = compose.onAllNodesWithText("Vero").fetchSemanticsNodes().filter { it.boundsInRoot.top > top }.minBy { it.boundsInRoot.top }.id
        val button = SemanticsMatcher("Vero of question $n") { it.id == vero }
        list.performScrollToNode(button)
        compose.onNode(button).performClick()
        compose.waitUntil(10_000) { shown("提交（$n/$count）") }
    }

    @Test
    fun aTeamCreatedByOneUserIsJoinedByASecondThroughTheInviteLinkWhoNudgesAndSubmitsAChallenge() {
        signedUp()
        val code = ActivityScenario.launch(MainActivity::class.java).use {
            pickGoal()
            tap("上岸小队")
            waitFor("创建小队")
            compose.onAllNodesWithText("创建小队").onFirst().performClick()
            compose.onNode(hasSetTextAction() and hasText("小队名称（2-16 字）")).performTextInput("周末刷题")
            compose.onNodeWithText("创建").performClick()
            waitFor("1 名成员")
            compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("分享邀请"))
            runCatching { compose.waitUntil(10_000) { shownInviteCode() != null } }.onFailure { dump(); throw it }
            shownInviteCode()!!
        }
        // The second user opens the shared link; the team flow opens for its goal with the code filled in.
        signedUp()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("kaopatentepro://team?goal=PATENTE_C&code=$code"))
            .setClass(context, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(link).use {
            waitFor("已收到小队邀请，确认邀请码后加入。")
            compose.onNodeWithText("加入").performClick()
            // Both are members now; the owner has not practised today, so the second one may nudge.
            waitFor("0 / 2 人完成")
            tap("提醒")
            waitInList("已发送站内提醒")
            tap("发起挑战")
            waitFor("开始挑战")
            compose.onNodeWithText("开始挑战").performClick()
            // The backend draws ten of the goal's bundled questions; all ten answered, then submitted.
            waitFor("提交（0/10）")
            answerChallenge(10)
            compose.onNodeWithText("提交（10/10）").performClick()
            waitFor("我的得分：")
            assertTrue(shown("排行榜") && shown("全队完成后解锁错题回顾"))
        }
    }
}
