/*
 * Wraps a Context so preference files open under owner-specific names, and a missing owner uses
 * the guest suffix.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import java.util.UUID

class ProLearningContext(
    base: Context,
    val owner: String?
) : ContextWrapper(base) {
    /**
     * A malformed owner string makes UUID.fromString throw, and a valid one is normalized to
     * canonical lowercase.
     */
    private val suffix: String = owner?.let { UUID.fromString(it).toString() } ?: "guest"

    // Returns itself so lookups through the application context stay owner-scoped.
    override fun getApplicationContext(): Context = this

    override fun getSharedPreferences(name: String, mode: Int): SharedPreferences {
        // The guest suffix is passed as null.
        return super.getSharedPreferences(
            learningPreferenceName(name, suffix.takeUnless { it == "guest" }),
            mode
        )
    }
}
