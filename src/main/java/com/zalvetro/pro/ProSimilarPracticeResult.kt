/*
 * Loads practice categories, turning any thrown exception into a failed Result.
 */
package com.zalvetro.pro

import android.content.Context

private suspend fun loadSimilarPracticeResult(context: Context): Result<List<ProPracticeCategory>> =
    runCatching {
        loadPracticeCategories(context)
    }
