/*
 * A function object that ignores its argument and always returns null.
 */
package com.zalvetro.pro

private object ProItemsNullKey : (Any?) -> Any? {
    override fun invoke(@Suppress("unused") item: Any?): Nothing? = null
}
