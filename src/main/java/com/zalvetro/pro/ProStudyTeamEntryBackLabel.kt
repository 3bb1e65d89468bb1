/*
 * Back-action text for a Row, passed to ProChineseText with default styling.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
private fun RowScope.ProStudyTeamEntryBackLabel() = ProChineseText("返回")
