/*
 * Shows a tappable prompt that opens an AI teacher for one question, choosing between a
 * full-screen teacher dialog and a membership notice according to the current account. A single
 * remembered flag drives everything: tapping the surface sets it, closing either dialog clears it,
 * and every change is passed to the caller's visibility callback. The full-screen dialog also
 * switches its own window to edge-to-edge drawing.
 */
package com.zalvetro.pro

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Psychology
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat

@Composable
fun ProQuestionTeacherAction(
    subject: ProQuestionTeacherContext,
    correctReview: Boolean = false,
    onVisibilityChange: (Boolean) -> Unit = {},
) {
    // Keyed on subject, so a new subject recreates the flag and any open dialog closes.
    var showing by remember(subject) { mutableStateOf(false) }
    // Wrapping the callback lets the effect below call the latest lambda without restarting when
    // the caller passes a new one.
    val currentOnVisibilityChange = rememberUpdatedState(onVisibilityChange)
    val account = LocalProAccount.current

    // Keyed on showing, so each change disposes the old effect before running the new one: opening
    // reports false and then true. Leaving composition reports false, so the caller is never left
    // believing the dialog is open.
    DisposableEffect(showing) {
        currentOnVisibilityChange.value(showing)
        onDispose { currentOnVisibilityChange.value(false) }
    }

    Surface(
        onClick = { showing = true },
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp),
        shape = RoundedCornerShape(18.dp),
        color = softBlue,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            ProChineseIcon(
                imageVector = Icons.Rounded.Psychology,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = textBlue,
            )
            // Only the first word of the prompt changes with correctReview.
            ProChineseText(
                text = if (correctReview) "还没弄懂？AI 老师换个说法" else "还是没懂？AI 老师换个说法",
                color = textBlue,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }

    if (showing) {
        // The account is read on every recomposition, so a membership change while open swaps the
        // teacher dialog for the notice or back.
        if (account.active) {
            Dialog(
                onDismissRequest = { showing = false },
                properties = DialogProperties(
                    usePlatformDefaultWidth = false,
                    decorFitsSystemWindows = false,
                ),
            ) {
                // The dialog's content view sits under a parent that may provide the dialog's
                // window. If that cast fails, the window is null and the side effect does nothing.
                val dialogView = LocalView.current
                val dialogParent = dialogView.parent
                val dialogWindowProvider = dialogParent as? DialogWindowProvider
                val dialogWindow = dialogWindowProvider?.window
                // This runs after every successful recomposition, so the edge-to-edge setting is
                // applied again on each one.
                SideEffect {
                    dialogWindow?.let {
                        WindowCompat.setDecorFitsSystemWindows(it, false)
                    }
                }
                ProQuestionTeacherScreen(
                    onClose = { showing = false },
                    subject = subject,
                )
            }
        } else {
            // Both ways out of the notice clear the flag, as closing the teacher screen does.
            ProQuestionTeacherPaywall { showing = false }
        }
    }
}

/** The AI teacher's notice for a user without membership; it closes on confirm or dismiss. */
@Composable
internal fun ProQuestionTeacherPaywall(onClose: () -> Unit) {
    AlertDialog(
        onDismissRequest = onClose,
        confirmButton = {
            TextButton(onClick = onClose) { Text("知道了") }
        },
        title = { Text(PRO_COMING_SOON_TITLE) },
        text = { Text(PRO_QUESTION_TEACHER_PAYWALL) },
    )
}
