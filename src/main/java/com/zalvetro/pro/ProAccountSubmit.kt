/*
 * Strips every whitespace character from the typed email and lowercases it, logs in with it, then
 * clears the password field once login returns.
 */
package com.zalvetro.pro

import androidx.compose.runtime.MutableState
import java.util.Locale

internal suspend fun submitProAccount(
    account: ProDirectAccount,
    emailState: MutableState<String>,
    passwordState: MutableState<String>,
) {
    account.run {
        val address = emailState.value
            .replace("\\s".toRegex(), "")
            .lowercase(Locale.ROOT)
        account.login(address, passwordState.value, false)
    }
    passwordState.value = ""
}
