package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Save-action text for a Row, in ProChineseText's default colour and size.
 */
@Composable
internal fun RowScope.ProStudyTeamScreenSaveLabel() = ProChineseText("保存")
