/*
 * Content type function that ignores its item and always returns null.
 */
package com.zalvetro.pro

private object NullItemTypeA : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
