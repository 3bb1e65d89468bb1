package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.rounded.DirectionsCar
import androidx.compose.material.icons.rounded.Login
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun ProfileHeader(
    isSignedIn: Boolean,
    isMember: Boolean,
    onClick: () -> Unit,
) {
    // The whole card is one click target; the icons pass a null contentDescription because the
    // text carries the meaning.
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(32.dp),
        color = cardBackground,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = BorderStroke(1.dp, cardBorder),
    ) {
        Column(
            modifier = Modifier.padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(13.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Order matters: background fills the full 66dp tile, then 15dp padding on each
                // side leaves a 36dp glyph (66 − 2×15). Swapping background and padding would
                // shrink the tinted tile to the glyph.
                ProChineseIcon(
                    imageVector = Icons.Rounded.DirectionsCar,
                    contentDescription = null,
                    modifier = Modifier
                        .size(66.dp)
                        .background(softBlue, RoundedCornerShape(20.dp))
                        .padding(15.dp),
                    tint = primaryBlue
                )
                // weight(1f) takes the width left after both icons, keeping the trailing icon at
                // the right edge.
                Column(
                    modifier = Modifier
                        .padding(start = 14.dp)
                        .weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    ProChineseText(
                        text = "我的学习",
                        color = profileText,
                        fontSize = 25.sp,
                        fontWeight = FontWeight.Black
                    )
                    // maxLines = 1 keeps the status line from pushing the header taller.
                    ProChineseText(
                        text = if (isSignedIn) "已登录" else "未登录",
                        color = profileSecondary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1
                    )
                }
                // Same pattern: a 43dp circle with 8dp padding leaves a 27dp glyph.
                ProChineseIcon(
                    imageVector = Icons.Rounded.PersonAdd,
                    contentDescription = null,
                    modifier = Modifier
                        .size(43.dp)
                        .background(appBackground, CircleShape)
                        .padding(8.dp),
                    tint = if (isSignedIn) primaryBlue else Color(0xFF1687E8)
                )
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The two pills read separate flags, so membership shows even when isSignedIn is
                // false.
                ProfilePill(
                    text = if (isMember) "冲刺包已开启" else "本机学习记录",
                    color = if (isMember) softBlue else appBackground
                )
                ProfilePill(
                    text = if (isSignedIn) "Pro 账号" else "未登录 · 本机保存",
                    color = appBackground
                )
            }

            Row(
                Modifier
                    .fillMaxWidth()
                    .height(46.dp)
                    .background(
                        appBackground,
                        RoundedCornerShape(17.dp)
                    )
                    .padding(horizontal = 14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                ProChineseIcon(
                    imageVector = Icons.Rounded.Login,
                    contentDescription = null,
                    modifier = Modifier.size(19.dp),
                    tint = profileText
                )
                // weight(1f) here likewise pins the arrow to the end of the fixed 46dp row.
                ProChineseText(
                    text = if (isSignedIn) "账号已登录" else "使用 Google 或邮箱登录",
                    modifier = Modifier
                        .padding(start = 9.dp)
                        .weight(1f),
                    color = profileText,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Black
                )
                // AutoMirrored makes this arrow flip in right-to-left layouts, so it keeps
                // pointing toward the end of the row.
                ProChineseIcon(
                    imageVector = Icons.AutoMirrored.Rounded.ArrowForward,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = profileText
                )
            }
        }
    }
}
