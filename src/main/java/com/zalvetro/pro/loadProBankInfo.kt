package com.zalvetro.pro

import android.content.Context

// Yields null when the bundled catalog can't be read or decoded.
private fun loadProBankInfo(context: Context): ProQuestionBankInfo? = runCatching {
    // use closes the asset stream even when reading throws midway.
    val json = context.assets.open("cap-kb.v1.json").bufferedReader().use { it.readText() }
    ProQuestionBankInfo.fromCatalog(ProCapCatalog.decode(json))
}.getOrNull()
