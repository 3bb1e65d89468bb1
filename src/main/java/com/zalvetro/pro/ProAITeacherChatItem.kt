/*
 * Draws the list entry at a given index as a chat bubble and ignores the item scope.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ProAITeacherChatItem(
    private val items: List<*>
) : @Composable (LazyItemScope, Int) -> Unit{
    @Composable
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Fails with a cast exception when the entry is not a ChatMessage.
        ChatBubble(this.items[index] as ChatMessage)
    }
}
