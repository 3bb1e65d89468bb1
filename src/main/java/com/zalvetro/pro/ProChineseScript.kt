/*
 * Reports whether a tag means Traditional Chinese: zh plus Hant, TW, HK or MO, never with Hans;
 * zh_HK gives true.
 */
package com.zalvetro.pro

import java.util.Locale

object ProChineseScript {
    fun isTraditional(languageTag: String): Boolean {
        val components = languageTag.replace('_', '-').lowercase(Locale.ROOT).split('-')
        if (components.firstOrNull() != "zh" || "hans" in components) return false
        return "hant" in components || components.drop(1).any { it in setOf("tw", "hk", "mo") }
    }
}
