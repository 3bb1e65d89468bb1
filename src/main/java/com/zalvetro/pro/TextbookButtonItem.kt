/*
 * Lazy-list item that renders a rounded, bordered surface with a book icon and a label. Tapping
 * anywhere on it calls the supplied onOpenTextbook callback.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.MenuBook
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class TextbookButtonItem(private val onOpenTextbook: () -> Unit) : @Composable (LazyItemScope, Int) -> Unit{
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Passing onClick to Surface makes the whole rounded card the touch target.
        Surface(
            onClick = onOpenTextbook,
            shape = RoundedCornerShape(22.dp),
            color = softBlue,
            border = BorderStroke(1.dp, cardBorder)
        ) {
            // The padding sits inside the Surface, so it enlarges the tappable area instead of
            // adding space outside it.
            Row(Modifier.padding(horizontal = 16.dp, vertical = 13.dp), verticalAlignment = Alignment.CenterVertically) {
                // A null content description keeps the icon out of accessibility output, since the
                // label beside it already names the action.
                Icon(Icons.AutoMirrored.Filled.MenuBook, null, tint = primaryBlue, modifier = Modifier.size(22.dp))
                Spacer(Modifier.width(10.dp))
                ProChineseText("按教材顺序查看全部知识点", fontWeight = FontWeight.Bold)
            }
        }
    }
}
