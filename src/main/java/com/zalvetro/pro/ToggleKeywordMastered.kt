/*
 * Flips a keyword's mastered flag in preferences and mirrors the new set into Compose state.
 */
package com.zalvetro.pro

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

internal fun toggleKeywordMastered(
    preferences: SharedPreferences,
    keyword: ProVocabularyFlashItem,
    mastered: MutableState<Set<String>>
) {
    // Reads the stored set rather than mastered.value, and copies it before building the changed
    // set.
    val current = preferences.getStringSet("mastered", emptySet())!!.toSet()
    mastered.value = if (keyword.id in current) current - keyword.id else current + keyword.id
    preferences.edit().putStringSet("mastered", mastered.value).apply()
}
