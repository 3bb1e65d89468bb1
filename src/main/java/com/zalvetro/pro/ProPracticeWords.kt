/*
 * Splits study text into word tokens, attaches the punctuation around them to neighbouring tokens,
 * and looks each token up in a glossary through the accent- and case-insensitive key from
 * lookupKey. Multi-word glossary entries are matched against runs of consecutive token keys,
 * giving each covered token a context phrase and meaning, with longer phrases taking precedence.
 * keywords walks those tokens in text order and keeps up to limit distinct words with a non-blank
 * meaning, preferring the phrase context over the single-word entry. A glossary can be built from
 * a JSON object of word-to-meaning pairs, each classified by kind from fixed Italian keyword
 * lists.
 */
package com.zalvetro.pro

import android.content.Context
import java.text.Normalizer
import java.util.Locale
import org.json.JSONObject

/** Word segmentation and glossary lookup for Pro study content. */
object ProPracticeWords {
    /** Dotted abbreviations (e.g. "S.P.A.") or words, optionally joined by apostrophes. */
    private val expression = Regex(
        "(?:[A-Za-z]\\s*\\.\\s*)+[A-Za-z]\\s*\\." +
            "|" +
            "[\\p{L}\\p{N}]+(?:['\u2019][\\p{L}\\p{N}]+)*"
    )
    /**
     * Removes combining marks after NFD decomposition, so "velocità" and "velocita" give the same
     * key.
     */
    private val diacritics = Regex("\\p{M}+")
    private val whitespace = Regex("\\s+")

    fun keywords(
        text: String,
        glossary: List<ProPracticeWordMeaning>,
        limit: Int = 2
    ): List<ProPracticeWordMeaning> {
        if (limit <= 0) return emptyList()
        // Keys, not raw words, are remembered, so tokens differing only in case or accents are
        // reported once; every token inside one matched phrase carries the same phrase, so only
        // its first token is added.
        val seen = mutableSetOf<String>()
        val out = mutableListOf<ProPracticeWordMeaning>()
        for (token in tokens(text, glossary)) {
            val word = token.contextPhrase ?: token.word
            // Tokens with neither a phrase meaning nor a single-word meaning are skipped.
            val meaning = token.contextMeaning ?: token.meaning ?: continue
            if (meaning.isBlank() || !seen.add(lookupKey(word))) continue
            out.add(ProPracticeWordMeaning(word, meaning, token.kind))
            if (out.size == limit) break
        }
        return out
    }

    /** Accent-insensitive, case-folded key that normalizes typographic apostrophes such as in L’Ufficio. */
    fun lookupKey(word: String): String =
        Normalizer.normalize(word.replace('\u2019', '\''), Normalizer.Form.NFD)
            .replace(diacritics, "")
            .lowercase(Locale.ITALIAN)
            .trim()

    /** The shipped domain glossary (pro-word-glossary.v1.json); empty when it can't be read. */
    fun loadDomainGlossary(context: Context): List<ProPracticeWordMeaning> =
        runCatching { domainGlossary(context.assets.open("pro-word-glossary.v1.json").bufferedReader().use { it.readText() }) }.getOrDefault(emptyList())

    /** Builds a glossary, sorted by word, from a JSON object mapping words to meanings. */
    fun domainGlossary(raw: String): List<ProPracticeWordMeaning> {
        // Malformed JSON throws here; loadDomainGlossary turns any such failure into an empty
        // list.
        val json = JSONObject(raw)
        return json.keys().asSequence()
            .sorted()
            .map { word -> ProPracticeWordMeaning(word, json.getString(word), kind(word)) }
            .toList()
    }

    /**
     * Classifies a word as a rule keyword, a road term, a vehicle term or ordinary vocabulary
     * (COMMON), based on fixed keyword lists.
     */
    fun kind(word: String): ProPracticeWordKind {
        val key = lookupKey(word)
        // RULE needs an exact key match, while the ROAD and VEHICLE lists below match substrings,
        // so "pneumatici" contains "pneumatic"; checks run in this order, so the first list that
        // matches decides.
        if (key in setOf(
                "non", "mai", "sempre", "solo", "soltanto", "esclusivamente",
                "salvo", "eccetto", "puo", "deve", "obbligatorio", "vietato",
                "normalmente")) return ProPracticeWordKind.RULE
        if (listOf("sinistra", "destra", "corsia", "curva", "distanza", "velocita", "aderenza")
                .any(key::contains)) return ProPracticeWordKind.ROAD
        if (listOf(
                "rimorchio", "autobus", "autocarro", "veicolo", "motore", "freno",
                "frenante", "pneumatic", "asse", "ruota", "ruote", "pistone", "mozzi",
                "sospensione", "manovella", "rallentatore", "tachigrafo", "autoarticolato",
                "autotreno", "trattore").any(key::contains)) return ProPracticeWordKind.VEHICLE
        return ProPracticeWordKind.COMMON
    }

