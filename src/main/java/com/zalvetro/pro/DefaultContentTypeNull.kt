/*
 * Function that ignores any item and always returns null.
 */
package com.zalvetro.pro

object DefaultContentTypeNull : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
