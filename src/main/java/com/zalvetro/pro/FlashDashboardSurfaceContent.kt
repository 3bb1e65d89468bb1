package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Body of the dashboard card: today's due and new counts, the start/continue button (always the
 * smart mode) and the button that opens or closes the mode picker.
 */
@Composable
internal fun FlashDashboardSurfaceContent(
    onStart: (ProVocabularyFlashMode) -> Unit,
    onToggleModes: () -> Unit,
    repository: ProVocabularyFlashRepository,
    hasFullAccess: Boolean,
    hasActiveSession: Boolean,
    modePicker: Boolean
) {
    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        ProChineseText("意语闪记", color = primaryBlue, fontWeight = FontWeight.Black, fontSize = 24.sp)
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            FlashMetric(repository.dueCount(hasFullAccess), "今日到期", primaryBlue, Modifier.weight(1f))
            FlashMetric(repository.newCount(hasFullAccess), "新词", successGreen, Modifier.weight(1f))
        }
        Button(
            onClick = { onStart(ProVocabularyFlashMode.SMART) },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = primaryBlue)
        ) { with(FlashDashboardStartButtonContent(hasActiveSession)) { Content() } }
        TextButton(onClick = onToggleModes, modifier = Modifier.fillMaxWidth()) {
            with(FlashDashboardModeButtonContent(modePicker)) { Content() }
        }
    }
}
