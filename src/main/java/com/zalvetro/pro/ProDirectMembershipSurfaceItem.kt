/*
 * Lazy-list item that puts ProDirectMembershipSurfaceContent inside a ProMembershipSurface and
 * forwards every constructor value to it unchanged. The three MutableStates belong to the caller,
 * so writes made inside the content reach the enclosing screen.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * busy and canPurchase are fixed at construction; showing a new value needs a new item instance.
 */
internal class ProDirectMembershipSurfaceItem(
    private val play: ProPlayBilling?,
    private val account: ProDirectAccount,
    private val plans: List<ProPaymentPlan>,
    private val busy: Boolean,
    private val canPurchase: Boolean,
    private val scope: CoroutineScope,
    private val selectedProductState: MutableState<String>,
    private val context: Context,
    private val accountOpenState: MutableState<Boolean>,
    private val helpOpenState: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The 28 and 16 go straight to ProMembershipSurface unchanged.
        ProMembershipSurface(28, 16) {
            ProDirectMembershipSurfaceContent(
                play = play,
                account = account,
                plans = plans,
                busy = busy,
                canPurchase = canPurchase,
                scope = this@ProDirectMembershipSurfaceItem.scope,
                selectedProductState = selectedProductState,
                context = context,
                accountOpenState = accountOpenState,
                helpOpenState = helpOpenState
            )
        }
    }
}
