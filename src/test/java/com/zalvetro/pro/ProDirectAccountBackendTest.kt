package com.zalvetro.pro

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The account against the sign-in stand-in and the backend replacement of stubs/, over HTTPS. */
@RunWith(RobolectricTestRunner::class)
class ProDirectAccountBackendTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun backend() = stubs.Stubs.start()

    private fun email() = "${UUID.randomUUID()}@example.test"

    private fun signedUp(email: String = email()) = ProDirectAccount(context).also { account ->
        onMain { account.run { account.login(email, "secret-password", register = true) } }
        assertTrue(account.message, account.signedIn)
    }

    @Test
    fun signUpThenSignInSavesTheSessionAWrongPasswordIsRefusedAndLogoutForgetsIt() {
        val email = email()
        val account = signedUp(email)
        val user = account.userID!!
        // The new session is kept for the next start; the backend says the new user has not paid.
        assertEquals(user, ProAuthStore(context).readSession(context)?.userID)
        assertFalse(account.active)
        assertEquals("账号已登录。", account.message)
        account.logout()
        assertNull(ProAuthStore(context).readSession(context))

        onMain { account.run { account.login(email, "not-the-password", register = false) } }
        assertFalse(account.signedIn)
        assertEquals("服务暂时不可用（400），请稍后重试。", account.message)

        val again = ProDirectAccount(context)
        onMain { again.run { again.login(email, "secret-password", register = false) } }
        assertTrue(again.signedIn)
        assertEquals(user, again.userID)
        assertEquals(user, ProAuthStore(context).readSession(context)?.userID)
    }

    @Test
    fun anExpiringTokenIsRefreshedAndASpentRefreshTokenSignsOut() {
        val account = signedUp()
        val spent = account.session!!.copy(expiresAtEpochMs = System.currentTimeMillis())
        account.session = spent
        // Less than a minute left: the next call first trades the refresh token for a new session.
        onMain { account.run { account.refresh() } }
        val renewed = account.session!!
        assertNotEquals(spent.accessToken, renewed.accessToken)
        assertNotEquals(spent.refreshToken, renewed.refreshToken)
        assertTrue(renewed.expiresAtEpochMs > System.currentTimeMillis() + 3_000_000)
        assertEquals(renewed, ProAuthStore(context).readSession(context))
        assertEquals("尚无有效会员。", account.message)

        // The old refresh token was spent by that exchange: using it again ends the session.
        account.session = spent
        onMain { account.run { account.refresh() } }
        assertFalse(account.signedIn)
        assertNull(ProAuthStore(context).readSession(context))
        assertEquals("登录已过期，请重新登录；学习记录仍保留在原账号下。", account.message)
    }

    @Test
    fun theBackendNeverGrantsMembership() {
        val account = signedUp()
        onMain { account.run { account.refresh() } }
        assertFalse(account.active)
        assertEquals("尚无有效会员。", account.message)
        // Neither the trial nor a redemption code unlocks anything.
        onMain { account.run { account.trial() } }
        assertFalse(account.active)
        assertEquals("请先验证邮箱或检查账号权限。", account.message)
        onMain { account.run { account.redeemCode("ABCD-EFGH-JKLM", account.userID!!, account.sessionGeneration) } }
        assertFalse(account.active)
        assertEquals("兑换失败：服务暂时不可用（404），请稍后重试。", account.message)
    }

    @Test
    fun aTeamCreatedByOneUserIsJoinedByAnotherWithItsInviteCode() {
        val owner = ProStudyTeamService(signedUp(), ProTrack.PATENTE_C)
        onMain { owner.create("周末上岸", 40, null, "队长") }
        val code = onMain { owner.dashboard() }.inviteCode!!

        val second = signedUp()
        val friend = ProStudyTeamService(second, ProTrack.PATENTE_C)
        // A code that no team has is refused with the backend's own words.
        val refused = runCatching { onMain { friend.join("ABCDEFGH", "小王") } }.exceptionOrNull()
        assertEquals("邀请码无效或已失效", refused?.message)
        onMain { friend.join(code.lowercase(), "小王") }

        val seen = onMain { friend.dashboard() }
        assertTrue(seen.hasTeam)
        assertEquals("周末上岸", seen.team?.name)
        assertEquals(listOf("队长" to "owner", "小王" to "member"), seen.members.map { it.displayName to it.role })
        assertEquals(2, onMain { owner.dashboard() }.team?.memberCount)
        // The same team is not offered for another goal.
        assertFalse(onMain { ProStudyTeamService(second, ProTrack.PATENTE_D).dashboard() }.hasTeam)
    }
}
