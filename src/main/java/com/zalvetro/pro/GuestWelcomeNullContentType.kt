/*
 * Returns null as the content type for any item given.
 */
package com.zalvetro.pro

private object GuestWelcomeNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
