/*
 * Calls login with the current email and password values, passing false as the third argument.
 */
package com.zalvetro.pro

import androidx.compose.runtime.MutableState

private suspend fun loginWithoutRemember(
    account: ProDirectAccount,
    email: MutableState<String>,
    password: MutableState<String>
) {
    account.login(email.value, password.value, false)
}
