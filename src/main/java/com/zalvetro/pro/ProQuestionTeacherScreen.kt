/*
 * Runs the AI teacher chat for one question or, when no question is given, for the goal in
 * general. Each chat is stored in one SharedPreferences file as a JSON array under its history
 * key. The screen loads that array into a snapshot list, writes it back after each message, and
 * reloads it when another writer changes the same key. A picked image is prepared and decoded into
 * a preview, then goes out with the next question through send. Send launches the remote request,
 * appends the reply or the offline note, and clears the attachment; clearing the attachment in
 * turn clears the picked image. The small composables at the end draw the header, suggested
 * questions, image panel and bubbles.
 */
package com.zalvetro.pro

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Image
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Public texts: the title for member features and the notice that the AI teacher needs membership.
 */
const val PRO_COMING_SOON_TITLE = "会员功能"
const val PRO_QUESTION_TEACHER_PAYWALL = "AI 老师是会员功能。开通会员后可以针对每道题提问，也可以拍照提问。"

/**
 * Name of the preferences file that holds every teacher chat, one JSON string per history key;
 * readTeacherHistory, writeTeacherHistory and the screen's change listener all use it.
 */
private const val TEACHER_PREFS = "pro_question_teacher"

/**
 * The AI teacher for one question (or, without a question, for the goal in general): suggested
 * questions or a photo, the chat kept per account and question, and the teacher's answers. Only a
 * member reaches it (ProQuestionTeacherAction checks); the remote call checks again.
 */
