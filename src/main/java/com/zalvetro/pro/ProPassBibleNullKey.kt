/*
 * Key function that ignores its argument and returns null for every value.
 */
package com.zalvetro.pro

private class ProPassBibleNullKey : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? = null
}
