/*
 * Renders the given count followed by 题 as a row label, so 10 becomes 10题.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal class CreateTeamDialogOutlinedLabel(
    private val value: Int
) {

    @Composable
    operator fun RowScope.invoke() {
        ProChineseText(text = "${value}题")
    }
}