@Composable
fun ProQuestionTeacherScreen(onClose: () -> Unit, subject: ProQuestionTeacherContext?, track: ProTrack = subject?.track ?: ProTrack.PATENTE_C) {
    val context = LocalContext.current
    val account = LocalProAccount.current
    val scope = rememberCoroutineScope()
    // The history owner at composition time, with "guest" when there is no user id; send compares
    // it with the account's id when a reply comes back.
    val owner = account.userID ?: "guest"
    // A question supplies its own history key; without one the goal-wide key of the track is used,
    // so each question and each goal keep a separate chat per account.
    val historyKey = subject?.historyKey(account.userID) ?: ProGlobalTeacherContext.historyKey(account.userID, track)
    // Bumped whenever the history is reloaded from storage, and passed to the body item and to
    // send.
    val epoch = remember { mutableIntStateOf(0) }
    // Keyed on historyKey, so switching question or account starts from that key's stored chat
    // instead of carrying the old list over.
    val messages = remember(historyKey) { mutableStateListOf<ChatMessage>().apply { addAll(readTeacherHistory(context, historyKey)) } }
    val selectedUri = remember { mutableStateOf<Uri?>(null) }
    val loading = remember { mutableStateOf(false) }
    val draft = remember { mutableStateOf("") }
    val preparingImage = remember { mutableStateOf(false) }
    val attachment = remember { mutableStateOf<ProTeacherImage?>(null) }
    val errorText = remember { mutableStateOf("") }
    // The running request, if any, shared with the thinking item and with the disposable below.
    val requestJob = remember { mutableStateOf<Job?>(null) }
    val preview = remember { mutableStateOf<ImageBitmap?>(null) }
    // Compose releases the disposable built around the request job when the screen leaves
    // composition.
    DisposableEffect(Unit) { ProAITeacherJobDisposable(requestJob) }
    // History written elsewhere (sync, another screen) is read again.
    DisposableEffect(historyKey) {
        val prefs = context.getSharedPreferences(TEACHER_PREFS, Context.MODE_PRIVATE)
        val listener = android.content.SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == historyKey && !loading.value) {
                val stored = readTeacherHistory(context, historyKey)
                // Equal contents are skipped, so the screen's own writes, which already match the
                // list, cause no reload; a real change replaces the whole list and bumps epoch.
                if (stored != messages.toList()) { messages.clear(); messages.addAll(stored); epoch.intValue++ }
            }
        }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        // Compose disposes the returned object when historyKey changes or the screen leaves.
        ProAITeacherPreferenceDisposable(prefs, listener)
    }
    // GetContent returns null when the picker is closed without a choice; either way the effect
    // below reacts to the new value.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri -> selectedUri.value = uri }
    LaunchedEffect(selectedUri.value) {
        val uri = selectedUri.value
        // The old attachment and preview are cleared first, so a new pick or a removal never shows
        // the previous image.
        attachment.value = null
        preview.value = null
        if (uri == null) return@LaunchedEffect
        preparingImage.value = true
        // Preparation can fail on an unreadable file; then there is no attachment, the send button
        // stays off unless there is text, and the error line explains why.
        runCatching { ProQuestionTeacherRemote.prepareImage(context.contentResolver, uri) }
            .onSuccess { attachment.value = it; preview.value = ProTeacherImageDecoder(it).decode() }
            .onFailure { errorText.value = "图片无法读取，请换一张。" }
        preparingImage.value = false
    }
    // Once a sent question has used the image, the selection and its preview are cleared too.
    LaunchedEffect(attachment.value) {
        // After send clears the attachment, the attachment is null while the preview is still set,
        // so the URI is reset and the image effect then clears the preview. A fresh pick clears
        // both together, so this does not fire then.
        if (attachment.value == null && preview.value != null && !preparingImage.value) selectedUri.value = null
    }
    val list = rememberLazyListState()
    // The header and body take item indexes 0 and 1, so with 3 messages the last bubble is item 3
    // + 1 = 4.
    LaunchedEffect(messages.size) { if (messages.isNotEmpty()) list.animateScrollToItem(messages.size + 1) }
    Surface(Modifier.fillMaxSize(), color = appBackground) {
        Column(Modifier.fillMaxSize()) {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                ProChineseText("AI 老师", Modifier.weight(1f).padding(start = 8.dp), color = profileText, fontSize = 20.sp, fontWeight = FontWeight.Black)
                IconButton(onClick = onClose) { ProChineseIcon(Icons.Rounded.Close, "关闭", tint = profileSecondary) }
            }
            LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = list, contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                val header = ProAiHeaderItem(selectedUri)
                item { with(header) { Content() } }
                val body = ProAiTeacherBodyItem(subject, track, account, messages, context, historyKey, scope, owner, epoch.intValue, selectedUri, loading, draft, preparingImage, attachment, errorText, requestJob, preview)
                item { with(body) { Content() } }
                val rows = messages.toList()
                val chat = ProAITeacherChatItem(rows)
                // Bubbles are keyed by message id, falling back to the row index when no key is
                // returned.
                val itemKey = ProAITeacherItemKey({ (it as ChatMessage).id }, rows)
                items(rows.size, key = { itemKey(it) ?: it }, contentType = ProAITeacherItemContentType({ "chat" }, rows)) { index ->
                    chat.invoke(this, index)
                }
                // The thinking item appears only while a request runs.
                if (loading.value) {
                    val thinking = ProAiThinkingItem(requestJob)
                    item { with(thinking) { Content() } }
                }
                if (errorText.value.isNotBlank()) {
                    val message = ProAITeacherMessageItem(errorText.value)
                    item { message.invoke(this) }
                }
            }
            Row(Modifier.fillMaxWidth().background(cardBackground).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // Picking an image is blocked while a question is waiting for its answer.
                IconButton(onClick = { picker.launch("image/*") }, enabled = !loading.value) { ProChineseIcon(Icons.Rounded.Image, "拍照或选图提问", tint = textBlue) }
                OutlinedTextField(draft.value, { draft.value = it }, Modifier.weight(1f), placeholder = { ProChineseText("问问 AI 老师") }, maxLines = 4)
                // Enabled under the same conditions send checks: no request running, no image
                // being prepared, and either text or an attachment.
                IconButton(
                    enabled = !loading.value && !preparingImage.value && (draft.value.isNotBlank() || attachment.value != null),
                    onClick = {
                        send(account, messages, context, historyKey, scope, draft, loading, preparingImage, attachment, errorText, subject, track, owner, epoch.intValue, requestJob, draft.value)
                    },
                ) { ProChineseIcon(Icons.AutoMirrored.Rounded.Send, "发送", tint = primaryBlue) }
            }
        }
    }
}

