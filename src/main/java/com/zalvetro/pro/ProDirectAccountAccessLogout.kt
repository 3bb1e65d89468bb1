/*
 * Logs out only if the supplied token is the session's current access token.
 */
package com.zalvetro.pro

internal fun ProDirectAccount.logoutIfAccessTokenMatches(suppliedToken: String?) {
    if (suppliedToken == session?.accessToken) logout()
}
