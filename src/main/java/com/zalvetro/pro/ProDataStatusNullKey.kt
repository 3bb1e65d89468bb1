/*
 * A function object that ignores its argument and always returns null.
 */
package com.zalvetro.pro

private object ProDataStatusNullKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
