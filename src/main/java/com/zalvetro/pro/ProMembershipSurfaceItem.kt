/*
 * Supplies the privacy and data card as a lazy-list item. It wraps ProMembershipSurfaceContent in
 * a rounded surface whose gap of 10 is tighter than the account card's 12.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ProMembershipSurfaceItem(
    private val account: ProDirectAccount,
    private val context: Context,
    private val dataStatusDelegate: MutableState<Boolean>,
    private val legacyAvailableDelegate: MutableState<Boolean>,
    private val importLegacyDelegate: MutableState<Boolean>,
    private val importMessageDelegate: MutableState<String>,
    private val deletingDelegate: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override fun invoke(item: LazyItemScope) {
        ProMembershipSurface(radius = 22, padding = 16, gap = 10) {
            // A new content object is built on each composition and invoked with the surface's
            // receiver, which must be a ColumnScope. All states are forwarded unchanged.
            ProMembershipSurfaceContent(account, context, dataStatusDelegate, legacyAvailableDelegate, importLegacyDelegate, importMessageDelegate, deletingDelegate).invoke(this)
        }
    }
}
