/*
 * Holds two compile-time string constants, an identifier and a public value, in one object.
 */
package com.zalvetro.pro

object ProUpdateKey {
    const val ID = "kp-pro-apk-2026-09"

    const val PUBLIC = "mOhksh-X0VopHjULa5aRxuXoJ-ToYEto4qa2GtkxRAU"
}
