/*
 * Loads mined judgment stats for a track, returning null whenever loading throws.
 */
package com.zalvetro.pro

import android.content.Context

internal suspend fun judgmentResult(context: Context, track: ProTrack, questions: List<ProQuestion>): List<JudgmentStat>? =
    runCatching {
        MinedJudgmentLoader.load(context, track.name, questions)
    }.getOrNull()
