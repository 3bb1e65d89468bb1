/*
 * Logs out only if the request's refresh token is the session's current one.
 */
package com.zalvetro.pro

import org.json.JSONObject

internal fun ProDirectAccount.logoutIfRefreshTokenMatches(body: JSONObject?) {
    if (body?.optString("refresh_token") == session?.refreshToken) logout()
}
