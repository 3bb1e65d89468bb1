/*
 * Draws the practice button's label inside its Row as a play icon followed by one of two Chinese
 * captions, chosen by hasPractice. Both captions begin with a space to set them off from the icon.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class ProEasyLearnPracticeButtonLabel(
    private val hasPractice: Boolean
) : @Composable (RowScope) -> Unit{

    @Composable
    override operator fun invoke(scope: RowScope) {
        ProChineseIcon(Icons.Rounded.PlayArrow, null)
        ProChineseText(if (hasPractice) " 马上打靶练题" else " 暂无本课题", fontWeight = FontWeight.Black, fontSize = 16.sp)
    }
}
