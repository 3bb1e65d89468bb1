/*
 * A lazy-list item that shows the membership hero for the held track. It passes the account's
 * active value so the hero reflects the current membership.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MembershipHeroItem(private val track: ProTrack, private val account: ProDirectAccount) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        ProMembershipHero(track, account.active)
    }
}
