package com.zalvetro.pro

// Default content type for list items: none.
object ProSupportItemsKeyNone : (Any?) -> Any? {
    /**
     * Every item gets null, so all items share one content type.
     */
    override fun invoke(item: Any?): Any? = null
}
