/*
 * Places the membership recovery panel in a lazy list item by wrapping MembershipSurfaceContent in
 * a ProMembershipSurface with padding 24 and gap 16, passing every argument through unchanged.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.MembershipItemContent(
    account: ProDirectAccount,
    play: ProPlayBilling?,
    scope: CoroutineScope,
    context: Context
) {
    ProMembershipSurface(
        padding = 24,
        gap = 16,
        content = {
            MembershipSurfaceContent(
                account,
                play,
                scope,
                context
            )
        }
    )
}
