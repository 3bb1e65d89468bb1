/*
 * Decodes the bundled cap-kb.v1.json asset; any read or decode exception comes back as a failed
 * Result.
 */
package com.zalvetro.pro

import android.content.Context

internal suspend fun loadProCapCatalogResult(context: Context): Result<ProCapCatalog> = runCatching {
    val rawJson = context.assets.open("cap-kb.v1.json").bufferedReader().use { it.readText() }
    ProCapCatalog.decode(rawJson)
}
