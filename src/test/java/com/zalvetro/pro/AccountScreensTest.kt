package com.zalvetro.pro

import android.app.Application
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.UUID
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Sign-in, the account page, the membership centre and the referral card, from MainActivity against
 * stubs/. A sign-in or sign-out changes the owner of the learning records, so each account picks its
 * goal on its first start.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AccountScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun backend() = stubs.Stubs.start()

    private fun waitFor(text: String) =
        compose.waitUntil(40_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** Scrolls the page's list to the node with this text and taps it. */
    private fun tap(text: String) {
        val lists = compose.onAllNodes(hasScrollToNodeAction())
        if (lists.fetchSemanticsNodes().isNotEmpty()) lists.onFirst().performScrollToNode(hasText(text, substring = true))
        compose.onAllNodesWithText(text).onFirst().performClick()
    }

    private fun field(label: String): SemanticsNodeInteraction = compose.onNode(hasSetTextAction() and hasText(label))

    private fun email() = "${UUID.randomUUID()}@example.test"

    /** The goal picker (each account keeps its own goal), then the profile tab. */
    private fun pickGoal() {
        waitFor("选择你的学习目标")
        compose.onNodeWithText("Patente C").performClick()
        passFirstUse(compose)
        waitFor("我的")
        // The tab bar's label, below the page.
        compose.onAllNodesWithText("我的").onLast().performClick()
    }

    /** The guest's account row of the profile page. */
    private fun openGuestAccount() {
        waitFor("未登录 · 本机保存")
        compose.onNodeWithText("未登录 · 本机保存").performClick()
        waitFor("学习账号")
    }

    private fun emailAction(email: String, password: String, action: String) {
        if (email.isNotEmpty()) field("邮箱").performTextInput(email)
        field("密码").performTextInput(password)
        tap(action)
    }

    /** A new account registered on the guest's account page; it then picks its goal and is back on its profile page. */
    private fun register(email: String = email()) {
        pickGoal()
        openGuestAccount()
        emailAction(email, "secret-password", "注册 Pro 账号")
        pickGoal()
        waitFor("Pro 账号")
    }

    /** From a signed-in profile page: its membership row, the membership centre. */
    private fun openMembership() {
        tap("查看 Pro 会员与试用")
        waitFor("选择学习期限")
    }

    /** From a signed-in profile page to the account page, through the membership centre. */
    private fun openSignedInAccount() {
        openMembership()
        tap("账号管理")
        waitFor("学习账号")
    }

    @Test
    fun registrationThenLogoutThenAWrongPasswordIsRefusedAndTheRightOneSignsIn() {
        ActivityScenario.launch(MainActivity::class.java).use {
            val email = email()
            register(email)
            openSignedInAccount()
            assertTrue(shown("领取 3 天免费体验"))
            tap("退出登录")
            // Back to the guest, whose goal and pages stay as they were.
            openGuestAccount()
            emailAction(email, "not-the-password", "邮箱登录")
            waitFor("服务暂时不可用（400），请稍后重试。")
            assertTrue(shown("可以继续本机使用"))
            // The typed e-mail stays; the password is typed again.
            emailAction("", "secret-password", "邮箱登录")
            waitFor("Pro 账号")
        }
    }

    @Test
    fun googleSignInCompletesThroughTheCallbackIntent() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            pickGoal()
            openGuestAccount()
            compose.waitUntil(40_000) { shown("使用 Google 继续") && !shown("正在检查 Google 登录") }
            tap("使用 Google 继续")
            waitFor("在浏览器完成授权后返回 App")
            // The browser step: the sign-in stand-in sends the browser back to the app's callback.
            val browser = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, browser.action)
            val connection = URL(browser.data.toString()).openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = false
            val callback = connection.getHeaderField("Location")
            connection.disconnect()
            assertTrue(callback, callback.startsWith("kaopatentepro://auth/callback?state="))
            scenario.onActivity { activity ->
                val onNewIntent = MainActivity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java)
                onNewIntent.isAccessible = true
                onNewIntent.invoke(activity, Intent(Intent.ACTION_VIEW, Uri.parse(callback)))
            }
            pickGoal()
            waitFor("Pro 账号")
        }
    }

    @Test
    fun theTrialAndARedemptionCodeAreRefusedAndTheAccountStaysUnpaid() {
        ActivityScenario.launch(MainActivity::class.java).use {
            register()
            openSignedInAccount()
            tap("领取 3 天免费体验")
            waitFor("请先验证邮箱或检查账号权限。")
            compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("会员兑换码"))
            field("兑换码").performTextInput("ABCD-EFGH-JKLM")
            tap("立即兑换会员")
            // The account's message shows at the top of the page.
            compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("学习账号"))
            waitFor("兑换失败：服务暂时不可用（404），请稍后重试。")
            assertTrue(!shown("当前会员有效") && shown("领取 3 天免费体验"))
        }
    }

    @Test
    fun deletingTheAccountSignsOutAndItsSignInIsGone() {
        ActivityScenario.launch(MainActivity::class.java).use {
            val email = email()
            register(email)
            openSignedInAccount()
            tap("删除云端账号")
            waitFor("永久删除云端账号？")
            compose.onNodeWithText("确认删除").performClick()
            // Signed out, back to the guest; the account page tells what was deleted.
            openGuestAccount()
            waitFor("云端账号已删除。")
            emailAction(email, "secret-password", "邮箱登录")
            waitFor("服务暂时不可用（400），请稍后重试。")
        }
    }

    /** The catalogue and a sandbox QR payment that the backend reports as still unpaid. */
    private fun sellingPlans() {
        val plans = listOf(1 to 8900, 3 to 21900, 12 to 36900).joinToString(",") { (months, amount) ->
            """{"months":$months,"productId":"zalvetro_pro_all_${months}m","currency":"cny","amount":$amount,"displayPrice":"¥${amount / 100}"}"""
        }
        stubs.Stubs.answer("GET /api/billing/stripe/catalog") { """{"enabled":true,"sandbox":true,"plans":[$plans],"methods":["wechat"]}""" }
        stubs.Stubs.answer("POST /api/billing/stripe/qr") {
            """{"paymentId":"pi_test1234","months":3,"amount":21900,"productId":"zalvetro_pro_all_3m","currency":"cny","sandbox":true,"qrData":"https://payments.stripe.com/payment_methods/test_payment"}"""
        }
        stubs.Stubs.answer("GET /api/billing/stripe/qr") { """{"state":"requires_payment"}""" }
    }

    @Test
    fun theMembershipCentreListsThePlansAndAPolledQrPaymentStaysUnpaid() {
        sellingPlans()
        ActivityScenario.launch(MainActivity::class.java).use {
            register()
            openMembership()
            waitFor("¥369 RMB")
            assertTrue(shown("1 个月") && shown("¥89 RMB") && shown("3 个月") && shown("¥219 RMB") && shown("12 个月"))
            compose.onNodeWithText("3 个月").performClick()
            tap("微信扫码付款")
            waitFor("微信支付")
            assertTrue(shown("测试二维码"))
            // The sheet polls the payment at once: the backend has not seen it paid.
            waitFor("这笔付款尚未完成")
            assertTrue(!shown("会员已开通"))
        }
    }

    @Test
    fun theAiTeacherAnswersAMembersOwnQuestionFromTheProfileCard() {
        signedUpMember(ApplicationProvider.getApplicationContext())
        ActivityScenario.launch(MainActivity::class.java).use {
            pickGoal()
            tap("AI 问答")
            waitFor("AI 老师")
            field("问问 AI 老师").performTextInput("Che cosa registra il cronotachigrafo?")
            compose.onNodeWithContentDescription("发送").performClick()
            // The backend replacement answers from the goal's closest question.
            waitFor("最接近的题目：Il cronotachigrafo registra")
        }
    }

    @Test
    fun theAiTeacherTileShowsAnUnpaidUserItsNotice() {
        ActivityScenario.launch(MainActivity::class.java).use {
            pickGoal()
            compose.onNodeWithText("首页").performClick()
            tap("AI 问答")
            waitFor(PRO_QUESTION_TEACHER_PAYWALL)
            compose.onNodeWithText("知道了").performClick()
            // The notice closes back onto the home page; no teacher opened.
            waitFor("AI 问答")
            assertTrue(!shown(PRO_QUESTION_TEACHER_PAYWALL) && !shown("问问 AI 老师"))
        }
    }

    @Test
    fun theReferralCardShowsTheOwnCode() {
        ActivityScenario.launch(MainActivity::class.java).use {
            register()
            openMembership()
            compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("我的邀请码"))
            val me = ProAuthStore(ApplicationProvider.getApplicationContext()).readSession(ApplicationProvider.getApplicationContext())!!.userID!!
            waitFor(referralCode(me))
            // The way to enter a friend's code.
            assertTrue(shown("填写邀请码"))
        }
    }

    // At w411dp the dialog with its text field never lets Compose get idle under Robolectric; at 320dp
    // wide it does. Likely cause, in the test environment: the dialog window wraps its content, and on
    // a screen wider than the platform's preferred dialog width (320dp) ViewRootImpl measures it at
    // 320dp and then wider on every pass, and the text field's layout, written while measuring, asks
    // for one more pass.
    @Test
    @Config(qualifiers = "w320dp-h891dp")
    fun aFriendsCodeSubmittedIsKeptUntilTheTrialIsClaimed() {
        val friend = signUpElsewhere(email())
        ActivityScenario.launch(MainActivity::class.java).use {
            register()
            openMembership()
            compose.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("填写邀请码"))
            compose.onAllNodesWithText("填写邀请码").onFirst().performClick()
            waitFor("Invitation Code")
            field("Invitation Code").performTextInput(referralCode(friend).lowercase())
            compose.onNodeWithText("绑定").performClick()
            // The backend binds a code only after a claimed trial, which it never grants.
            waitFor("邀请码已保存。请先在账号页主动领取3天体验，再回来完成绑定。")
            // The dialog closes; the card keeps the message.
            compose.waitUntil(40_000) { !shown("Invitation Code") }
            assertTrue(shown("邀请码已保存。"))
        }
    }

    /** An account registered at the sign-in stand-in by another device: the friend whose code is entered. */
    private fun signUpElsewhere(email: String): String {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val config = JSONObject(context.assets.open("native-config.json").bufferedReader().use { it.readText() })
        val connection = URL(config.getString("supabaseUrl").trimEnd('/') + "/auth/v1/signup").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("apikey", config.getString("publishableKey"))
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(JSONObject().put("email", email).put("password", "secret-password").toString().toByteArray()) }
        val reply = connection.inputStream.bufferedReader().use { it.readText() }
        connection.disconnect()
        return JSONObject(reply).getJSONObject("user").getString("id")
    }

    /** A user's invitation code at the backend: P and the first nine hex digits of the SHA-256 of their id. */
    private fun referralCode(user: String) = "P" + MessageDigest.getInstance("SHA-256").digest(user.toByteArray())
        .joinToString("") { "%02x".format(it) }.take(9).uppercase()
}
