/*
 * Maps a list index to the key function's result for the option at that index.
 */
package com.zalvetro.pro

import kotlin.jvm.internal.Lambda

private class CapOptionKeyAt(
    private val key: Function1<ProCapOption, Any>,
    private val items: List<ProCapOption>,
) : Lambda<Any>(1), Function1<Int, Any> {
    override fun invoke(p1: Int): Any {
        return key(items[p1])
    }
}
