/*
 * Lazily created key function that returns null for any history item.
 */
package com.zalvetro.pro

internal val ProCapHistoryNoKey: (Any) -> Any? by lazy(LazyThreadSafetyMode.NONE) {
    { null }
}
