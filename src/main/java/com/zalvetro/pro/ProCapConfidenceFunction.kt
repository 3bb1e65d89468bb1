/*
 * Adapts the top-level confidence call into a one-string callback, with progress, q, session and
 * save bound in advance.
 */
package com.zalvetro.pro

internal class ProCapConfidenceFunction(
    private val progress: ProCapProgress,
    private val q: ProCapQuestion,
    private val session: ProCapSession,
    private val save: () -> Unit
) : (String) -> Unit {
    override fun invoke(value: String) {
        confidence(progress, q, session, save, value)
    }
}
