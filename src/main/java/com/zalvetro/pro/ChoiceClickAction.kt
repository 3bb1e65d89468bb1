/*
 * Click handler for a quiz choice: it stores the picked value in the shared selection state, then
 * updates a per-word spaced-review record in SharedPreferences. Each key is the scope string plus
 * the hint's Italian text, suffixed with level, due, updated or success.
 */
package com.zalvetro.pro

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import java.time.LocalDate

internal class ChoiceClickAction(
    private val choice: String,
    private val current: LanguageHint,
    private val scope: String,
    private val preferences: SharedPreferences,
    private val selectedState: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        selectedState.value = choice
        val correct = choice == current.chinese
        val key = scope + current.italian
        // Stored levels are clamped to 0..5, so they always index the six-entry interval table.
        var level = preferences.getInt("$key.level", 0).coerceIn(0, 5)
        val today = LocalDate.now().toString()
        if (correct) {
            // A level is gained at most once per day
            if (preferences.getString("$key.success", null) != today) {
                level = (level + 1).coerceAtMost(5)
            }
        } else {
            level = (level - 1).coerceAtLeast(0)
        }
        // Review interval in days for each level
        val intervals = intArrayOf(1, 1, 3, 7, 14, 30)
        // A wrong answer schedules review one day ahead. For example, a first correct answer today
        // at level 2 rises to level 3, which gives 7 days.
        val days = if (correct) intervals[level] else 1
        val edit = preferences.edit()
            .putInt("$key.level", level)
            .putLong("$key.due", System.currentTimeMillis() + days * 24L * 60L * 60L * 1000L)
            .putLong("$key.updated", System.currentTimeMillis())
        if (correct) edit.putString("$key.success", today)
        edit.apply()
    }
}
