package com.zalvetro.pro

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

// Default content type of the list items: none
object ItemsNullKey : Lambda<Void?>(1), Function1<Any?, Void?> {
    /**
     * Every item maps to null, so all items share a single content type.
     */
    override operator fun invoke(item: Any?): Void? = null
}
