/*
 * Shows up to the first three lessons as small bold Chinese title chips inside a flow row, each on
 * a soft blue rounded background with blue text.
 */
package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class EasyCollectionFlowRowContent(
    private val lessons: List<ProLesson>
) {
    @Composable
    operator fun FlowRowScope.invoke() {
        // take(3) caps the chips at three, so with fewer lessons all of them appear and an empty
        // list draws nothing; a list of five shows only indices 0 to 2.
        lessons.take(3).forEach { lesson ->
            ProChineseText(lesson.titleZh, Modifier.background(softBlue, RoundedCornerShape(8.dp)).padding(horizontal = 7.dp, vertical = 4.dp), color = primaryBlue, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }
    }
}
