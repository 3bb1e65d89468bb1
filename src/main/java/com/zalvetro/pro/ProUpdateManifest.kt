/*
 * Accepts a signed beta release manifest only if every check passes, returning the parsed body and
 * otherwise throwing. The Ed25519 signature is verified over the exact decoded body bytes before
 * they are parsed, so every field check runs on signed content.
 */
package com.zalvetro.pro

import com.google.crypto.tink.subtle.Ed25519Verify
import java.net.URL
import java.util.Base64
import org.json.JSONObject

/** Verifica i byte esatti della busta firmata prima di fidarsi dei campi applicativi. */
object ProUpdateManifest {
    fun verify(
        envelope: JSONObject,
        current: Long,
        now: Long = System.currentTimeMillis() / 1_000,
        key: String = "mOhksh-X0VopHjULa5aRxuXoJ-ToYEto4qa2GtkxRAU",
    ): JSONObject {
        require(envelope.getString("keyId") == "kp-pro-apk-2026-09")
        val payload = envelope.getJSONObject("payload")
        require(payload.getString("encoding") == "base64url")
        val body = payload.getString("body")
        val decoder = Base64.getUrlDecoder()
        val bytes = decoder.decode(body)
        // The decoded body is capped at 16,000 bytes before the signature check and the JSON parse
        // run.
        require(bytes.size <= 16_000)
        Ed25519Verify(decoder.decode(key)).verify(decoder.decode(envelope.getString("signature")), bytes)
        val value = JSONObject(String(bytes, Charsets.UTF_8))
        require(value.getString("packageName") == "com.zalvetro.pro" && value.getString("channel") == "beta")
        require(value.getLong("versionCode") > current && value.getLong("minSupportedVersionCode") <= value.getLong("versionCode"))
        // issuedAt may lie up to 300 seconds after now, and expiresAt must still be in the future.
        require(value.getLong("issuedAt") <= now + 300 && value.getLong("expiresAt") > now)
        val lifetime = value.getLong("expiresAt") - value.getLong("issuedAt")
        // The validity span must be 1 second to 30 days (2,592,000 seconds); equal issuedAt and
        // expiresAt give 0 and are rejected.
        require(lifetime in 1..2_592_000L)
        require(value.getLong("byteSize") in 1..600_000_000L)
        require(value.getString("sha256").matches(Regex("[a-f0-9]{64}")))
        require(value.getString("certificateSha256") == "5f61d2d6811cfe04aa5bf2879927ee1a232a3758442ba52a7651e7834456a0d9")
        val uri = URL(value.getString("downloadUrl"))
        // Because && binds tighter than ||, the URL needs https, no user info, no explicit port
        // (-1), and one of the two host and path-prefix pairs.
        require(uri.protocol == "https" && uri.userInfo == null && uri.port == -1 && (uri.host == "release-storage.example" && uri.path.startsWith("/storage/v1/object/public/pro-apk-releases/") || uri.host == "staging-downloads.example" && uri.path.startsWith("/downloads/beta/")))
        return value
    }
}
