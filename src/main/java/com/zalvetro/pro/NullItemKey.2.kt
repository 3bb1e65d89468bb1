package com.zalvetro.pro

/**
 * Ignores its argument and returns null for every item, whatever its value.
 */
private object NullItemKey : (Any) -> Any? by { _ -> null }
