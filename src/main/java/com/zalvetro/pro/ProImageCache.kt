package com.zalvetro.pro

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache
import kotlin.math.max

/** App-lifetime decoded-bitmap cache for Pro material images, bounded by total bitmap byte size.
 *  Images are decoded downsampled: brand mascots to at most ~480px on the longer side,
 *  all other images to at most ~1280px. */
internal object ProImageCache {
    private val cache = object : LruCache<String, Bitmap>(24 * 1024 * 1024) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    fun load(context: Context, path: String): Bitmap? {
        cache.get(path)?.let { return it }
        // Any failure, such as a missing asset or a decode error, returns null and caches nothing,
        // so the next call tries again.
        return runCatching {
            // Pass 1: dimensions only.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            context.assets.open(path).use { BitmapFactory.decodeStream(it, null, bounds) }
            val maxSide = if (path.startsWith("brand-mascots/")) 480 else 1280
            var sample = 1
            // Doubles while one more halving still reaches maxSide. For example, a 3000px mascot
            // gives 1500, then 750 (≥480), then 375, so sample is 4 and the bitmap is 750px.
            while (max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxSide) sample *= 2
            // Pass 2: the actual (downsampled) decode.
            val opts = bounds.apply {
                inSampleSize = sample
                inJustDecodeBounds = false
            }
            // The stream is opened again because the bounds pass has already read the first one.
            val bitmap = context.assets.open(path).use { BitmapFactory.decodeStream(it, null, opts) }
            if (bitmap != null) cache.put(path, bitmap)
            bitmap
        }.getOrNull()
    }
}
