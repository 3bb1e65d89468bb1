/*
 * Renders the bind button, which checks the typed invite code, saves it under pendingKey and then
 * loads it in the background. Each press closes code entry. Invalid input or a signed-out account
 * only sets a message, while a valid code is committed to prefs before proReferralCardLoadPending
 * runs on scope.
 */
package com.zalvetro.pro

import android.content.SharedPreferences
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun ProReferralSubmitButton(
    input: MutableState<String>,
    message: MutableState<String>,
    enterCode: MutableState<Boolean>,
    account: ProDirectAccount,
    prefs: SharedPreferences,
    pendingKey: String,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    owner: String,
    epoch: Int,
    state: MutableState<ProReferralState?>
) {
    Button(
        onClick = {
            val code = ProReferralState.normalize(input.value)
            if (code == null) {
                // normalize returns null for input it rejects, so nothing is saved and the format
                // hint is shown.
                message.value = "请输入 P 开头的10位 Pro 邀请码。"
                enterCode.value = false
            } else if (!account.signedIn) {
                // A well-formed code from a signed-out account is also dropped rather than saved.
                message.value = "请先登录，再填写邀请码。"
                enterCode.value = false
            } else {
                // commit writes synchronously, so the code is already stored when the coroutine
                // starts with the same prefs and pendingKey.
                prefs.edit().putString(pendingKey, code).commit()
                enterCode.value = false
                message.value = "邀请码已保存，正在确认…"
                scope.launch {
                    proReferralCardLoadPending(
                        owner = owner,
                        account = account,
                        prefs = prefs,
                        pendingKey = pendingKey,
                        epoch = epoch,
                        busy = busy,
                        state = state,
                        message = message
                    )
                }
            }
        },
        enabled = input.value.isNotBlank() && !busy.value,
        colors = ButtonDefaults.buttonColors(containerColor = primaryBlue)
    ) {
        ProChineseText("绑定", fontSize = 12.sp, fontWeight = FontWeight.Black)
    }
}
