/*
 * Renders the home list's access card as a lazy-list item; its membership action calls the
 * injected open callback with "membership".
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

internal class ProCapHomeAccessItem(
    private val open: (String) -> Unit,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
                    ProHomeAccessCard(onMembership = remember(open) { { open("membership") } })
    }
}
