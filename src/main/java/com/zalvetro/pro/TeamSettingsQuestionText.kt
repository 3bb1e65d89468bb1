/*
 * Shows an integer with the 题 suffix as one text, so a value of 5 renders as "5题".
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

class TeamSettingsQuestionText(
    private val value: Int
) {
    @Composable
    operator fun invoke(
        rowScope: RowScope,
    ) {
        ProChineseText(
            text = "${value}题"
        )
    }
}
