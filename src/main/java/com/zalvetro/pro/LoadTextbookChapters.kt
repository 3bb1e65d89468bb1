/*
 * Loads textbook chapters from a bundled JSON asset, returning any read, decode or validation
 * exception as a failed Result.
 */
package com.zalvetro.pro

import android.content.Context

internal suspend fun loadTextbookChapters(
    context: Context,
    track: ProTrack,
    questions: List<ProQuestion>,
): Result<List<ProTextbookChapter>> = runCatching {
    val json = context.assets.open("system-textbook.v1.json").bufferedReader().use { it.readText() }
    ProSystemTextbook.decode(json).validated(track, questions)
}
