/*
 * Renders one guide step as a row: a round badge showing a check mark when done, or the step's
 * number otherwise, beside a column with the step's title and detail read from a JSON object. The
 * done flag switches the badge's fill and text colour.
 */
package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

@Composable
fun ProDrivingGuideStepItem(done: Boolean, index: Int, step: JSONObject) {
    Row(modifier = Modifier.padding(15.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // The index is zero-based, so index 2 shows "3". Size and background come before padding,
        // so the circle stays 31dp and the top padding only pushes the label down inside it.
        ProChineseText(if (done) "✓" else "${index + 1}", modifier = Modifier.size(31.dp).background(if (done) PrimaryBlue else AppBackground, CircleShape).padding(top = 7.dp), color = if (done) Color.White else ProfileSecondary, fontSize = 13.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
        Column(modifier = Modifier.padding(start = 11.dp), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
            // getString throws a JSONException if "title" or, below, "detail" is missing from the
            // step object.
            ProChineseText(step.getString("title"), color = ProfileText, fontSize = 15.sp, fontWeight = FontWeight.Black)
            ProChineseText(step.getString("detail"), color = ProfileSecondary, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, lineHeight = 18.sp)
        }
    }
}
