/*
 * Converts Simplified Chinese to Traditional for display, using one converter built lazily from
 * the bundled chinese_s2t.txt asset. initialize stores the application context; until it runs, the
 * context-free searchText returns text unchanged. webPresentationPayload copies a JSON payload and
 * converts only the strings under display keys.
 */
package com.zalvetro.pro

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

object ProChineseDisplay {
    @Volatile private var appContext: Context? = null
    /**
     * Built on the first conversion and then reused. The volatile field and the synchronized
     * re-check in text keep the asset from being read twice when threads race.
     */
    @Volatile private var converter: ProChineseScriptConverter? = null

    fun initialize(context: Context) {
        appContext = context.applicationContext
    }

    fun searchText(text: String): String {
        return searchText(appContext ?: return text, text)
    }

    /**
     * Forces the zh-Hant tag, so text with ideographs is converted whatever the device locale.
     */
    fun searchText(context: Context, text: String): String =
        text(context, text, "zh-Hant")

    fun webPresentationPayload(context: Context, payload: JSONObject): JSONObject =
        transform(
            context = context,
            excluded = setOf("id", "lesson", "language", "url", "assets", "state", "progress", "poster_urls"),
            displayKeys = setOf(
                "text", "title", "subtitle", "label", "instruction", "question", "options", "explanation",
                "reason", "why", "correction", "caption", "note", "description", "summary", "hint", "body",
                "feedback", "titles", "names",
            ),
            value = payload,
        ) as JSONObject

    fun text(
        context: Context,
        text: String,
        languageTag: String = context.resources.configuration.locales[0].toLanguageTag(),
    ): String {
        // Only convert when the text contains CJK ideographs, compatibility ideographs or surrogate pairs
        if (!ProChineseScript.isTraditional(languageTag) ||
            text.none { it.code in 0x3400..0x9FFF || it.code in 0xF900..0xFAFF || Character.isHighSurrogate(it) }
        ) return text

        val converter = converter ?: synchronized(this) {
            converter ?: ProChineseScriptConverter(
                context.applicationContext.assets.open("chinese_s2t.txt").bufferedReader().use { it.readText() },
            ).also { converter = it }
        }
        return converter.convert(text)
    }

    /**
     * A key in displayKeys turns translation on for every string beneath it, however deep. A key
     * in excluded is copied unchanged at any depth: {"title":{"url":"u","text":"t"}} converts t
     * but keeps u.
     */
    private fun transform(
        context: Context,
        excluded: Set<String>,
        displayKeys: Set<String>,
        value: Any?,
        translate: Boolean = false,
    ): Any? = when (value) {
        is JSONObject -> JSONObject().also { result ->
            value.keys().forEach { key ->
                val child = if (key in excluded) {
                    // The excluded value is inserted as the same object rather than a copy, so
                    // nested JSON here stays shared with the input.
                    value.get(key)
                } else {
                    transform(context, excluded, displayKeys, value.get(key), translate || key in displayKeys)
                }
                result.put(key, child)
            }
        }
        is JSONArray -> JSONArray().also { result ->
            for (index in 0 until value.length()) {
                result.put(transform(context, excluded, displayKeys, value.get(index), translate))
            }
        }
        is String -> if (translate) text(context, value) else value
        else -> value
    }
}
