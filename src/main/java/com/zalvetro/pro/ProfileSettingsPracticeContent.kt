/*
 * Renders the practice settings rows in a fixed order: the Chinese script in use, the mock exam
 * record count, two toggles, and the assessment restart link. The two toggles and the restart link
 * only write to MutableState<Boolean> objects owned by the caller. Changes reach every reader of
 * those states through recomposition, and this class stores nothing itself. The restart link does
 * not reset anything here. It only sets assessmentConfirmationState to true, so any confirmation
 * step is left to whoever observes that flag.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DirectionsCar
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Public
import androidx.compose.material.icons.rounded.RestartAlt
import androidx.compose.material.icons.rounded.SkipNext
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.LocalConfiguration

internal class ProfileSettingsPracticeContent(
    private val progress: ProPracticeProgress,
    private val track: ProTrack,
    private val open: (String) -> Unit,
    private val autoNextCorrectState: MutableState<Boolean>,
    private val mascotEnabledState: MutableState<Boolean>,
    private val assessmentConfirmationState: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit{
    @Composable
    override fun invoke(scope: ColumnScope) {
        // Reading LocalConfiguration makes this row recompose when the configuration changes.
        // Index 0 is the top-priority locale in the list.
        val locale = LocalConfiguration.current.locales[0]
        // This row is display-only, with no click handler, so the script can only follow the
        // system locale.
        ProProfileSettingsValue(
            title = "中文显示",
            value = if (ProChineseScript.isTraditional(locale.toLanguageTag())) "跟随系统 · 繁体中文" else "跟随系统 · 简体中文",
            icon = Icons.Rounded.Public
        )
        ProProfileSettingsLink(
            title = "模拟考试记录",
            value = "${progress.mockHistory(track).size} 次",
            icon = Icons.Rounded.History,
            onClick = { open("exam_history") }
        )
        ProProfileSettingsToggle(
            title = "答对后自动下一题",
            subtitle = "答对后停留片刻，再自动继续",
            icon = Icons.Rounded.SkipNext,
            checked = autoNextCorrectState.value,
            changed = { checked -> autoNextCorrectState.value = checked }
        )
        ProProfileSettingsToggle(
            title = "Pro 陪练伙伴",
            subtitle = "在首页和练习页显示当前驾照的学习伙伴",
            icon = Icons.Rounded.DirectionsCar,
            checked = mascotEnabledState.value,
            changed = { checked -> mascotEnabledState.value = checked }
        )
        ProProfileSettingsLink(
            title = "重新做新手测评",
            value = "",
            icon = Icons.Rounded.RestartAlt,
            onClick = { assessmentConfirmationState.value = true }
        )
    }
}
