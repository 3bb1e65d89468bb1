/*
 * Leave-team action text for a Row, drawn in errorRed rather than the default colour.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ProStudyTeamScreenLeaveLabel() = ProChineseText("离开小队", color = errorRed)
