/*
 * Renders an answer button's label as 15sp black-weight text through ProChineseText; as a RowScope
 * extension it is called only inside a row.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Label shown inside an answer button.
@Composable
internal fun RowScope.ButtonLabelContent(label: String) {
    ProChineseText(text = label, fontSize = 15.sp, fontWeight = FontWeight.Black)
}
