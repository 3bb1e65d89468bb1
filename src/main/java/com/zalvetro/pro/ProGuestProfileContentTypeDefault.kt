/*
 * Ignores the item, so every index shares one null content type.
 */
package com.zalvetro.pro

/**
 * `items(contentType = ...)` 的默认值：始终为 null。
 */
internal object ProGuestProfileContentTypeDefault {
    operator fun invoke(@Suppress("UNUSED_PARAMETER") item: Pair<String, String>): Nothing? = null
}
