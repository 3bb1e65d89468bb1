/*
 * Renders content-feedback records as cards in a lazy list. proSupportFeedbackItems wraps each
 * record in a rounded, bordered Surface and builds a ProSupportFeedbackItem for it, whose invoke
 * lays out the record's fields and actions. Every card shares the same retrying state, feedback
 * list state, scope, context, owner, account and track, and passes them into the action objects. A
 * new action object is built and run inside each button click.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

// Content of one content-feedback record: reason, send status, question, note and retry/open actions.
internal class ProSupportFeedbackItem(
    private val record: ProContentFeedback,
    private val retrying: MutableState<String?>,
    private val scope: CoroutineScope,
    private val context: Context,
    private val owner: String?,
    private val account: ProDirectAccount,
    private val feedbackState: MutableState<List<ProContentFeedback>>,
    private val track: ProTrack
) {
    @Composable
    operator fun invoke() {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(7.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight of 1f lets the reason label take all the free width, which pushes the
                // status text to the right end of the row.
                ProChineseText(
                    record.reason.label,
                    Modifier.weight(1f),
                    color = profileText,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Black
                )
                // Status is an exact string match on "sent". Any other value, including an empty
                // one or a different case, gets the pending text, the fixed non-blue color and a
                // retry button below.
                ProChineseText(
                    if (record.status == "sent") "已发送" else "等待重试",
                    color = if (record.status == "sent") PrimaryBlue else Color(
                        0xFFFF8A24
                    ),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Black
                )
            }
            ProChineseText(
                "题目 ID：${record.subject.officialQuestionId}",
                color = profileSecondary,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold
            )
            // Long question text is cut to three lines so cards keep a similar height.
            ProChineseText(
                record.subject.italianText,
                color = profileText,
                fontSize = 13.sp,
                maxLines = 3
            )
            // Empty or whitespace-only notes are skipped, so no blank row is drawn.
            if (record.note.isNotBlank()) {
                ProChineseText(record.note, color = profileSecondary, fontSize = 13.sp)
            }
            if (record.status != "sent") {
                // The button is enabled only while retrying holds null. Every card gets the same
                // retrying state, so one retry in progress disables the retry button on all cards.
                TextButton(
                    onClick = {
                        ProSupportRetryAction(
                            record,
                            scope,
                            retrying,
                            context,
                            owner,
                            account,
                            track,
                            feedbackState
                        )()
                    },
                    enabled = retrying.value == null
                ) {
                    // The label receives the record and the shared retrying state, and runs on the
                    // button's RowScope.
                    ProSupportRetryLabel(record, retrying)(this)
                }
            }
            // The remove action is always shown, whatever the send status.
            TextButton(onClick = {
                ProSupportRemoveAction(
                    context,
                    record,
                    track,
                    feedbackState
                )()
            }) {
                ProSupportOpenLabel()
            }
        }
    }
}

// One bordered card per content feedback entry.
internal fun LazyListScope.proSupportFeedbackItems(
    feedbackItems: List<ProContentFeedback>,
    retrying: MutableState<String?>,
    scope: CoroutineScope,
    context: Context,
    owner: String?,
    account: ProDirectAccount,
    feedbackState: MutableState<List<ProContentFeedback>>,
    track: ProTrack,
) {
    // Items are listed in the order given. The item object is built again on each composition, so
    // it holds no state of its own.
    items(feedbackItems) { feedback ->
        Surface(
            shape = RoundedCornerShape(22.dp),
            color = CardBackground,
            border = BorderStroke(1.dp, CardBorder),
        ) { ProSupportFeedbackItem(feedback, retrying, scope, context, owner, account, feedbackState, track)() }
    }
}
