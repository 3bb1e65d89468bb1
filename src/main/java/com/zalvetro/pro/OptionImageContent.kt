/*
 * Fills the space its parent gives it and draws an option's imageAsset, inset by 7 dp on every
 * side.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun OptionImageContent(item: ProVocabularyFlashItem) {
    FlashAssetImage(
        asset = item.imageAsset,
        modifier = Modifier
            .fillMaxSize()
            .padding(7.dp),
    )
}
