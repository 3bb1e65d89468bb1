/*
 * Formats a cap option as its key, a dot, then its Italian text.
 */
package com.zalvetro.pro

internal object CapOptionLabel : (ProCapOption) -> CharSequence {
    override fun invoke(it: ProCapOption) = "${it.key}. ${it.italian}"
}