    fun tokens(text: String, glossary: List<ProPracticeWordMeaning>): List<ProPracticeWord> {
        // The dotted-abbreviation branch is tried first, so "S.P.A." becomes one token; otherwise
        // letters and digits joined by straight or typographic apostrophes stay one token, as in
        // "L’Ufficio".
        val matches = expression.findAll(text).toList()
        if (matches.isEmpty()) return emptyList()
        val words = matches.map { it.value.trim() }
        val keys = words.map(::lookupKey)
        val byKey = buildMap {
            // Walking the glossary backwards lets put keep the earliest entry when two entries
            // share a key.
            for (entry in glossary.asReversed()) put(lookupKey(entry.word), entry)
        }
        val prefixes = MutableList(words.size) { "" }
        val suffixes = MutableList(words.size) { "" }
        val openers = setOf('(', '[', '{', '«', '“', '‘')
        // Each non-whitespace gap character goes to the previous token's suffix, except opening
        // brackets and quotes, which go to the next token's prefix; e.g. in "ciao, (mondo)" the
        // gap ", (" yields "ciao," and "(mondo".
        fun attach(segment: String, suffixIndex: Int?, prefixIndex: Int?) {
            for (character in segment.filterNot(Char::isWhitespace)) {
                when {
                    character in openers && prefixIndex != null -> prefixes[prefixIndex] += character
                    suffixIndex != null -> suffixes[suffixIndex] += character
                    prefixIndex != null -> prefixes[prefixIndex] += character
                }
            }
        }
        // Text before the first token can only become its prefix.
        attach(text.substring(0, matches.first().range.first), null, 0)
        for (index in 0 until matches.lastIndex) {
            attach(
                text.substring(matches[index].range.last + 1, matches[index + 1].range.first),
                index,
                index + 1
            )
        }
        // Text after the last token can only become its suffix.
        attach(text.substring(matches.last().range.last + 1), matches.lastIndex, null)

        // Use the longest reference phrase to clarify each individual matched word. This shows the
        // concrete surface form (e.g. pistoni), not the entry's grammatical lemma.
        val contexts = arrayOfNulls<Triple<String, String, ProPracticeWordKind>>(words.size)
        // Only entries whose key contains a space are phrase candidates, tried longest word first.
        for (entry in glossary
            .filter { lookupKey(it.word).contains(' ') }
            .sortedByDescending { it.word.length }) {
            val expected = lookupKey(entry.word).split(whitespace).filter(String::isNotBlank)
            if (expected.size > keys.size) continue
            for (start in 0..(keys.size - expected.size)) {
                // Token keys carry no punctuation, so this first check ignores what lies between
                // the tokens.
                if (keys.subList(start, start + expected.size) != expected) continue
                val phrase = text.substring(
                    matches[start].range.first,
                    matches[start + expected.size - 1].range.last + 1
                )
                // The raw span is re-checked, so punctuation rejects a match: "freno, motore"
                // splits to "freno," and "motore", which differs from "freno" and "motore".
                if (lookupKey(phrase).split(whitespace) != expected) continue
                // A longer phrase assigned earlier keeps precedence over shorter ones.
                for (offset in expected.indices) {
                    val tokenIndex = start + offset
                    if (contexts[tokenIndex] == null) {
                        contexts[tokenIndex] = Triple(phrase, entry.meaning, entry.kind)
                    }
                }
            }
        }
        return matches.mapIndexed { index, result ->
            val entry = byKey[keys[index]]
            ProPracticeWord(
                result.range.first,
                result.range.last + 1,
                words[index],
                prefixes[index] + words[index] + suffixes[index],
                entry?.word?.lowercase(Locale.ITALIAN) ?: words[index].lowercase(Locale.ITALIAN),
                entry?.meaning,
                entry?.kind ?: contexts[index]?.third ?: ProPracticeWordKind.COMMON,
                contexts[index]?.first,
                contexts[index]?.second
            )
        }
    }
}
