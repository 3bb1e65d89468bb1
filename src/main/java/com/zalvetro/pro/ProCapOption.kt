/*
 * Holds one answer choice of a question: its key and Italian text.
 */
package com.zalvetro.pro

data class ProCapOption(val key: String, val italian: String)
