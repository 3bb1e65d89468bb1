/*
 * A key function that returns null for every item it is given.
 */
package com.zalvetro.pro

internal object ChallengeResultsNoKey : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null

}
