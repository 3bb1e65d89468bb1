/*
 * Draws only a top bar with a fixed title, and its back action calls onBack.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
internal fun LazyItemScope.ProMembershipHelpItem(
    onBack: () -> Unit,
) {
    ProMembershipTopBar("\u8ba2\u5355\u4e0e\u9000\u6b3e\u5e2e\u52a9", onBack)
}
