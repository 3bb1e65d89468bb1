/*
 * Fills the AI teacher list item with one of two bodies, chosen by the shared selected-image URI,
 * and sends every tap on a suggested prompt through send. The class keeps no state of its own. Its
 * constructor carries the account, the message list, the history key, owner and epoch, and the
 * coroutine scope. It also carries MutableStates shared with other items: loading, draft, error,
 * attachment, preview and the request Job. A tapped question or image suggestion is passed as
 * inputText together with all of these, so both branches use the same send path.
 */
package com.zalvetro.pro

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

// AI 教师正文区域 Item：没有图片时显示常见问题，有图片时显示图片预览面板。
internal class ProAiTeacherBodyItem(
    private val subject: ProQuestionTeacherContext?,
    private val track: ProTrack,
    private val account: ProDirectAccount,
    private val messages: SnapshotStateList<ChatMessage>,
    private val context: Context,
    private val historyKey: String,
    private val scope: CoroutineScope,
    private val owner: String,
    private val epoch: Int,
    private val selectedUriState: MutableState<Uri?>,
    private val loadingState: MutableState<Boolean>,
    private val draftState: MutableState<String>,
    private val preparingImageState: MutableState<Boolean>,
    private val attachmentState: MutableState<ProTeacherImage?>,
    private val errorTextState: MutableState<String>,
    private val requestJobState: MutableState<Job?>,
    private val previewState: MutableState<ImageBitmap?>
) {

    /**
     * The two callbacks differ only in where the text comes from and in which composable fires
     * them. The arguments are otherwise identical, so a change to how send is called has to be
     * made in both places.
     */
    @Composable
    fun LazyItemScope.Content() {
        // Reading selectedUriState here makes composition track it. When onClear sets it to null,
        // the item recomposes into the common-questions branch. onClear is wrapped in remember so
        // the lambda instance stays the same across recompositions. It still works because it
        // writes through the MutableState rather than holding a captured value.
        if (selectedUriState.value == null) {
            // 没有选择图片时，显示常见问题；题目没有自带建议时用全局建议。
            CommonQuestions(
                enabled = !loadingState.value,
                questions = subject?.suggestions ?: ProGlobalTeacherContext.suggestions(track),
                onQuestionClick = { question ->
                    send(
                        account = account,
                        messages = messages,
                        context = context,
                        historyKey = historyKey,
                        scope = scope,
                        draft = draftState,
                        loading = loadingState,
                        preparingImage = preparingImageState,
                        preparingAttachment = attachmentState,
                        error = errorTextState,
                        subject = subject,
                        track = track,
                        historyOwner = owner,
                        historyEpoch = epoch,
                        requestJobState = requestJobState,
                        inputText = question
                    )
                }
            )
        } else {
            // 选择图片后，页面主体切换成图片预览区。
            ImagePanel(
                preview = previewState.value,
                preparing = preparingImageState.value,
                onClear = remember { { selectedUriState.value = null } },
                onSuggestionSelected = { suggestion ->
                    send(
                        account = account,
                        messages = messages,
                        context = context,
                        historyKey = historyKey,
                        scope = scope,
                        draft = draftState,
                        loading = loadingState,
                        preparingImage = preparingImageState,
                        preparingAttachment = attachmentState,
                        error = errorTextState,
                        subject = subject,
                        track = track,
                        historyOwner = owner,
                        historyEpoch = epoch,
                        requestJobState = requestJobState,
                        inputText = suggestion
                    )
                }
            )
        }
    }
}
