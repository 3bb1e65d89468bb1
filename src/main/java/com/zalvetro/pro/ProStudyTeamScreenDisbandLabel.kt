/*
 * Disband-team action text for a Row, drawn in errorRed, as is the leave label.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ProStudyTeamScreenDisbandLabel() = ProChineseText("解散小队", color = errorRed)
