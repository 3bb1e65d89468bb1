/*
 * Renders the account panel of a Pro screen inside the caller's Column, switching between a
 * sign-in form and a membership view based on account.signedIn. Every state it shows is read from
 * the ProDirectAccount passed in. Each account action is launched as a coroutine in the caller's
 * scope (Google OAuth, local continue, email login, register, trial, refresh), so composition
 * never waits on it. The email and password text live in MutableState objects owned by the caller,
 * so the submit and register helpers receive the holders themselves and can change them.
 * account.busy and account.message drive a shared footer of spinner and status text under both
 * branches.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Email
import androidx.compose.material.icons.rounded.Key
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material.icons.rounded.PhoneAndroid
import androidx.compose.material.icons.rounded.Restore
import androidx.compose.material.icons.rounded.Timer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The ColumnScope receiver means this must be called from inside a Column; the Row children below
 * can use weight because they sit in a Row.
 */
@Composable
internal fun ColumnScope.ProAccountManagementContent(
    account: ProDirectAccount,
    scope: CoroutineScope,
    onBack: () -> Unit,
    track: ProTrack,
    context: Context,
    emailState: MutableState<String>,
    passwordState: MutableState<String>
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the title take all free width, which pushes the sign-in badge to the
        // right end of the row.
        ProChineseText(
            text = "学习账号",
            modifier = Modifier.weight(1f),
            color = textBlue,
            fontSize = 20.sp,
            fontWeight = FontWeight.Black
        )
        // The badge and the card text below both read account.signedIn, so they always change
        // together on the same recomposition.
        ProChineseText(
            text = if (account.signedIn) "已登录" else "未登录",
            modifier = Modifier
                .background(softBlue, CircleShape)
                .padding(horizontal = 10.dp, vertical = 5.dp),
            color = primaryBlue,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(appBackground, RoundedCornerShape(18.dp))
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ProAssetImage(
            path = mascotPath(track),
            contentDescription = "Pro 学习伙伴",
            modifier = Modifier.size(58.dp)
        )
        Column(
            modifier = Modifier.padding(start = 12.dp)
        ) {
            ProChineseText(
                text = if (account.signedIn) "账号已登录" else "未登录",
                color = textBlue,
                fontSize = 18.sp,
                fontWeight = FontWeight.Black
            )
            ProChineseText(
                text = if (account.signedIn) "使用 Pro 自己的账号与云端记录" else "可以继续本机使用，登录由你决定。",
                color = profileSecondary,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }

    // The signed-out branch offers social login, local use and the email form; the signed-in
    // branch further down shows membership instead.
    if (!account.signedIn) {
        // The click only launches startGoogleOAuth in the caller's scope; any result reaches the
        // screen through account fields such as socialStatus, oauthPending, busy and message.
        ProSocialLoginButton("google", "使用 Google 继续", account) {
            scope.launch { startGoogleOAuth(account) }
        }
        // socialStatus is shown only when it has non-whitespace text, so an empty or blank status
        // takes no space.
        if (account.socialStatus.isNotBlank()) {
            ProChineseText(account.socialStatus, color = profileSecondary, fontSize = 12.sp)
        }
        // This path launches continueLocally on the account, while the similar action at the end
        // of the form only clears the password and calls onBack.
        TextButton(
            onClick = { scope.launch { continueLocally(account) } },
            enabled = !account.busy
        ) { ProChineseText("暂不登录，继续本机使用") }
        // The cancel button appears only while a social login is waiting for verification.
        if (account.oauthPending) {
            TextButton(onClick = { account.cancelOAuth() }, enabled = !account.busy) {
                ProChineseText("取消待验证的社交登录")
            }
        }
        // The two dividers have equal weight, so they split the width left over by the label and
        // center it.
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            HorizontalDivider(modifier = Modifier.weight(1f))
            ProChineseText("或使用邮箱", color = profileSecondary, fontSize = 12.sp)
            HorizontalDivider(modifier = Modifier.weight(1f))
        }
        // The typed text is written straight into the caller's state, which keeps it across
        // recompositions of this function and lets the helpers below read it.
        OutlinedTextField(
            value = emailState.value,
            onValueChange = { emailState.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { ProChineseText("邮箱") },
            leadingIcon = { Icon(Icons.Rounded.Email, contentDescription = null) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
            singleLine = true,
            shape = RoundedCornerShape(16.dp)
        )
        // The password is masked on screen but stored as plain text in passwordState.
        OutlinedTextField(
            value = passwordState.value,
            onValueChange = { passwordState.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { ProChineseText("密码") },
            leadingIcon = { Icon(Icons.Rounded.Lock, contentDescription = null) },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
            singleLine = true,
            shape = RoundedCornerShape(16.dp)
        )
        // Email actions stay blocked while busy or until both fields are usable.
        val inputReady = !account.busy &&
            emailState.value.trim().isNotEmpty() &&
            passwordState.value.length >= 8
        // The state holders themselves are passed, not their current strings, so submitProAccount
        // reads the values at the time it runs.
        val onEmailLogin: () -> Unit = {
            scope.launch { submitProAccount(account, emailState, passwordState) }
        }
        // Login and register get busy = !inputReady, so they follow the input checks as well as
        // account.busy. For example, a 7-character password makes inputReady false, and an email
        // of only spaces trims to empty and does the same.
        ProMembershipAccountAction(
            title = "邮箱登录",
            detail = "连接 Pro 学习账号",
            icon = Icons.Rounded.Person,
            busy = !inputReady,
            onClick = onEmailLogin
        )
        // registerAndClearPassword receives the same holders as login, so it can change the
        // password field after registering.
        val onRegister: () -> Unit = {
            scope.launch { registerAndClearPassword(account, emailState, passwordState) }
        }
        ProMembershipAccountAction(
            title = "注册 Pro 账号",
            detail = "验证邮箱后可主动领取 3 天体验",
            icon = Icons.Rounded.PersonAdd,
            busy = !inputReady,
            onClick = onRegister
        )
        // This opens a fixed web page with an ACTION_VIEW intent through the given Context. It
        // does not depend on the email or password fields.
        val onReset: () -> Unit = {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://app.example/reset-password")
                )
            )
        }
        // Only account.busy blocks this action, so it stays usable with empty fields.
        ProMembershipAccountAction(
            title = "忘记密码",
            detail = "打开 Pro 密码重置页面",
            icon = Icons.Rounded.Key,
            color = Color(0xFFFF8D31),
            busy = account.busy,
            onClick = onReset
        )
        // The password is cleared before onBack, so it is not kept in the caller's state after
        // leaving; the email text is kept.
        val onBackWithReset: () -> Unit = {
            passwordState.value = ""
            onBack()
        }
        ProMembershipAccountAction(
            title = "暂不登录，继续本机使用",
            detail = "练题记录仍保存在这台设备上",
            icon = Icons.Rounded.PhoneAndroid,
            color = Color(0xFFFF8D31),
            busy = account.busy,
            onClick = onBackWithReset
        )
    } else {
        // An active membership shows only its status and expiry; an inactive one offers the trial
        // instead.
        if (account.active) {
            ProChineseText("当前会员有效", color = primaryBlue, fontWeight = FontWeight.Bold)
            // The expiry line is skipped when expires is blank, and the raw value is formatted by
            // proMembershipDate.
            if (account.expires.isNotBlank()) {
                ProChineseText(
                    text = "会员有效至 ${proMembershipDate(account.expires)}",
                    color = profileSecondary,
                    fontSize = 13.sp
                )
            }
        } else {
            // Starting the trial is a launched call on the account, and the screen shows the
            // outcome through the account's fields.
            val onTrial: () -> Unit = { scope.launch { startTrial(account) } }
            ProMembershipAccountAction(
                title = "领取 3 天免费体验",
                detail = "验证邮箱后主动开始，由服务器计时 72 小时",
                icon = Icons.Rounded.Timer,
                busy = account.busy,
                onClick = onTrial
            )
            ProChineseText(
                text = "每个账号、验证邮箱和主要设备限一次；结束不会扣款。",
                color = profileSecondary,
                fontSize = 12.sp
            )
        }
        // Refresh is offered in both the active and the inactive case, after either membership
        // block.
        val onRefresh: () -> Unit = {
            scope.launch { refreshAccount(account) }
        }
        ProMembershipAccountAction(
            title = "刷新会员状态",
            detail = "读取 Pro 账号真实权益",
            icon = Icons.Rounded.Restore,
            busy = account.busy,
            onClick = onRefresh
        )
    }

    // The spinner sits below both branches, so any busy account shows it whether signed in or not.
    if (account.busy) {
        CircularProgressIndicator(modifier = Modifier.size(22.dp), color = primaryBlue)
    }
    if (account.message.isNotBlank()) {
        // The message color is chosen by substring: a message containing either of two fixed
        // phrases is drawn in errorRed, and any other text in primaryBlue.
        val failed = account.message.contains("失败") || account.message.contains("不正确")
        ProChineseText(
            text = account.message,
            modifier = Modifier
                .fillMaxWidth()
                .background(softBlue, RoundedCornerShape(16.dp))
                .padding(12.dp),
            color = if (failed) errorRed else primaryBlue,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
