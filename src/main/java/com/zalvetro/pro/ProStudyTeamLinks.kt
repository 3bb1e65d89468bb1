/*
 * Accepts team invitation URIs, keeps one code per goal in private shared preferences and
 * announces the goal through pendingGoal; pending and clear read and remove that stored code.
 */
package com.zalvetro.pro

import android.content.Context
import android.net.Uri
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow

/** Receives custom-scheme team invitations and keeps their codes per goal. */
object ProStudyTeamLinks {
    /**
     * receive sets this, but clear does not reset it.
     */
    val pendingGoal = MutableStateFlow<ProTrack?>(null)

    /**
     * A ProLearningContext is unwrapped to its baseContext; any other context is used as given.
     */
    private fun base(context: Context): Context =
        (context as? ProLearningContext)?.baseContext ?: context

    fun receive(context: Context, uri: Uri?): Boolean {
        if (
            uri == null ||
            uri.scheme != "kaopatentepro" ||
            uri.host != "team"
        ) {
            return false
        }
        val goal = runCatching {
            // An unknown or missing goal name makes valueOf throw, which ends in false.
            ProTrack.valueOf(uri.getQueryParameter("goal").orEmpty())
        }.getOrNull() ?: return false
        if (goal !in selectableLearningGoals) return false
        // Uppercasing first lets lowercase codes match and stores them uppercase.
        val code = uri.getQueryParameter("code")
            ?.uppercase(Locale.ROOT)
            ?: return false
        // Eight characters from an alphabet without easily confused symbols.
        if (!"^[23456789ABCDEFGHJKMNPQRSTUVWXYZ]{8}$".toRegex().matches(code)) return false
        // A newer invitation for the same goal replaces the older code.
        base(context).getSharedPreferences(PreferenceName, Context.MODE_PRIVATE)
            .edit().putString(goal.name, code).apply()
        pendingGoal.value = goal
        return true
    }

    fun pending(context: Context, goal: ProTrack): String? =
        base(context).getSharedPreferences(PreferenceName, Context.MODE_PRIVATE)
            .getString(goal.name, null)

    fun clear(context: Context, goal: ProTrack) {
        base(context).getSharedPreferences(PreferenceName, Context.MODE_PRIVATE)
            .edit().remove(goal.name).apply()
    }

    private const val PreferenceName = "pro_study_team_links"
}
