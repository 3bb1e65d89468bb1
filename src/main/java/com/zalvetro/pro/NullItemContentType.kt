/*
 * Function object that ignores its argument and always returns null.
 */
package com.zalvetro.pro

object NullItemContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
