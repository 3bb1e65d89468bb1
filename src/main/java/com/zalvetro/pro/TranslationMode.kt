/*
 * Three translation display modes, each pairing a short label with summary text.
 */
package com.zalvetro.pro

enum class TranslationMode(val label: String, val summary: String) {
    ITALIAN("意大利文", "只看意大利文"),
    HINT("提示", "看题提示"),
    CHINESE("中文", "中文"),
}
