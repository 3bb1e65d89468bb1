package com.zalvetro.pro

// Default content type for lazy list items: always none.
object NullItemKey : Function1<Any?, Nothing?> {
    /**
     * Ignores the item, so every item gets the same null.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
