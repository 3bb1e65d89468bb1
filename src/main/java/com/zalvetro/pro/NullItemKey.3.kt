package com.zalvetro.pro

// Default selector for lazy items: no explicit key or content type.
object NullItemKey : Function1<Any?, Any?> {
    /**
     * A null result makes lazy lists fall back to position-based keys and one shared content type.
     */
    override fun invoke(value: Any?): Any? = null
}
