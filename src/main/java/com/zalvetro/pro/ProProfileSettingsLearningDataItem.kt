/*
 * Renders the learning-data settings group. It shows the total answer count from resetCounts as a
 * read-only row and adds a link that opens the reset dialog by setting learningResetOpen. Below
 * the link is a note that shows resetMessage when one is set, or otherwise a default text built
 * from the track's label.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.RestartAlt
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun LazyItemScope.ProProfileSettingsLearningDataItem(
    resetCounts: ProLearningResetCounts,
    track: ProTrack,
    isResetting: MutableState<Boolean>,
    learningResetOpen: MutableState<Boolean>,
    resetMessage: MutableState<String?>
) {
    ProProfileSettingsGroup("学习数据", Color(0xFFFFEFEF)) {
        ProProfileSettingsValue(
            title = "累计答题",
            value = "${resetCounts.answers} 次",
            icon = Icons.Rounded.History
        )
        // The reset dialog cannot be opened while a reset is still running
        val onResetClick = remember {
            {
                // The remembered lambda reads isResetting.value only when clicked, not during
                // composition, so a reset that starts later still blocks the dialog.
                if (!isResetting.value) {
                    learningResetOpen.value = true
                }
            }
        }
        ProProfileSettingsLink(
            title = "重置学习数据",
            value = "重新开始",
            icon = Icons.Rounded.RestartAlt,
            tint = Color(0xFFD43D3D),
            onResetClick
        )
        // A non-null resetMessage replaces the default explanation. Setting it back to null brings
        // back the track-specific text.
        ProChineseText(
            resetMessage.value
                ?: "${track.label} 的答题、错题、收藏、考试和学习进度从零开始。其他驾照的记录、账号、会员、题库和学习设置保留。",
            Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
            profileSecondary,
            12.sp
        )
    }
}
