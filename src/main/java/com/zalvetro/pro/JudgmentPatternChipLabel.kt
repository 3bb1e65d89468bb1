package com.zalvetro.pro

import androidx.compose.runtime.Composable

/** Label of a minimum-count filter chip: terms found in at least [minimum] questions. */
@Composable
internal fun JudgmentPatternChipLabel(minimum: Int) {
    ProChineseText("≥ $minimum 题")
}
