package com.zalvetro.pro

import androidx.compose.runtime.MutableState

internal fun ProSavedWordOpenAction(
    original: ProQuestion?,
    open: (String) -> Unit,
    source: ProSavedWordSource?,
    example: ProQuestion?,
    archivedSource: MutableState<ProSavedWordSource?>
): () -> Unit {
    return {
        // Prefer the original question, then the archived source, then an example question.
        when {
            original != null -> open(original.id)
            // An archived source opens through state, not navigation; when all three are null the
            // tap does nothing.
            source != null -> archivedSource.value = source
            example != null -> open(example.id)
        }
    }
}
