/*
 * Content-type function that yields null for every item, whatever it is.
 */
package com.zalvetro.pro

object WordTrainingNullContentType : Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? = null
}
