/*
 * Builds the Support settings rows. Two links act directly through ProSupportActions with the
 * given Context: opening the store listing and copying a contact. Two others hand route keys to
 * the open callback.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ContentCopy
import androidx.compose.material.icons.rounded.Lightbulb
import androidx.compose.material.icons.rounded.Star
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

@Composable
internal fun ColumnScope.SupportGroupContent(
    context: Context,
    open: (String) -> Unit,
    track: ProTrack
) {
    // Context-based handlers are remembered with context as the key and route handlers with open.
    // Each lambda is rebuilt only when its own dependency changes.
    ProProfileSettingsLink(
        "支持 Pro",
        "在 Play 商店给个评分",
        Icons.Rounded.Star,
        Color(0xFFF59E0B),
        onClick = remember(context) { { ProSupportActions.openStoreListing(context) } }
    )
    ProProfileSettingsLink(
        "联系我",
        "微信 demo_contact",
        Icons.Rounded.ContentCopy,
        onClick = remember(context) { { ProSupportActions.copyContact(context) } }
    )
    ProProfileSettingsLink(
        "优化建议",
        "写给我们",
        Icons.Rounded.Lightbulb,
        Color(0xFFE0A600),
        onClick = remember(open) { { open("support_feedback") } }
    )
    // track goes to the feedback-record row, which takes only track and its onClick rather than a
    // title and icon.
    ProSettingsFeedbackRecordLink(
        track = track,
        onClick = remember(open) { { open("question_feedback") } }
    )
}
