/*
 * Models one sign-in attempt using a random verifier and state, a provider and a creation time.
 * create makes a fresh attempt, and json and parse round-trip it so it can be kept while the
 * browser is open. authorizationURL sends the verifier's SHA-256 challenge and a custom-scheme
 * redirect carrying the state. callbackValues then validates the returned URI and query against
 * this same attempt, and code extracts the authorization code from those values.
 */
package com.zalvetro.pro

import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import org.json.JSONObject

data class ProOAuthAttempt(
    val provider:String,
    val verifier:String,
    val state:String,
    val createdAt:Long
){
    /**
     * SHA-256 of the verifier bytes, base64url-encoded without padding, so the 32-byte digest
     * becomes 43 characters.
     */
    val challenge
        get() =
            Base64.getUrlEncoder().withoutPadding().encodeToString(
                MessageDigest.getInstance("SHA-256")
                    .digest(verifier.toByteArray())
            )

    val redirect
        get() = "kaopatentepro://auth/callback?state=$state"

    fun authorizationURL(base:String) =
        URI(base).let {
            // Fails with IllegalArgumentException for non-HTTPS bases, hostless URIs, or any
            // provider other than apple or google.
            require(it.scheme == "https" && it.host != null && provider in listOf("apple","google"))
            "$base/auth/v1/authorize?" + listOf(
                "provider" to provider,
                "redirect_to" to redirect,
                "code_challenge" to challenge,
                "code_challenge_method" to "s256"
            ).joinToString("&"){(name,value)->
                "$name=${URLEncoder.encode(value,"UTF-8")}"
            }
        }

    fun callbackValues(raw:String,now:Long=System.currentTimeMillis()):Map<String,String> =
        URI(raw).let{uri->
            check(
                uri.scheme=="kaopatentepro"&&uri.host=="auth"&&
                        uri.path=="/callback"&&uri.userInfo==null&&uri.port==-1&&uri.fragment==null
            ){""}
            // The attempt lives 600,000 ms after createdAt, and a clock earlier than createdAt
            // also fails; with createdAt 1,000, now 601,001 is rejected.
            check(now>=createdAt&&now-createdAt<=600_000){"登录已超时，请重新开始。"}
            (uri.rawQuery.orEmpty().split('&').map{part->
                val fields=part.split('=',limit=2)
                URLDecoder.decode(fields[0],"UTF-8") to
                        URLDecoder.decode(fields.getOrElse(1){""},"UTF-8")
            }).also{pairs->
                check(pairs.map{it.first}.distinct().size==pairs.size){""}
                val values=pairs.toMap()
                check(values["state"]==state){""}
                // Callbacks that carry tokens directly are refused; only a code is accepted.
                check(pairs.none{it.first in listOf("access_token","refresh_token")}){""}
            }.toMap()
        }

    /**
     * Fails if the provider reported an error; otherwise returns a non-blank code of at most 4096
     * characters.
     */
    fun code(values:Map<String,String>) =
        check(values["error"]==null&&values["error_description"]==null){"已取消登录或授权未完成，请重试。"}
            .let{checkNotNull(values["code"]?.takeIf{it.isNotBlank()&&it.length<=4096}){""}}

    fun json():JSONObject =
        JSONObject().put("provider",provider).put("verifier",verifier).put("state",state).put("createdAt",createdAt)

    companion object{
        // 32 random bytes encode to a 43-character base64url string, used for both verifier and
        // state.
        private fun random():String =
            ByteArray(32).also{SecureRandom().nextBytes(it)}.let{
                Base64.getUrlEncoder().withoutPadding().encodeToString(it)
            }

        fun create(provider:String)=
            ProOAuthAttempt(provider,random(),random(),System.currentTimeMillis())

        fun parse(json:JSONObject)=
            ProOAuthAttempt(
                json.getString("provider"),
                json.getString("verifier"),
                json.getString("state"),
                json.getLong("createdAt")
            )
    }
}
