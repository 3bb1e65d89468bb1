package com.zalvetro.pro

/** Returns null for every item. */
internal object JudgmentPatternsNoContentType : (Any?) -> Nothing? {
    /**
     * Typed Nothing?, so it can only return null, whatever item it receives.
     */
    override fun invoke(item: Any?): Nothing? = null
}
