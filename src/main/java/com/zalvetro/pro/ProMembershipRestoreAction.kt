package com.zalvetro.pro

// Restores Play purchases, or refreshes the direct account when Play billing is absent.
internal suspend fun restoreOrRefresh(
    play: ProPlayBilling?,
    account: ProDirectAccount,
) {
    // Whenever play is present, the account is never refreshed here.
    if (play != null) play.restore()
    else {
        account.run { account.refresh() }
    }
}
