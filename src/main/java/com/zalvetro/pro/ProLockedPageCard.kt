/*
 * Draws the card a locked page shows instead of its content: a lock badge, a title, a message and
 * one full-width button that hands its click straight to onPrimary. formatPercent only appends a
 * percent sign to a whole number.
 */
package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The card a members-only page shows in place of its content: what is locked, and one button to unlock it. */
@Composable
internal fun ProLockedPageCard(title: String, message: String, primaryText: String, onPrimary: () -> Unit) {
    ProCard {
        Column(Modifier.fillMaxWidth().padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The box centres the 24 dp icon in a 44 dp circle, leaving 10 dp on each side; the
            // icon has no description because the title carries the meaning.
            Box(Modifier.size(44.dp).background(softBlue, CircleShape), contentAlignment = Alignment.Center) {
                ProChineseIcon(Icons.Rounded.Lock, null, Modifier.size(24.dp), primaryBlue)
            }
            ProChineseText(title, color = profileText, fontSize = 20.sp, fontWeight = FontWeight.Black)
            ProChineseText(message, color = profileSecondary, fontSize = 14.sp, lineHeight = 20.sp)
            // The caller decides what unlocking means; the card only forwards the click.
            Button(onPrimary, Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = ButtonDefaults.buttonColors(containerColor = primaryBlue)) {
                // The label uses the card colour so it reads against the primaryBlue button.
                ProChineseText(primaryText, color = cardBackground, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/** A whole percent as the readiness cards print it, e.g. 85 -> "85%". */
internal fun formatPercent(value: Int): String = "$value%"
