/*
 * Single-argument lambda that ignores its argument and always returns null.
 */
package com.zalvetro.pro

import kotlin.jvm.internal.Lambda

private class CapOptionNoKey : Lambda<Void?>(1), Function1<Any?, Void?> { override fun invoke(p1: Any?): Void? { return null } }
