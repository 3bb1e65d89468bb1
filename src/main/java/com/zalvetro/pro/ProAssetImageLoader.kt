package com.zalvetro.pro

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Returns null when the cache cannot load the path, so callers need a fallback.
 */
private suspend fun loadProAssetImage(
    context: Context,
    path: String,
): Bitmap? = ProImageCache.load(context, path)

/**
 * An image of the assets, decoded off the main thread through ProImageCache. Until it loads, or
 * when it cannot be loaded, an empty box keeps its place.
 */
@Composable
fun ProAssetImage(
    path: String,
    contentDescription: String,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val bitmap by produceState<Bitmap?>(null, path) {
        value = withContext(Dispatchers.IO) { loadProAssetImage(context, path) }
    }
    val image = bitmap
    if (image == null) {
        Box(modifier)
    } else {
        Image(image.asImageBitmap(), proChineseDescription(contentDescription), modifier)
    }
}