/**
 * Sends one question (with the chosen image, if any) to the AI teacher and adds both sides to the
 * chat and its stored history. When the teacher cannot answer, the question's offline note is
 * shown with the reason.
 */
internal fun send(
    account: ProDirectAccount,
    messages: SnapshotStateList<ChatMessage>,
    context: Context,
    historyKey: String,
    scope: CoroutineScope,
    draft: MutableState<String>,
    loading: MutableState<Boolean>,
    preparingImage: MutableState<Boolean>,
    preparingAttachment: MutableState<ProTeacherImage?>,
    error: MutableState<String>,
    subject: ProQuestionTeacherContext?,
    track: ProTrack,
    historyOwner: String,
    historyEpoch: Int,
    requestJobState: MutableState<Job?>,
    inputText: String,
) {
    // The attachment is read once here; the request and the hasImage flag both use this value even
    // if the picker changes later.
    val image = preparingAttachment.value
    val text = inputText.trim()
    // Repeats the button's checks, so a second tap or an empty question does nothing; an image
    // alone is a valid question with empty text.
    if (loading.value || preparingImage.value || (text.isEmpty() && image == null)) return
    error.value = ""
    messages += ChatMessage(text, fromUser = true, hasImage = image != null)
    // The question is stored before the request starts, so it stays in the history even if no
    // answer arrives.
    writeTeacherHistory(context, historyKey, messages)
    draft.value = ""
    loading.value = true
    requestJobState.value = scope.launch {
        val reply = try {
            // With a question context the question goes to ask; without one askGeneral answers for
            // the track.
            if (subject != null) ProQuestionTeacherRemote.ask(account, subject, text, image)
            else ProQuestionTeacherRemote.askGeneral(account, track, text, image)
        } catch (cancelled: CancellationException) {
            // A cancelled request ends the spinner but adds no reply and keeps the attachment;
            // rethrowing lets the coroutine end as cancelled.
            loading.value = false
            throw cancelled
        } catch (failure: Throwable) {
            // Any other failure shows its message, or a general one, and falls back to the offline
            // note of the question, or else of the goal, chosen by whether an image was sent.
            error.value = failure.message ?: "AI 老师暂时无法回答。"
            subject?.localAnswer ?: ProGlobalTeacherContext.localAnswer(track, image != null)
        }
        // A reply that arrives after the account changed is dropped.
        if ((account.userID ?: "guest") == historyOwner) {
            messages += ChatMessage(reply, fromUser = false)
            writeTeacherHistory(context, historyKey, messages)
        }
        // Clearing the attachment here is what makes the screen drop the picked image and its
        // preview.
        preparingAttachment.value = null
        loading.value = false
    }
}

/**
 * Reads the JSON array under key; a missing key reads as an empty array, and any malformed entry
 * turns the whole result into an empty list.
 */
private fun readTeacherHistory(context: Context, key: String): List<ChatMessage> = runCatching {
    val array = JSONArray(context.getSharedPreferences(TEACHER_PREFS, Context.MODE_PRIVATE).getString(key, "[]"))
    (0 until array.length()).map { index ->
        val item = array.getJSONObject(index)
        val at = item.getLong("createdAt")
        val text = item.getString("text")
        val fromUser = item.getBoolean("fromUser")
        // Entries saved without an id get one from ProAIChatSync.legacyId, built from the key,
        // text, sender and time; a missing hasImage counts as false.
        ChatMessage(text, fromUser, at, item.optString("id").ifBlank { ProAIChatSync.legacyId(key, text, fromUser, at) }, item.optBoolean("hasImage"))
    }
}.getOrDefault(emptyList())

