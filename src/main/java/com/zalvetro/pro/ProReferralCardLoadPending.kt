/*
 * Gives the submit button a pending-code entry point that passes every argument, unchanged and in
 * order, to proReferralCardLoad.
 */
package com.zalvetro.pro

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

/**
 * Returns whatever proReferralCardLoad returns.
 */
internal suspend fun proReferralCardLoadPending(
    owner: String,
    account: ProDirectAccount,
    prefs: SharedPreferences,
    pendingKey: String,
    epoch: Int,
    busy: MutableState<Boolean>,
    state: MutableState<ProReferralState?>,
    message: MutableState<String>
) = proReferralCardLoad(owner, account, prefs, pendingKey, epoch, busy, state, message)
