package com.zalvetro.pro

/** Returns null for every item. */
internal object JudgmentPatternsNoKey : (Any?) -> Nothing? {
    /**
     * The item is ignored, so every input, including null, yields null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
