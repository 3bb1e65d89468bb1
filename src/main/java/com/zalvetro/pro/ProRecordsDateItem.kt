/*
 * Renders the exam-date control as a lazy-list item: a full-width row whose right half holds a
 * circular, tappable chip showing the selected date. Tapping the chip passes the selected date,
 * today and the context to openProRecordsDatePicker, together with onSetExamDate, which receives
 * the chosen date as a String.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate

internal class ProRecordsDateItem(
    private val selectedExamDate: LocalDate,
    private val today: LocalDate,
    private val context: Context,
    private val onSetExamDate: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // This empty weighted spacer takes the left half of the row, so the chip sits in the
            // right half, pushed to its end by CenterEnd.
            Spacer(Modifier.weight(1f))
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.CenterEnd
            ) {
                // Because onClick is set, the whole pill is clickable; its border is primaryBlue
                // at 14% alpha over the softBlue fill.
                Surface(
                    onClick = {
                        openProRecordsDatePicker(
                            selectedExamDate = selectedExamDate,
                            today = today,
                            context = context,
                            onSetExamDate = onSetExamDate
                        )
                    },
                    shape = CircleShape,
                    color = softBlue,
                    border = BorderStroke(1.dp, primaryBlue.copy(alpha = 0.14f))
                ) {
                    ProRecordsDateContent(selectedExamDate)
                }
            }
        }
    }
}
