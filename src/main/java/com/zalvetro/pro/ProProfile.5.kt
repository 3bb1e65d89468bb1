package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 顶部：'我的'（左）+ 圆形头像按钮（右），点击时调用 [onClick]。*/
@Composable
internal fun ProfileTitle(
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // weight(1f) gives the title all leftover width, which pins the avatar to the right edge;
        // without it Arrangement.Start would place the avatar right after the text.
        ProChineseText(
            text = "我的",
            color = ProfileText,
            fontSize = 31.sp,
            fontWeight = FontWeight.Black,
            modifier = Modifier.weight(1f)
        )
        // With onClick on the Surface, the whole circle is the touch target, not just the icon.
        Surface(
            onClick = onClick,
            shape = CircleShape,
            color = cardBackground,
            border = BorderStroke(1.dp, cardBorder)
        ) {
            // A square size keeps CircleShape a true circle; the centered 30dp icon leaves 15dp on
            // each side.
            Box(
                modifier = Modifier.size(60.dp),
                contentAlignment = Alignment.Center
            ) {
                // 头像占位。
                Icon(Icons.Filled.Person, contentDescription = null, tint = getProfilePersonGlyph(), modifier = Modifier.size(30.dp))
            }
        }
    }
}
