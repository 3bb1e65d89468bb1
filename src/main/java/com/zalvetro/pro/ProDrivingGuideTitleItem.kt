/*
 * Draws the guide's header row: a circular back button, a centered title chosen from the current
 * page key, and a trailing spacer. The title reads page.value, so writing another key to that
 * state recomposes the row with the matching heading.
 */
package com.zalvetro.pro

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject

internal class ProDrivingGuideTitleItem(
    private val back: () -> Unit,
    private val guide: JSONObject,
    private val page: MutableState<String>
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // Tapping the circle calls back directly; the icon's 12 dp padding on each side around
            // the default 24 dp icon gives a touch target of about 48 dp.
            Surface(onClick = back, shape = CircleShape, color = cardBackground, border = BorderStroke(1.dp, cardBorder)) { Icon(Icons.Rounded.ArrowBack, null, modifier = Modifier.padding(12.dp), tint = profileText) }
            // Known page keys map to fixed titles, while "steps" and "documents" take theirs from
            // the guide and throw if those keys are missing. Any other key shows the default
            // title, and weight(1f) gives the title all the width left between the button and the
            // spacer.
            ProChineseText(when (page.value) { "school" -> "驾校全包怎么选"; "phrases" -> "意大利语问价"; "quiz" -> "帮我选路线"; "cost" -> "费用与报价对比"; "official" -> "官方办事入口"; "steps" -> guide.getString("stepsTitle"); "documents" -> guide.getString("documentTitle"); else -> "驾照报名攻略" }, modifier = Modifier.weight(1f), color = profileText, fontSize = 20.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
            // A 50 dp spacer roughly matches the back button's width, so the centered title sits
            // near the middle of the whole row.
            Spacer(Modifier.size(50.dp))
        }
    }
}
