/*
 * Renders one saved-word entry of a lazy list as a rounded, bordered card spanning the row width,
 * inset 20dp on each side. The class holds the whole list plus the shared state holders and
 * callbacks, and its invoke extension picks the item at the given index. It then forwards that
 * item and every other constructor value unchanged to ProSavedWordsCardContent, which fills the
 * card.
 */
package com.zalvetro.pro

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ProSavedWordsItemContent(
    private val items: List<ProSavedWord>,
    private val context: Context,
    private val track: ProTrack,
    private val saved: MutableState<Set<String>>,
    private val recentlyRemoved: MutableState<String?>,
    private val visible: List<ProQuestion>,
    private val open: (String) -> Unit,
    private val engine: MutableState<TextToSpeech?>,
    private val ready: MutableState<Boolean>,
    private val archivedSource: MutableState<ProSavedWordSource?>,
) {
    /**
     * As an extension on LazyItemScope, this can only be called from inside a lazy list item
     * block.
     */
    @Composable
    fun LazyItemScope.invoke(index: Int) {
        // The index must lie within items' bounds, or the list lookup throws.
        val item = items[index]
        Card(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
            shape = RoundedCornerShape(20.dp),
            colors = CardDefaults.cardColors(containerColor = cardBackground),
            border = BorderStroke(1.dp, cardBorder),
        ) {
            ProSavedWordsCardContent(
                item,
                context,
                track,
                saved,
                recentlyRemoved,
                visible,
                open,
                engine,
                ready,
                archivedSource,
            )
        }
    }
}
