/*
 * Returns null for every item, ignoring the argument entirely.
 */
package com.zalvetro.pro

object DefaultKeyNull : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
