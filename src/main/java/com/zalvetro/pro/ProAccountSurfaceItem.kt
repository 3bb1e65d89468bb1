/*
 * Supplies the account-management card as a lazy-list item. An instance is a composable function
 * of LazyItemScope, so it can be passed where item content is expected. It wraps the account
 * content in a rounded surface and ignores the item scope.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class ProAccountSurfaceItem(
    private val account: ProDirectAccount,
    private val scope: CoroutineScope,
    private val context: Context,
    private val onBack: () -> Unit,
    private val track: ProTrack,
    private val emailState: MutableState<String>,
    private val passwordState: MutableState<String>,
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(item: LazyItemScope) {
        ProMembershipSurface(radius = 22, padding = 16, gap = 12) {
            // Arguments follow the callee's order, not the constructor's: context moves after
            // track, so a change to either signature must keep this call matched.
            ProAccountManagementContent(account, scope, onBack, track, context, emailState, passwordState)
        }
    }
}
