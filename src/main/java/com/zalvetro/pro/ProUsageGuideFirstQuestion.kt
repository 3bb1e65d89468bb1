/*
 * Finds the first loaded question in the track's learning tracks that has Chinese text and an
 * explanation but no image; returns null when none matches or loading throws.
 */
package com.zalvetro.pro

import android.content.Context

suspend fun firstProQuestionFor(context: Context, track: ProTrack): ProQuestion? =
    runCatching {
        ProContentLoader.load(context, "content.v1.json").firstOrNull { question ->
            question.tracks.any { it in learningTracks(track) } &&
                question.chinese != null &&
                question.explanation != null &&
                question.imagePath == null
        }
    }.getOrNull()