// Kept like the synced chat: the newest 80 messages of the last 7 days.
private fun writeTeacherHistory(context: Context, key: String, messages: List<ChatMessage>) {
    // Old messages are dropped before the count is taken, so they never use up any of the 80
    // places. With 100 messages inside the window, the oldest 20 are dropped. Only the stored copy
    // is trimmed; the list on screen stays as it is.
    val since = System.currentTimeMillis() - ProAIChatSync.retention
    val rows = messages.filter { it.createdAt >= since }.takeLast(80).map {
        JSONObject().put("text", it.text).put("fromUser", it.fromUser).put("createdAt", it.createdAt).put("id", it.id).put("hasImage", it.hasImage)
    }
    // apply() updates the in-memory preferences at once, writes to disk in the background and
    // notifies change listeners such as the screen's.
    context.getSharedPreferences(TEACHER_PREFS, Context.MODE_PRIVATE).edit().putString(key, JSONArray(rows).toString()).apply()
}

/**
 * The hint changes once an image is picked, pointing the user to the suggested questions.
 */
@Composable
internal fun AIHeader(hasSelectedImage: Boolean) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        ProChineseText("有问题就问", color = profileText, fontSize = 18.sp, fontWeight = FontWeight.Black)
        ProChineseText(if (hasSelectedImage) "已选图片，可以直接点下面的问题提问。" else "点一个常见问题，或者输入你的问题，也可以拍照提问。", color = profileSecondary, fontSize = 13.sp)
    }
}

/**
 * One full-width tappable card per question; the enabled flag switches all of them at once.
 */
@Composable
internal fun CommonQuestions(enabled: Boolean, questions: List<String>, onQuestionClick: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        questions.forEach { question ->
            Surface(onClick = { onQuestionClick(question) }, enabled = enabled, modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = softBlue) {
                ProChineseText(question, Modifier.padding(12.dp), color = textBlue, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Shows the picked image, or a note while it is being prepared or when it cannot be decoded. Two
 * fixed suggested questions and a remove button follow. The suggestions wait until preparation is
 * done, while removal is always possible.
 */
@Composable
internal fun ImagePanel(preview: ImageBitmap?, preparing: Boolean, onClear: () -> Unit, onSuggestionSelected: (String) -> Unit) {
    Surface(shape = RoundedCornerShape(18.dp), color = cardBackground) {
        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            when {
                preview != null -> Image(preview, "已选图片", Modifier.fillMaxWidth().height(200.dp))
                preparing -> ProChineseText("正在准备图片…", color = profileSecondary)
                else -> ProChineseText("图片无法预览", color = profileSecondary)
            }
            listOf("这张图是什么意思？", "这题选 Vero 还是 Falso？").forEach { suggestion ->
                TextButton(onClick = { onSuggestionSelected(suggestion) }, enabled = !preparing) { ProChineseText(suggestion) }
            }
            TextButton(onClick = onClear) { ProChineseText("移除图片") }
        }
    }
}

/**
 * User messages sit on the right in the primary colour and the teacher's on the left. An image
 * question shows a marker and blank text is left out, so a question sent with only an image shows
 * just the marker.
 */
@Composable
internal fun ChatBubble(message: ChatMessage) {
    Box(Modifier.fillMaxWidth(), contentAlignment = if (message.fromUser) Alignment.CenterEnd else Alignment.CenterStart) {
        Surface(Modifier.widthIn(max = 300.dp), shape = RoundedCornerShape(18.dp), color = if (message.fromUser) primaryBlue else cardBackground) {
            Column(Modifier.padding(12.dp)) {
                if (message.hasImage) ProChineseText("[图片]", color = if (message.fromUser) softBlue else profileSecondary, fontSize = 12.sp)
                if (message.text.isNotBlank()) ProChineseText(message.text, color = if (message.fromUser) androidx.compose.ui.graphics.Color.White else profileText, fontSize = 15.sp)
            }
        }
    }
}

/**
 * Shown while a request runs; what cancel does is up to the caller's onCancel.
 */
@Composable
internal fun ThinkingBubble(onCancel: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        ProChineseText("AI 老师正在思考…", color = profileSecondary, fontSize = 14.sp)
        TextButton(onClick = onCancel) { ProChineseText("取消") }
    }
}
