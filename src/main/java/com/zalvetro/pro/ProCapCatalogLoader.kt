package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences

// Reads the bundled catalog and restores the saved progress checked against it.
internal suspend fun loadProCapCatalog(context: Context, preferences: SharedPreferences): Result<Pair<ProCapCatalog, ProCapProgress>> =
    runCatching {
        // runCatching turns any exception here into a failed Result, including a missing asset, a
        // bad catalog or progress that fails validation.
        val asset = context.assets.open("cap-kb.v1.json").bufferedReader().use { it.readText() }
        val catalog = ProCapCatalog.decode(asset)
        // Null when nothing was saved yet.
        val progress = ProCapProgress(preferences.getString("cap_kb.v1", null))
        progress.validate(catalog)
        catalog to progress
    }
