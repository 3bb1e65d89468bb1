/*
 * Shows an invite card with the signed-in user's referral code and counts, a copy button, and a
 * dialog for entering a friend's code. An entered code is first committed to SharedPreferences
 * under a per-user pending key. proReferralCardLoad then fetches the referral state, moves any
 * guest-stored code into that key, submits it, and keeps or deletes it based on the outcome. The
 * card's MutableState holders are keyed on user ID and session generation. The loader rechecks
 * both after each suspension, so results from a replaced session are dropped rather than shown.
 */
package com.zalvetro.pro

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CardGiftcard
import androidx.compose.material.icons.rounded.CardMembership
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.text.take

@Composable
fun ProReferralCard(onLogin: () -> Unit) {
    // The account's userID and sessionGeneration serve twice: as the remember keys below and as
    // the owner values the loader compares against after every network call.
    val account = LocalProAccount.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val userID = account.userID
    // The generation can change while userID stays the same, for example when the same user signs
    // out and back in. Keying on it still resets every holder for the new session.
    val generation = account.sessionGeneration
    // Remembered per context, so the preferences lookup is not repeated on each recomposition.
    val preferences = remember(context) {
        context.getSharedPreferences("pro_referrals", Context.MODE_PRIVATE)
    }
    // Codes entered before sign-in are kept under the guest key.
    val pendingKey = "pending." + (userID ?: "guest")
    // All five holders share the keys (userID, generation), so switching from one account to
    // another discards the previous code, counts, message, dialog flag and typed input together.
    // signedIn is not a key, so these holders survive a sign-in state change on their own.
    val state = remember(userID, generation) { mutableStateOf<ProReferralState?>(null) }
    val busy = remember(userID, generation) { mutableStateOf(false) }
    val message = remember(userID, generation) { mutableStateOf("") }
    val showInput = remember(userID, generation) { mutableStateOf(false) }
    val input = remember(userID, generation) { mutableStateOf("") }
    val signedIn = account.signedIn

    // Without a userID there is no per-user pending key to migrate into or submit from.
    suspend fun load() {
        proReferralCardLoad(userID ?: return, account, preferences, pendingKey, generation, busy, state, message)
    }

    // The effect also restarts when signedIn flips, so a code saved under the guest key is
    // submitted once the account is signed in. When the keys change, Compose cancels the old run,
    // and the loader's finally block clears busy.
    LaunchedEffect(userID, generation, signedIn) {
        load()
    }

    Surface(
        shape = RoundedCornerShape(28.dp),
        color = primaryBlue.copy(alpha = 0.08f),
        border = BorderStroke(1.dp, primaryBlue.copy(alpha = 0.22f))
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .size(46.dp)
                        .background(primaryBlue.copy(alpha = 0.10f), CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Rounded.CardMembership,
                        contentDescription = null,
                        tint = primaryBlue,
                        modifier = Modifier.size(25.dp)
                    )
                }
                Spacer(Modifier.width(11.dp))
                Column(Modifier.weight(1f)) {
                    ProChineseText(
                        text = "邀请好友",
                        color = profileText,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Black
                    )
                    ProChineseText(
                        text = "绑定成功后双方各加7天会员",
                        color = profileSecondary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            ProChineseText(
                text = "注册48小时内可填写好友的邀请码。",
                color = profileText,
                fontSize = 12.sp,
                lineHeight = 18.sp,
                fontWeight = FontWeight.Bold
            )

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        MaterialTheme.colorScheme.surface.copy(alpha = 0.68f),
                        RoundedCornerShape(18.dp)
                    )
                    .padding(horizontal = 13.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(Modifier.weight(1f)) {
                    ProChineseText(
                        text = "我的邀请码",
                        color = profileSecondary,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The branches are checked in order: the signed-out prompt wins, then a loaded
                    // code, then a syncing label while the first fetch is running, and otherwise
                    // an unavailable label.
                    ProChineseText(
                        text = when {
                            !signedIn -> "登录后生成"
                            state.value != null -> state.value!!.code
                            busy.value -> "正在同步"
                            else -> "暂不可用"
                        },
                        color = profileText,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Black
                    )
                }
                // The button is enabled only when state is loaded. The early return in onClick
                // repeats that check, so a null state never reaches the clipboard.
                IconButton(
                    onClick = {
                        val code = state.value?.code ?: return@IconButton
                        val clipboard = context.getSystemService(
                            Context.CLIPBOARD_SERVICE
                        ) as ClipboardManager
                        clipboard.setPrimaryClip(
                            ClipData.newPlainText("ZalveTro invite code", code)
                        )
                        Toast.makeText(
                            context,
                            "邀请码已复制",
                            Toast.LENGTH_SHORT
                        ).show()
                    },
                    enabled = state.value != null
                ) {
                    Icon(
                        Icons.Rounded.ContentCopy,
                        contentDescription = "复制邀请码",
                        tint = primaryBlue
                    )
                }
            }

            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // Before state loads, both counts show "0", which looks the same as a real zero.
                ProReferralStat(
                    label = "已邀请",
                    value = state.value?.successfulInvites?.toString() ?: "0",
                    modifier = Modifier.weight(1f)
                )
                ProReferralStat(
                    label = "累计奖励天数",
                    value = state.value?.earnedDays?.toString() ?: "0",
                    modifier = Modifier.weight(1f)
                )
            }

            // There are three cases: signed out shows a login button, already bound shows a static
            // note with no entry, and anything else shows the entry button. While state is still
            // null, bound is not true, so the entry button shows until the first fetch says
            // otherwise.
            if (!signedIn) {
                OutlinedButton(
                    onClick = onLogin,
                    shape = RoundedCornerShape(17.dp),
                    modifier = Modifier.fillMaxWidth()
                ) {
                    ProChineseText("登录后使用邀请", fontWeight = FontWeight.Black)
                }
            } else if (state.value?.bound == true) {
                ProChineseText(
                    text = "已绑定邀请码，双方各加7天会员。",
                    color = profileSecondary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            } else {
                Button(
                    onClick = { showInput.value = true },
                    shape = RoundedCornerShape(17.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(46.dp)
                ) {
                    Icon(Icons.Rounded.CardGiftcard, contentDescription = null)
                    Spacer(Modifier.width(7.dp))
                    ProChineseText("填写邀请码", fontWeight = FontWeight.Black)
                }
            }

            // The same message holder is also shown inside the dialog, so loader results appear in
            // both places.
            if (message.value.isNotBlank()) {
                ProChineseText(
                    text = message.value,
                    color = primaryBlue,
                    fontSize = 11.sp,
                    lineHeight = 16.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }

    if (showInput.value) {
        AlertDialog(
            onDismissRequest = { showInput.value = false },
            title = { ProChineseText("填写邀请码", fontWeight = FontWeight.Black) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    ProChineseText(
                        text = "注册48小时内先领取3天体验，绑定成功后双方各加7天会员。",
                        color = profileSecondary,
                        fontWeight = FontWeight.SemiBold
                    )
                    // Input is upper-cased with Locale.ROOT so device locale cannot change
                    // letters, and it is capped at 24 characters: "ab12" becomes "AB12". Format
                    // checking waits until confirm.
                    OutlinedTextField(
                        value = input.value,
                        onValueChange = {
                            input.value = it.uppercase(Locale.ROOT).take(24)
                        },
                        singleLine = true,
                        label = { ProChineseText("Invitation Code") }
                    )
                    if (message.value.isNotBlank()) {
                        ProChineseText(
                            text = message.value,
                            color = profileSecondary,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val code = ProReferralState.normalize(input.value) ?: run {
                            // When normalize rejects the input, only the message is set, the
                            // dialog stays open, and nothing is stored. A valid code is committed
                            // synchronously before launch so the loader can read it. The dialog
                            // closes after load returns, even if it returned at once because
                            // another load was busy; in that case the code stays saved for the
                            // next load.
                            message.value = "邀请码格式不正确。"
                            return@TextButton
                        }
                        preferences.edit().putString(pendingKey, code).commit()
                        scope.launch {
                            load()
                            showInput.value = false
                        }
                    }
                ) { ProChineseText("绑定", fontWeight = FontWeight.Black) }
            },
            dismissButton = {
                TextButton(onClick = { showInput.value = false }) {
                    ProChineseText("取消")
                }
            }
        )
    }
}

/**
 * Shows a centred value above its label. The caller supplies the modifier, which the card uses to
 * give each stat equal row weight.
 */
@Composable
internal fun ProReferralStat(
    label: String,
    value: String,
    modifier: Modifier
) {
    Column(
        modifier = modifier
            .background(
                cardBackground.copy(alpha = 0.72f),
                RoundedCornerShape(15.dp)
            )
            .padding(vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        ProChineseText(
            text = value,
            color = profileText,
            fontSize = 14.sp,
            fontWeight = FontWeight.Black
        )
        ProChineseText(
            text = label,
            color = profileSecondary,
            fontSize = 9.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

// Aborts work whose account or session changed while it was suspended.
private suspend fun checkReferralOwner(userID: String, generation: Int, account: ProDirectAccount) {
    // This throws first if the coroutine was already cancelled, before the owner comparison runs.
    currentCoroutineContext().ensureActive()
    // Example: a load starts with generation 3, then the user re-signs in and the generation
    // becomes 4. This throws, the loader rethrows it, and neither state nor message is written for
    // the stale session.
    if (userID != account.userID || generation != account.sessionGeneration) {
        throw CancellationException("账号已切换。")
    }
}

// Loads the referral state and submits a pending invitation code, if any.
internal suspend fun proReferralCardLoad(
    userID: String,
    account: ProDirectAccount,
    preferences: SharedPreferences,
    pendingKey: String,
    generation: Int,
    busy: MutableState<Boolean>,
    state: MutableState<ProReferralState?>,
    message: MutableState<String>,
) {
    // While a load is running, a second call does nothing.
    if (busy.value || !account.signedIn) return
    // Set before the first suspension so a concurrent call sees it at once. The finally block
    // always clears it.
    busy.value = true
    try {
        // If this first fetch fails, control goes to the generic catch, which shows the connection
        // message and leaves the pending key untouched.
        val current = account.api("/api/referrals")
        checkReferralOwner(userID, generation, account)
        state.value = ProReferralState.parse(current)
        // The guest key is always removed once seen. Its code is copied only when the user has no
        // pending code yet and normalize accepts it, so an existing per-user code wins over a
        // guest one.
        val guestCode = preferences.getString("pending.guest", null)
        if (guestCode != null) {
            val editor = preferences.edit().remove("pending.guest")
            if (!preferences.contains(pendingKey)) {
                ProReferralState.normalize(guestCode)?.let { editor.putString(pendingKey, it) }
            }
            editor.commit()
        }
        // An already-bound account cannot bind again, so the pending key is cleared either way.
        // The already-bound message appears only if a code was actually waiting.
        if (state.value?.bound == true) {
            if (preferences.contains(pendingKey)) {
                message.value = ProReferralOutcome.ALREADY_BOUND.message
            }
            preferences.edit().remove(pendingKey).commit()
            return
        }
        // A stored value that normalize rejects is treated like no code. Either way, any earlier
        // message is cleared.
        val code = preferences.getString(pendingKey, null)?.let { ProReferralState.normalize(it) }
        if (code == null) {
            message.value = ""
            return
        }
        // The device id is fetched before the POST, and ownership is rechecked because this call
        // may suspend.
        val deviceId = account.referralDevice()
        checkReferralOwner(userID, generation, account)
        // Sends the normalized code and the device id in the JSON body of the same endpoint used
        // for reading state.
        val response = account.api(
            "/api/referrals",
            JSONObject().put("code", code).put("deviceId", deviceId)
        )
        checkReferralOwner(userID, generation, account)
        val outcome = ProReferralOutcome.parse(response)
        // For outcomes that keep the pending code, it stays for the next load to retry; all other
        // outcomes delete it. The outcome's message is shown in both cases.
        if (!outcome.retainsPending) {
            preferences.edit().remove(pendingKey).commit()
        }
        message.value = outcome.message
        // After a reward or an already-bound result, state is refetched so the counts and bound
        // flag update. A failed refetch is swallowed so the outcome message stays; only
        // cancellation propagates.
        if (outcome == ProReferralOutcome.REWARDED || outcome == ProReferralOutcome.ALREADY_BOUND) {
            try {
                val refreshed = account.api("/api/referrals")
                checkReferralOwner(userID, generation, account)
                state.value = ProReferralState.parse(refreshed)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
            }
            // account.refresh runs only after a reward, and any non-cancellation failure is
            // ignored.
            if (outcome == ProReferralOutcome.REWARDED) {
                try {
                    account.refresh()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                }
            }
        }
    } catch (e: CancellationException) {
        // Rethrowing lets cancellation, including the owner-switch exception, skip the error
        // message and unwind through finally.
        throw e
    } catch (e: Exception) {
        // The error text is written only if the same user and session are still active. The
        // pending key is not touched here, so the code is kept, as the message says.
        if (account.userID == userID && account.sessionGeneration == generation) {
            message.value = "邀请服务暂时无法连接，请稍后刷新；已输入的邀请码仍保留。"
        }
    } finally {
        // Runs on success, failure and cancellation, so a later load is never blocked by a stale
        // busy flag.
        busy.value = false
    }
}
