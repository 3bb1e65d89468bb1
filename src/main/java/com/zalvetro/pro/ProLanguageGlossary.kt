package com.zalvetro.pro

/**
 * One Italian word of the exam's own language (not a road or vehicle term) with its Chinese.
 */
data class ProLanguageTerm(val italian: String, val chinese: String)

/**
 * The judgement words and common exam phrasing that turn a statement true or false; the domain
 * terms come from pro-word-glossary.v1.json.
 */
val languageGlossary: List<ProLanguageTerm> = listOf(
    ProLanguageTerm("non", "不"),
    ProLanguageTerm("mai", "从不"),
    ProLanguageTerm("sempre", "总是"),
    ProLanguageTerm("solo", "只"),
    ProLanguageTerm("soltanto", "仅仅"),
    ProLanguageTerm("esclusivamente", "仅限"),
    ProLanguageTerm("salvo", "除非"),
    ProLanguageTerm("eccetto", "除了"),
    ProLanguageTerm("può", "可以"),
    ProLanguageTerm("deve", "必须"),
    ProLanguageTerm("obbligatorio", "强制的"),
    ProLanguageTerm("vietato", "禁止的"),
    ProLanguageTerm("normalmente", "通常"),
    ProLanguageTerm("almeno", "至少"),
    ProLanguageTerm("oltre", "超过"),
    ProLanguageTerm("entro", "在……之内"),
    ProLanguageTerm("consentito", "允许的"),
    ProLanguageTerm("conducente", "驾驶员"),
)

/**
 * Whether the term stands in the text as a whole word or phrase, ignoring case and accents:
 * "puo" is found in "Il conducente può sostare", "non" is not found in "nonostante".
 */
fun containsLanguageTerm(text: String, term: String): Boolean {
    val key = normalizeSearchText(term)
    if (key.isEmpty()) return false
    return Regex("(?<![\\p{L}\\p{N}_])${Regex.escape(key)}(?![\\p{L}\\p{N}_])").containsMatchIn(normalizeSearchText(text))
}
