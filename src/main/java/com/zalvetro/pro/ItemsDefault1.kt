/*
 * Fallback item function that returns null for any item given.
 */
package com.zalvetro.pro

private object ItemsDefault1 : (Any) -> Nothing? {
    override fun invoke(item: Any) = null
}
