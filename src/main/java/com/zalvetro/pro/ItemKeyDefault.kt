/*
 * Key function that returns null for every item it is given.
 */
package com.zalvetro.pro

object ItemKeyDefault : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
