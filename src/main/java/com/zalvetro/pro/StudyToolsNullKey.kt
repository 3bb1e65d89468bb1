/*
 * A key function that ignores its argument and always returns null.
 */
package com.zalvetro.pro

object StudyToolsNullKey : (Any?) -> Nothing? {
    override fun invoke(index: Any?): Nothing? = null
}
