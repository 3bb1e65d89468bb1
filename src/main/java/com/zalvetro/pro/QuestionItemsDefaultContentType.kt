/*
 * Content-type function that ignores its item and always returns null.
 */
package com.zalvetro.pro

data object QuestionItemsDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
