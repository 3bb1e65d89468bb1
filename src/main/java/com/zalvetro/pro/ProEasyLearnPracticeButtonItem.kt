/*
 * Renders, as one lazy-list item, a full-width 58dp button that calls onPractice when tapped.
 * hasPractice both enables the button and picks its label, so when it is false the button is
 * disabled and shows the alternate label instead.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ProEasyLearnPracticeButtonItem(
    private val onPractice: () -> Unit,
    private val hasPractice: Boolean
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Button(
            onClick = onPractice,
            modifier = Modifier.fillMaxWidth().height(58.dp),
            enabled = hasPractice,
            shape = RoundedCornerShape(18.dp),
            colors = ButtonDefaults.buttonColors(containerColor = primaryBlue)
        ) {
        ProChineseIcon(Icons.Rounded.PlayArrow, null)
        // The label begins with a space because nothing else separates the text from the icon
        // placed just before it in the button content.
        ProChineseText(if (hasPractice) " 马上打靶练题" else " 暂无本课题", fontWeight = FontWeight.Black, fontSize = 16.sp)
        }
    }
}
