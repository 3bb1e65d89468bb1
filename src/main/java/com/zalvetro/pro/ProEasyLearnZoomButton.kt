/*
 * Shows a text button as a lazy-list item that only sets the imageZoom state to true when tapped.
 * It never sets that state back to false.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class ProEasyLearnZoomButton(
    private val imageZoom: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit{

    @Composable
    override operator fun invoke(scope: LazyItemScope) {
        TextButton(onClick = { imageZoom.value = true }) { ProChineseText("点击图片放大", color = primaryBlue, fontSize = 14.sp, fontWeight = FontWeight.Black) }
    }
}
