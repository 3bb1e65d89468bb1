/*
 * A function object that ignores its argument and always returns null.
 */
package com.zalvetro.pro

private object DefaultItemKey : (Any?) -> Void? {
    override fun invoke(p1: Any?): Void? {
        return null
    }
}
