/*
 * Shows the account page as a LazyColumn of item objects, which share the state holders created
 * here. Long actions such as the legacy import and account deletion run in a coroutine scope tied
 * to this page. Three flags switch views: dataStatus swaps the whole page for the data status
 * page, while importLegacy and deleting open confirmation dialogs. The shared action row, the
 * social sign-in button and the local-only helper are used by those items.
 */
package com.zalvetro.pro

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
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
import kotlinx.coroutines.launch

/**
 * The account page: sign in with Google or e-mail, register, reset the password, or keep learning on
 * this device; once signed in, membership state, the trial, a refresh and the redeem code; then the
 * privacy and data card (export, legacy import, logout, deleting the cloud account).
 */
@Composable
fun ProAccountManagement(onBack: () -> Unit) {
    val account = LocalProAccount.current
    val context = LocalContext.current
    // Jobs launched here, such as the import and deletion, are cancelled if the page leaves the
    // composition.
    val scope = rememberCoroutineScope()
    // Email and password live here, so typed text survives recomposition and the account item
    // reads and writes the same holders.
    val emailState = remember { mutableStateOf("") }
    val passwordState = remember { mutableStateOf("") }
    // Falls back to PATENTE_C when no learning goal is saved.
    val track = remember(context) { savedLearningGoal(context) ?: ProTrack.PATENTE_C }
    // Which social providers the sign-in service offers decides whether Google sign-in is open.
    LaunchedEffect(account) { if (account.configured && !account.signedIn) account.loadSocialProviders() }
    BackHandler(onBack = onBack)
    val dataStatus = remember { mutableStateOf(false) }
    // Checked once per context; the import action receives this holder so it can update it after
    // importing.
    val legacyAvailable = remember(context) { mutableStateOf(ProLegacyMigration.available(context)) }
    val importLegacy = remember { mutableStateOf(false) }
    val importMessage = remember { mutableStateOf("") }
    val deleting = remember { mutableStateOf(false) }
    // The data status page replaces the whole list, and its back action clears the flag to return
    // here.
    if (dataStatus.value) return ProDataStatusPage(onBack = { dataStatus.value = false })
    LazyColumn(
        Modifier.fillMaxSize().background(appBackground),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item { IconButton(onClick = onBack) { ProChineseIcon(Icons.AutoMirrored.Rounded.ArrowBack, "返回", tint = profileText) } }
        item { ProAccountSurfaceItem(account, scope, context, onBack, track, emailState, passwordState)(this) }
        // Redemption needs an account to credit.
        if (account.signedIn) item { ProRedeemCodeItem(account)(this) }
        item { ProMembershipSurfaceItem(account, context, dataStatus, legacyAvailable, importLegacy, importMessage, deleting)(this) }
    }
    // Each dialog clears its flag before launching the job, so it closes at once; the import
    // reports its outcome through importMessage.
    if (importLegacy.value) {
        AlertDialog(
            onDismissRequest = { importLegacy.value = false },
            title = { ProChineseText("导入旧版记录", fontWeight = FontWeight.Black) },
            text = { ProChineseText("旧版记录将并入当前账号的学习记录，原记录仍保留。") },
            confirmButton = {
                TextButton(onClick = {
                    importLegacy.value = false
                    scope.launch { ImportLegacyAction(context, importMessage, legacyAvailable)(this) }
                }) { ProChineseText("导入") }
            },
            dismissButton = { TextButton(onClick = { importLegacy.value = false }) { ProChineseText("取消") } },
        )
    }
    if (deleting.value) {
        AlertDialog(
            onDismissRequest = { deleting.value = false },
            title = { ProChineseText("永久删除云端账号？", fontWeight = FontWeight.Black) },
            text = { ProChineseText("云端账号和会员将被删除，无法恢复。本机学习记录保留。") },
            confirmButton = {
                TextButton(enabled = !account.busy, onClick = {
                    deleting.value = false
                    scope.launch { DeleteAccountRunner(account)(this) }
                }) { ProChineseText("确认删除", color = errorRed, fontWeight = FontWeight.Black) }
            },
            dismissButton = { TextButton(onClick = { deleting.value = false }) { ProChineseText("取消") } },
        )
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
    // When no social sign-in is pending, nothing is done.
    if (account.oauthPending) account.cancelOAuth()
}
