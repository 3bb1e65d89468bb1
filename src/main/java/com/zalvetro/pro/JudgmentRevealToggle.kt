/*
 * Flips the shared reveal flag, which JudgmentRevealLabel reads to swap its text.
 */
package com.zalvetro.pro

import androidx.compose.runtime.MutableState

internal fun JudgmentRevealToggle(reveal: MutableState<Boolean>) {
    reveal.value = !reveal.value
}
