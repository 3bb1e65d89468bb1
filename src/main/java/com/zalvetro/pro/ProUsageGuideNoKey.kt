/*
 * A key function that returns null for every item, whatever it is given.
 */
package com.zalvetro.pro

private object ProUsageGuideNoKey : (Any?) -> Void? {
    override fun invoke(item: Any?): Void? = null
}
