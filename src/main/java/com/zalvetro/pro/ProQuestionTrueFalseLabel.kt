/*
 * Maps a Boolean to the Italian VERO or FALSO label drawn inside a button row.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ProQuestionTrueFalseLabel(value: Boolean) {
    ProChineseText(if (value) "VERO" else "FALSO")
}
