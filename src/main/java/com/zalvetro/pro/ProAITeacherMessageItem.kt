/*
 * Draws one fixed-style message row inside a lazy list. It takes only the text and ignores the
 * item scope.
 */
package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Lazy list item showing a highlighted teacher message
internal class ProAITeacherMessageItem(
    private val message: String
) : @Composable (LazyItemScope) -> Unit{
    @Composable
    override operator fun invoke(
        scope: LazyItemScope
    ) {
        // Padding comes after background in the modifier chain, so the 14 dp gap lies inside the
        // tinted rounded box and the text stays off its edges. Swapping the two would fit the tint
        // tightly around the text.
        ProChineseText(
            text = this.message,
            modifier = Modifier
                .fillMaxWidth()
                .background(color = Color(0xFFFFE9E7), shape = RoundedCornerShape(18.dp))
                .padding(14.dp),
            color = Color(0xFFB3261E),
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
