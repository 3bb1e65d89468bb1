package com.zalvetro.pro

import androidx.compose.runtime.staticCompositionLocalOf

/**
 * The signed-in account; MainActivity provides it around the whole app.
 */
val LocalProAccount = staticCompositionLocalOf<ProDirectAccount> {
    error("LocalProAccount is provided by MainActivity")
}
