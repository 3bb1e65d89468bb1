package com.zalvetro.pro

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.padding

/** The icons the direction screens draw. */
internal object AppIcons {
    val Back = Icons.AutoMirrored.Rounded.ArrowBack
    val Next = Icons.AutoMirrored.Rounded.ArrowForward
}

/** The label of a direction button: the Italian word with its arrow. */
@Composable
internal fun ProDirectionChoiceLabel(label: String) {
    ProChineseText(label, fontSize = 18.sp, fontWeight = FontWeight.Black)
}

/** The label of the button that moves to the next prompt. */
@Composable
internal fun NextButtonLabel() {
    ProChineseText("下一题", fontWeight = FontWeight.Black)
    Icon(AppIcons.Next, null, Modifier.padding(start = 6.dp))
}
