/*
 * Decodes the same cap-kb.v1.json asset as loadProCapCatalogResult into question-bank info; any
 * exception comes back as a failed Result.
 */
package com.zalvetro.pro

import android.content.Context

internal suspend fun loadProQuestionBankResult(context: Context): Result<ProQuestionBankInfo> = runCatching {
    val rawJson = context.assets.open("cap-kb.v1.json").bufferedReader().use { it.readText() }
    ProQuestionBankInfo.fromCatalog(ProCapCatalog.decode(rawJson))
}
