/*
 * Finishes a PKCE sign-in: clears the stored OAuth state, posts the callback's code and verifier
 * to Supabase's token endpoint, and hands the reply to acceptLogin.
 */
package com.zalvetro.pro

import org.json.JSONObject

internal suspend fun ProDirectAccount.exchangeAuthCallback(attempt: ProOAuthAttempt, raw: String) {
    val params = attempt.callbackValues(raw)
    storage.clearOAuth()
    oauthPending = false
    // Read before the request, so acceptLogin gets the generation as it was when the exchange
    // began.
    val generation = this.generation
    val supabase = config.getString("supabaseUrl")
    acceptLogin(
        http(
            supabase,
            "/auth/v1/token?grant_type=pkce",
            "POST",
            JSONObject().put("auth_code", attempt.code(params)).put("code_verifier", attempt.verifier),
        ),
        generation,
    )
}
