/*
 * Lays out an empty-team card and two buttons inside a lazy list item; each button only sets a
 * shared flag to true, and the flag's owner reacts to it.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

// Shown when the user has no team: offers creating a team or joining one.
internal class EmptyTeamItem(
    private val showCreate: MutableState<Boolean>,
    private val showJoin: MutableState<Boolean>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        EmptyTeamCard()
        // Remembered per state object, so recompositions reuse the same click lambda unless a
        // different flag is passed in.
        val onCreate = remember(showCreate) { { showCreate.value = true } }
        PrimaryTeamButton(title = "创建小队", onClick = onCreate)
        val onJoin = remember(showJoin) { { showJoin.value = true } }
        OutlinedButton(onClick = onJoin, modifier = Modifier.fillMaxWidth()) { ProChineseText("用邀请码加入") }
    }
}
