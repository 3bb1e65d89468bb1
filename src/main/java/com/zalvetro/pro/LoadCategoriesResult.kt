/*
 * Loads the practice categories for this context, returning any thrown exception as a failed
 * Result.
 */
package com.zalvetro.pro

import android.content.Context

private fun Context.loadCategoriesResult(): Result<List<ProPracticeCategory>> = runCatching { loadPracticeCategories(this) }
