/*
 * Adapts the top-level next call into a no-argument callback, with currentIndex, session, save and
 * onFinish bound.
 */
package com.zalvetro.pro

internal class ProCapNextFunction(
    private val currentIndex: Int,
    private val session: ProCapSession,
    private val save: () -> Unit,
    private val onFinish: () -> Unit
) : () -> Unit {
    override fun invoke() {
        next(currentIndex, session, save, onFinish)
    }
}
