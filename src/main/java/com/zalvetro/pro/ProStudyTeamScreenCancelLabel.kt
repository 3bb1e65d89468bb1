/*
 * Cancel-action text for a Row, using ProChineseText's default colour and size.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.ProStudyTeamScreenCancelLabel() = ProChineseText("取消")
