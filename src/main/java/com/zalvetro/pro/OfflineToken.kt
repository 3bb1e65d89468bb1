/*
 * Checks a compact JWT signed with Ed25519 and returns its claims once the header, signature,
 * subject, device, issuer, audience, status and lifetime pass. Each failed check throws, so the
 * return is reached only after every require succeeds.
 */
package com.zalvetro.pro

import com.google.crypto.tink.subtle.Ed25519Verify
import org.json.JSONObject
import java.util.Base64

object OfflineToken {
    const val KEY_ID = "kp-pro-offline-staging-2026-08"
    const val KEY = "uqG7XdgQ9EedLGHaWuXY4mYyfGu6RdYjNbW7c2_-Kuk"

    fun verify(token: String, user: String, device: String, key: String = KEY, kid: String = KEY_ID): JSONObject {
        require(token.length < 16_000)
        val parts = token.split('.')
        require(parts.size == 3)
        val decoder = Base64.getUrlDecoder()
        val header = JSONObject(String(decoder.decode(parts[0]), Charsets.UTF_8))
        require(header.getString("alg") == "EdDSA" && header.getString("typ") == "JWT" && header.getString("kid") == kid)
        // The signature covers the raw base64url header and payload text joined by a dot, and
        // Tink's verify throws on a mismatch.
        Ed25519Verify(decoder.decode(key)).verify(decoder.decode(parts[2]), "${parts[0]}.${parts[1]}".toByteArray(Charsets.UTF_8))
        val claims = JSONObject(String(decoder.decode(parts[1]), Charsets.UTF_8))
        require(claims.getString("sub").equals(user, ignoreCase = true) && claims.getString("deviceId") == device)
        require(claims.getString("iss") == "zalvetro-pro" && claims.getString("aud") == "zalvetro-pro-offline")
        require(claims.getString("status") in setOf("active", "trialing", "grace_period", "admin_granted"))
        val life = claims.getLong("exp") - claims.getLong("iat")
        // Lifetime is exp minus iat: up to 259200 seconds (three days) when the status is
        // trialing, otherwise up to 604800 seconds (seven days).
        require(life in 1..if (claims.getString("status") == "trialing") 259_200L else 604_800L)
        return claims
    }
}
