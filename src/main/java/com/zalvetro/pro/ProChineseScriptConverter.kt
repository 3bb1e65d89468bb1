/*
 * Converts text by greedy longest-match lookup in a character trie built from tab-separated
 * dictionary lines, emitting each matched key's value and copying unmatched characters through.
 * Text with no character in the checked ranges is returned as is, and results for inputs up to
 * 4096 characters go into a 512-entry LRU map locked on itself.
 */
package com.zalvetro.pro

internal class ProChineseScriptConverter(
    dictionary: String,
) {
    private val root = Node()
    /**
     * Access order (the true flag) lets reads refresh an entry, and the 513th insert evicts the
     * least recently used one.
     */
    private val cache =
        object : LinkedHashMap<String, String>(512, 0.75f, true) {
            override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, String>?) =
                size > 512
        }

    init {
        dictionary.lineSequence().forEach { line ->
            val separator = line.indexOf('\t')
            // Lines with no tab, or with a tab at index 0 (empty key), are skipped; a repeated key
            // keeps the last value.
            if (separator <= 0) {
                return@forEach
            }
            var node = root
            line.substring(0, separator).forEach { character ->
                node = node.children.getOrPut(character) { Node() }
            }
            node.replacement = line.substring(separator + 1)
        }
    }

    fun convert(text: String): String {
        if (!text.containsTraditionalCandidate()) {
            return text
        }
        synchronized(cache) {
            cache[text]
        }?.let { return it }

        val output = StringBuilder(text.length)
        var index = 0
        while (index < text.length) {
            var node = root
            var matchedEnd = -1
            var replacement: String? = null
            var cursor = index
            while (cursor < text.length) {
                node = node.children[text[cursor]] ?: break
                cursor += 1
                // Scanning goes on past a match so the longest key wins: with keys "ab" and "abc",
                // input "abcd" emits the "abc" value, then copies "d".
                node.replacement?.let {
                    matchedEnd = cursor
                    replacement = it
                }
            }
            if (replacement != null) {
                output.append(replacement)
                index = matchedEnd
            } else {
                output.append(text[index])
                index += 1
            }
        }
        val converted = output.toString()
        if (text.length <= 4096) {
            synchronized(cache) {
                cache[text] = converted
            }
        }
        return converted
    }

    private class Node {
        var replacement: String? = null
        val children = HashMap<Char, Node>()
    }
}

/**
 * Cheap prefilter over the code ranges 0x3400..0x9FFF and 0xF900..0xFAFF, plus any high surrogate.
 */
private fun String.containsTraditionalCandidate() =
    any { character ->
        character.code in 0x3400..0x9FFF ||
            character.code in 0xF900..0xFAFF ||
            character.isHighSurrogate()
    }
