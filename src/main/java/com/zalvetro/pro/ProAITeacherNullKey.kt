package com.zalvetro.pro

// Default content type of lazy list items: always null
object ProAITeacherNullKey : (Any?) -> Nothing? {
    /**
     * Ignores the entry, so every item gets the same null result.
     */
    override fun invoke(entry: Any?): Nothing? {
        return null
    }
}
