package com.zalvetro.pro

import android.content.Context

// Returns the number of questions in the bundled catalog, or null if it can't be read or decoded.
internal fun loadProCapQuestionCount(context: Context): Int? {
    return runCatching {
        // use closes the reader even if reading throws.
        val text = context.assets.open("cap-kb.v1.json").bufferedReader().use { reader ->
            reader.readText()
        }
        // Decodes the whole catalog only to count its questions.
        val catalog = ProCapCatalog.decode(text)
        catalog.questions.size
    }.getOrNull()
}
