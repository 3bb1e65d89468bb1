/*
 * Shows an editable practice note and a fixed pre-exam checklist for the current goal, both read
 * from and written to one SharedPreferences file under keys made from the goal's name. The note is
 * written only when the save button is pressed. Each checkbox change writes the whole checked set
 * at once. A saved flag shows a confirmation line until the note is edited again or the goal
 * changes.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The items of the pre-exam checklist; the checked ones are kept one a line. */
internal val preparationChecklist = listOf("身份证件与居留", "体检证明", "报名回执 / Foglio rosa", "考试时间与地点", "眼镜或隐形眼镜", "提前到场")

/**
 * The driving-practice log and the pre-exam checklist of the goal, kept in pro_preparation under
 * "<goal>.journal" and "<goal>.checklist" (which the sync and export already carry).
 */
@Composable
internal fun ProPreparationScreen(track: ProTrack, onBack: () -> Unit) {
    // The system back gesture and the top text button both end at the same onBack.
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    // Keyed on context only, so the preferences file is looked up once per context, not on every
    // recomposition.
    val prefs = remember(context) { context.getSharedPreferences("pro_preparation", Context.MODE_PRIVATE) }
    // Keyed on track, so switching goal re-reads that goal's note. A missing key yields the empty
    // default, and the elvis also covers a null return.
    val journal = remember(track) { mutableStateOf(prefs.getString("${track.name}.journal", "") ?: "") }
    // Stored as newline-joined labels: "体检证明\n提前到场" becomes a two-item set, and an empty or
    // missing value becomes an empty set because blank lines are dropped.
    val checked = remember(track) { mutableStateOf(prefs.getString("${track.name}.checklist", "").orEmpty().lines().filter { it.isNotBlank() }.toSet()) }
    // False until a write succeeds. It is reset by each edit, and by a goal change through the
    // track key.
    val saved = remember(track) { mutableStateOf(false) }
    LazyColumn(Modifier.fillMaxSize().background(appBackground), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { TextButton(onClick = onBack) { ProChineseText("←  返回") } }
        item { ProChineseText("练车日志与考前清单", color = deepBlue, fontSize = 24.sp, fontWeight = FontWeight.Black) }
        item {
            // Editing clears the saved flag, so the confirmation never covers text typed after the
            // last write.
            OutlinedTextField(
                value = journal.value,
                onValueChange = { journal.value = it; saved.value = false },
                modifier = Modifier.fillMaxWidth().heightIn(min = 140.dp),
                label = { ProChineseText("教练反馈与个人备忘") },
            )
        }
        item {
            // commit() writes synchronously and returns whether it succeeded, and that result
            // becomes the flag, so a failed write shows no confirmation.
            Button(onClick = {
                saved.value = prefs.edit().putString("${track.name}.journal", journal.value).commit()
            }, Modifier.fillMaxWidth()) { ProChineseText("保存日志") }
        }
        // The confirmation is an extra list item that exists only while the flag is true.
        if (saved.value) item { ProChineseText("日志已保存", color = successGreen, fontWeight = FontWeight.Bold) }
        item { ProChineseText("考前清单", color = profileText, fontSize = 18.sp, fontWeight = FontWeight.Black) }
        // Rows are built by index over the fixed list, so they always appear in its order whatever
        // is stored.
        items(preparationChecklist.size) { index ->
            val label = preparationChecklist[index]
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The new set is computed first, then written at once with no save button. The
                // stored text follows the list's order, not tap order, and any stored label not in
                // the list is dropped by the filter on this write.
                Checkbox(checked = label in checked.value, onCheckedChange = { on ->
                    checked.value = if (on) checked.value + label else checked.value - label
                    prefs.edit().putString("${track.name}.checklist", preparationChecklist.filter { it in checked.value }.joinToString("\n")).commit()
                })
                ProChineseText(label, color = profileText)
            }
        }
    }
}
