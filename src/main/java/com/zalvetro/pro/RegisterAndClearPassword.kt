/*
 * Calls login with the current email and password values and true, then blanks the password.
 */
package com.zalvetro.pro

import androidx.compose.runtime.MutableState

internal suspend fun registerAndClearPassword(
    account: ProDirectAccount,
    email: MutableState<String>,
    password: MutableState<String>
) {
    account.run {
        account.login(email.value, password.value, true)
    }

    // This line is skipped if login throws, so a failed attempt keeps the password.
    password.value = ""
}
