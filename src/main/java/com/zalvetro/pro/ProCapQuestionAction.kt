/*
 * Opens single-question practice: an inactive account goes to the membership flow, otherwise a
 * session keyed by the question id is resumed or created, stored in the progress map and saved,
 * and then the route switches to practice.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.util.UUID

internal fun openQuestion(
    account: ProDirectAccount,
    q: ProCapQuestion,
    p: ProCapProgress,
    onMembership: () -> Unit,
    showMembershipState: MutableState<Boolean>,
    c: ProCapCatalog,
    practiceState: MutableState<ProCapSession?>,
    owner: String,
    prefs: SharedPreferences,
    context: Context,
    progressState: MutableState<ProCapProgress>,
    errorState: MutableState<String>,
    revisionState: MutableIntState,
    routeState: MutableState<String>,
) {
    if (!account.active) {
        membership(onMembership, showMembershipState)
        return
    }
    val key = "question:${q.id}"
    // Resume an unfinished session for this question while it still matches the catalog
    val session = p.sessions[key]?.takeUnless { it.completed || !it.valid(c.questions) }
        ?: ProCapSession(UUID.randomUUID().toString(), key, listOf(q), startedAt = System.currentTimeMillis())
            .also { p.sessions[key] = it }
    practiceState.value = session
    // Runs after p.sessions is updated and before the route changes.
    save(account, owner, prefs, context, progressState, errorState, revisionState)
    routeState.value = "practice"
}
