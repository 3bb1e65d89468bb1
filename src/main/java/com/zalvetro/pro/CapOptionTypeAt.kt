/*
 * Maps a list index to the content-type function's result for the option at that index.
 */
package com.zalvetro.pro

import kotlin.jvm.internal.Lambda

private class CapOptionTypeAt(
    private val contentType: Function1<ProCapOption, Any>,
    private val items: List<ProCapOption>,
) : Lambda<Any>(1), Function1<Int, Any> {
    override fun invoke(p1: Int): Any {
        return contentType(items[p1])
    }
}
