/*
 * Reads a text field as null when it is absent, JSON null or blank.
 */
package com.zalvetro.pro

import org.json.JSONObject

internal fun JSONObject.optionalText(key: String): String? =
    if (isNull(key)) null else optString(key).ifBlank { null }
