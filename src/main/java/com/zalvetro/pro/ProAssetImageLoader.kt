package com.zalvetro.pro

import android.content.Context
import android.graphics.Bitmap

/**
 * Returns null when the cache cannot load the path, so callers need a fallback.
 */
private suspend fun loadProAssetImage(
    context: Context,
    path: String,
): Bitmap? = ProImageCache.load(context, path)
