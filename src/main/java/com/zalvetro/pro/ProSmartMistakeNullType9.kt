/*
 * Accepts any argument, discards it, and always yields null as its result.
 */
package com.zalvetro.pro

object ProSmartMistakeNullType9 : (Any) -> Any? {
    override fun invoke(ignored: Any): Any? = null
}
