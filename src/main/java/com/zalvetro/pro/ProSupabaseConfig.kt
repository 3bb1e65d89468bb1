/*
 * Reads connection settings from two environment variables; fromEnvironment returns null when the
 * URL is unset or the key is unset or blank.
 */
package com.zalvetro.pro

internal data class ProSupabaseConfig(
    val url: String,
    val publishableKey: String,
) {
    companion object {
        fun fromEnvironment(): ProSupabaseConfig? {
            val url = System.getenv("SUPABASE_URL") ?: return null
            val key = System.getenv("SUPABASE_PUBLISHABLE_KEY")?.takeIf(String::isNotBlank) ?: return null
            return ProSupabaseConfig(url, key)
        }
    }
}
