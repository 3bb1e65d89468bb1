/*
 * Content-type function that gives every grid item the same null type.
 */
package com.zalvetro.pro

private object ImageOptionGridNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
