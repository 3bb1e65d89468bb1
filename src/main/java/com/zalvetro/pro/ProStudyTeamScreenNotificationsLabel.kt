package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Notification-settings action text for a Row, in ProChineseText's default styling.
 */
@Composable
internal fun RowScope.ProStudyTeamScreenNotificationsLabel() = ProChineseText("通知设置")
