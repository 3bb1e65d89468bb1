/*
 * Draws one bordered card for a DirectionPrompt, stacking its Italian sentence, its Chinese text
 * and a fixed Chinese question in a centered column. As a LazyItemScope extension, it is emitted
 * as an item of a lazy list.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Card showing the current prompt in Italian and Chinese.
@Composable
internal fun LazyItemScope.DirectionPromptCard(prompt: DirectionPrompt) {
    Surface(
        shape = ProDirectionCardShape,
        color = cardBackground,
        border = BorderStroke(1.dp, cardBorder)
    ) {
        // The 12dp spacing and centered alignment apply to all three texts. Only the first two set
        // TextAlign.Center, which affects how their lines are placed when they wrap.
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            ProChineseText(
                text = prompt.italian,
                color = proDirectionPrimaryText,
                fontSize = 24.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center
            )
            ProChineseText(
                text = prompt.chinese,
                color = proDirectionSecondaryText,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // Fixed question asking which direction the sentence is mainly about, shown in
            // textBlue below the two prompt texts.
            ProChineseText("这句主要是哪个方向？", color = textBlue, fontSize = 13.sp, fontWeight = FontWeight.Black)
        }
    }
}
