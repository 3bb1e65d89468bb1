/*
 * Content-type function that returns null for every item.
 */
package com.zalvetro.pro

internal object ProKeywordStudyEntryNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
