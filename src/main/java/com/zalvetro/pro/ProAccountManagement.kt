package com.zalvetro.pro

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The account page: sign in with Google or e-mail, register, reset the password, or keep learning on
 * this device; once signed in, membership state, the trial and a refresh.
 */
@Composable
fun ProAccountManagement(onBack: () -> Unit) {
    val account = LocalProAccount.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val emailState = remember { mutableStateOf("") }
    val passwordState = remember { mutableStateOf("") }
    val track = remember(context) { savedLearningGoal(context) ?: ProTrack.PATENTE_C }
    // Which social providers the sign-in service offers decides whether Google sign-in is open.
    LaunchedEffect(account) { if (account.configured && !account.signedIn) account.loadSocialProviders() }
    BackHandler(onBack = onBack)
    Column(
        Modifier
            .fillMaxSize()
            .background(appBackground)
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        IconButton(onClick = onBack) { ProChineseIcon(Icons.AutoMirrored.Rounded.ArrowBack, "返回", tint = profileText) }
        ProAccountManagementContent(account, scope, onBack, track, context, emailState, passwordState)
    }
}

/** One action row of the account and membership pages; disabled while busy. */
@Composable
fun ProMembershipAccountAction(
    title: String,
    detail: String,
    icon: ImageVector,
    busy: Boolean = false,
    color: Color = primaryBlue,
    onClick: () -> Unit,
) {
    Surface(
        onClick = onClick,
        enabled = !busy,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = cardBackground,
        border = BorderStroke(1.dp, cardBorder),
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            ProChineseIcon(
                icon,
                null,
                Modifier.size(40.dp).background(color.copy(alpha = 0.12f), CircleShape).padding(9.dp),
                if (busy) profileMuted else color,
            )
            Column(Modifier.padding(start = 12.dp).weight(1f)) {
                ProChineseText(title, color = if (busy) profileMuted else profileText, fontSize = 16.sp, fontWeight = FontWeight.Black)
                ProChineseText(detail, color = profileSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/** Sign-in with a social provider, open only when the sign-in service offers that provider. */
@Composable
internal fun ProSocialLoginButton(provider: String, label: String, account: ProDirectAccount, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        enabled = provider in account.socialProviders && !account.busy,
        modifier = Modifier.fillMaxWidth().height(52.dp),
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = profileText),
        border = BorderStroke(1.dp, cardBorder),
    ) { ProChineseText(label, fontWeight = FontWeight.Black) }
}

/** Stays on this device without signing in: a social sign-in still waiting is cancelled. */
internal suspend fun continueLocally(account: ProDirectAccount) {
    if (account.oauthPending) account.cancelOAuth()
}
