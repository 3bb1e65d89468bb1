/*
 * Builds the dropdown menu on a member card. The block item is always present, while the transfer
 * and remove items appear only when isOwner is true. Each item first sets menuOpen to false,
 * closing the menu through the shared state, and then runs its callback.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class MemberCardMenuContent(
    private val onBlock: () -> Unit,
    private val isOwner: Boolean,
    private val onTransfer: () -> Unit,
    private val onRemove: () -> Unit,
    private val menuOpen: MutableState<Boolean>
) {

    @Composable
    operator fun ColumnScope.invoke() {
        DropdownMenuItem(
            text = MemberCardMenuBlockText,
            onClick = {
                menuOpen.value = false
                onBlock()
            },
            leadingIcon = MemberCardMenuBlockIcon
        )
        // isOwner is fixed when this object is built, so a change shows only after a new instance
        // is composed.
        if (isOwner) {
            DropdownMenuItem(
                text = MemberCardMenuTransferText,
                onClick = {
                    menuOpen.value = false
                    onTransfer()
                }
            )
            DropdownMenuItem(
                text = MemberCardMenuRemoveText,
                onClick = {
                    menuOpen.value = false
                    onRemove()
                }
            )
        }
    }
}
