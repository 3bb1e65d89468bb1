/*
 * Reads the bundled catalog JSON asset and decodes it, returning any failure as a Result.
 */
package com.zalvetro.pro

import android.content.Context

internal suspend fun loadCapCatalog(context: Context): Result<ProCapCatalog> = runCatching {
    val json = context.assets.open("cap-kb.v1.json").bufferedReader().use { it.readText() }
    ProCapCatalog.decode(json)
}
