/*
 * Builds a click handler that unsaves the term, then reloads the saved-ID set from storage, so the
 * UI mirrors what was stored.
 */
package com.zalvetro.pro

import android.content.Context

import androidx.compose.runtime.MutableState

internal fun ProSavedWordRemoveAction(
    context: Context,
    track: ProTrack,
    term: ProSavedWord,
    saved: MutableState<Set<String>>,
    recentlyRemoved: MutableState<String?>
): () -> Unit {
    return {
        setProSavedWord(context, track, term.key, false)
        saved.value = proSavedWordIDs(context, track)
        // The removed key is kept after the set refreshes, so later UI can still tell which term
        // just went away.
        recentlyRemoved.value = term.key
    }
}
