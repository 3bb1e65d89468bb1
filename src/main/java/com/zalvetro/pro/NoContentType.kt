package com.zalvetro.pro

/** items 的默认内容类型：对任何项都返回 null。 */
private object NoContentType : (Any?) -> Any? {
    /**
     * Every item gets the same null type, so no item is told apart by type.
     */
    override fun invoke(item: Any?): Any? = null
}
