/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.zalvetro.pro

object StudyToolsNullContentType : (Any?) -> Nothing? {
    override fun invoke(index: Any?): Nothing? = null
}
