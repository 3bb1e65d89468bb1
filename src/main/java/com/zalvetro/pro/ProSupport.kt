/*
 * Builds the Pro app's support and information screens and the question report button with its
 * dialog. ProSupportPage draws one lazy list whose body is chosen by a route string from
 * proSupportRoutes, under a shared header. Its data comes from three places: ProSupportSources,
 * ProFeedbackStore, and a private SharedPreferences file that holds one records string per track
 * under "records.<track name>". ProQuestionReportButton opens a dialog that hands a reason and
 * details to ProFeedbackUploader in a coroutine. While that call runs, an isSending flag locks the
 * dialog's controls.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForwardIos
import androidx.compose.material.icons.rounded.Public
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Each of these six routes has its own branch in the `when (route)` body of ProSupportPage.
 */
val proSupportRoutes = setOf(
    "support_feedback",
    "question_feedback",
    "about",
    "sources",
    "privacy",
    "attribution"
)

/**
 * Routes outside proSupportRoutes fall into the title's else branch and get the "about" title. The
 * body `when` has no else branch, so such a route shows only the header.
 */
@Composable
fun ProSupportPage(route: String, track: ProTrack, onBack: () -> Unit) {
    val context = LocalContext.current
    val account = LocalProAccount.current
    // This is null whenever the current Context is not a ProLearningContext. It is passed on to
    // the uploads as is.
    val owner = (context as? ProLearningContext)?.owner
    val scope = rememberCoroutineScope()
    // The remember keys mean the preferences file is looked up again only when the Context
    // changes.
    val preferences = remember(context) { context.getSharedPreferences("pro_app_feedback", Context.MODE_PRIVATE) }
    // Every state holder keyed on context and track is rebuilt when the track changes. For
    // example, switching tracks clears an unsent draft and the submitted flag.
    val draft = remember(context, track) { mutableStateOf("") }
    val appFeedbackSubmitted = remember(context, track) { mutableStateOf(false) }
    // The stored string is read once per context and track; later changes to the stored value do
    // not show here unless the holder's value is also set. A missing key becomes an empty string.
    val appFeedbackRecords = remember(context, track) {
        mutableStateOf(preferences.getString("records.${track.name}", "").orEmpty())
    }
    // The records are loaded once and then kept in state. The retry and removal items receive this
    // holder, so they can replace the list and trigger recomposition.
    val feedbacks = remember(context, track) { mutableStateOf(ProFeedbackStore.load(context, track)) }
    // The id of the record whose retry is in flight.
    val retrying = remember(context, track) { mutableStateOf<String?>(null) }
    // The sources are a plain remembered value, not state, so they are reloaded only when the
    // context or track changes.
    val sources = remember(context, track) { ProSupportSources.load(context, track) }
    // An unknown route gets the about title through else, even though no body branch matches it.
    val title = when (route) {
        "support_feedback" -> "优化建议"
        "question_feedback" -> "题目反馈记录"
        "sources" -> "官方来源"
        "privacy" -> "隐私政策"
        "attribution" -> "第三方素材"
        else -> "关于"
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().background(appBackground),
        contentPadding = PaddingValues(start = 18.dp, top = 0.dp, end = 18.dp, bottom = 40.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // The header is built from onBack and the title, then applied to this item's scope. It is
        // the first item on every route.
        item { ProSupportHeader(onBack, title)(this) }
        when (route) {
            "sources" -> {
                item {
                    ProChineseText(
                        "每道题的官方来源以题目卡片上的链接为准。",
                        color = profileMuted,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
                item { with(ProSupportUsageInfoItem(track)) { invoke() } }
                // LazyColumn needs each key to be unique, so two sources with the same url would
                // fail at runtime. Using the url as key keeps each card's identity tied to its
                // link.
                items(sources.size, key = { sources[it].url }) { ProSupportSourceCard(sources[it]) }
                item { with(ProSupportUpdateNotice) { invoke() } }
                item {
                    ProChineseText(
                        "外部官网和地点变化不受应用控制；遇到数值冲突时，优先以官方发布为准并回到本应用分类对照。",
                        color = profileMuted,
                        fontSize = 12.sp,
                        lineHeight = 18.sp
                    )
                }
            }
            "support_feedback" -> {
                item {
                    ProChineseText(
                        "提交前请确认反馈不包含票据或联系方式。本地保存后可选择联网提交，不会自动上传记录。",
                        color = profileMuted,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 17.sp
                    )
                }
                // The draft, submitted flag, records holder, preferences and track all go to one
                // item. Any change it makes to the records holder is seen by the check below.
                item {
                    ProSupportSurfaceItem(
                        draft,
                        appFeedbackSubmitted,
                        appFeedbackRecords,
                        preferences,
                        track
                    )(this)
                }
                // Reading the state here makes the list content re-evaluate when the records
                // string changes. The records card appears once the string becomes non-blank and
                // disappears again if it is cleared.
                if (appFeedbackRecords.value.isNotBlank()) {
                    item { ProSupportRecordsItem(appFeedbackRecords)(this) }
                }
            }
            "privacy" -> {
                item {
                    ProChineseText(
                        "应用内容和学习记录默认保存在本地移动设备。",
                        color = profileMuted,
                        fontSize = 13.sp,
                        lineHeight = 19.sp
                    )
                }
                item {
                    ProSupportInfoCard(
                        "本地学习记录",
                        "题目进度、错题、收藏、复习、考试草稿和自定义设置默认保存在本机。卸载应用或清除应用数据会删除这些本地记录。"
                    )
                }
                item {
                    ProSupportInfoCard(
                        "可选服务",
                        "检查更新、登录验证和反馈提交需要联网。登录验证有用户主动输入邮箱测试邀请链接时，才向认证与数据服务发送邮箱、验证请求和设备临时标识以完成验证、测试访问和安全防护。检查安装包更新不向服务器提交账户或学习记录。提交反馈经 Cloudflare Worker 中转到云函数；反馈与反馈图片默认写入本地，已登录用户可额外同步反馈图片到 Cloudflare R2。"
                    )
                }
                item {
                    ProSupportInfoCard(
                        "发布包默认不收集",
                        "不加载广告，不调用第三方分析或遥测 SDK，不收集或 IMEI。普通发布不会, Cloudflare拍摄、收集设备信号、Wi‑Fi/蓝牙/基站定位、剪贴板内容或精确位置。"
                    )
                }
                item {
                    ProSupportInfoCard(
                        "截图识别",
                        "检查更新始终可手动执行，无需识别截图。用户主动识别截图时，仅在联网后把截图发送到云开（CloudBase） OCR 进行一次临时识别并返回文字，不保存图片。反馈截图如需同步，只会在用户明确提交反馈时保存到云存储并返回访问链接。"
                    )
                }
                item {
                    ProSupportPrivacyNotice(context)
                }
            }
            "attribution" -> {
                item {
                    ProChineseText(
                        "本地运行和可选联网功能使用以下开源素材或库。应用不加载广告，也不接入第三方统计或遥测 SDK。",
                        color = profileMuted,
                        fontSize = 13.sp,
                        lineHeight = 19.sp
                    )
                }
                item { ProSupportInfoCard("Sarasa Mono SC", "字心工坊，SIL Open Font License 1.1") }
                item { ProSupportInfoCard("Firebase Authentication", "Google，Apache-2.0") }
                item { ProSupportInfoCard("OkHttp", "Block/OkHttp，Apache-2.0") }
                item { with(ProSupportVehicleDisclaimerCard) { invoke() } }
            }
            "about" -> {
                item { ProSupportAboutHeader(track) }
                item { ProSupportInfoCard("本地题库", "题目、选项、答案、解析和版本信息默认随安装包保存在本机。") }
                item {
                    // This reads the current Context inside the item's own composition.
                    val context = LocalContext.current
                    // The date comes from a string resource, so the displayed legal basis follows
                    // the app's resources rather than being fixed in this text.
                    ProSupportInfoCard("法规依据", "核心内容依据 ${context.getString(R.string.legal_basis_date)} 前有效法规编写；法规变化后以官方最新版本为准。")
                }
                item {
                    ProSupportInfoCard(
                        "联网功能",
                        "检查更新和登录验证只在联网后工作。登录验证只在测试邀请链接中保存邮箱，用于完成验证、测试访问和安全防护，卸载应用即删除；检查安装包更新不向服务器提交账户或学习记录。"
                    )
                }
            }
            "question_feedback" -> {
                item {
                    ProChineseText(
                        "这里显示题库和考试中提交的题目反馈，以及优化建议。提交记录由本机保存；联网提交成功后才会进入后台邮箱。",
                        color = profileMuted,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 17.sp
                    )
                }
                // With an empty store, a placeholder is shown instead of any record cards.
                if (feedbacks.value.isEmpty()) {
                    item {
                        EmptyQuestionSet("还没有反馈记录", "从题库或考试中提交后，会在这里显示本机记录。")
                    }
                } else {
                    // One card per stored record, with its send status, retry and removal.
                    proSupportFeedbackItems(feedbacks.value, retrying, scope, context, owner, account, feedbacks, track)
                }
            }
        }
    }
}

/**
 * A rounded card with a bold title over secondary body text. It is shared by the privacy,
 * attribution and about routes.
 */
@Composable
internal fun ProSupportInfoCard(title: String, text: String) {
    Surface(
        shape = RoundedCornerShape(24.dp),
        color = cardBackground,
        border = BorderStroke(1.dp, cardBorder)
    ) {
        Column(Modifier.fillMaxWidth().padding(17.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            ProChineseText(title, color = profileText, fontSize = 19.sp, fontWeight = FontWeight.Black)
            ProChineseText(text, color = profileSecondary, fontSize = 14.sp, fontWeight = FontWeight.Medium, lineHeight = 21.sp)
        }
    }
}

/**
 * A tappable card that opens the source's url in an external app through an ACTION_VIEW intent.
 */
@Composable
internal fun ProSupportSourceCard(source: ProSupportSource) {
    val context = LocalContext.current
    // Keying remember on context and source means the click handler is rebuilt only when one of
    // them changes.
    val openSource: () -> Unit = remember(context, source) {
        {
            // Any exception from startActivity, such as when no app can handle the link, is turned
            // into a short toast instead of escaping the click handler.
            runCatching {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(source.url)))
            }.onFailure {
                ProChineseToast.makeText(context, "无法打开链接，请稍后再试", Toast.LENGTH_SHORT).show()
            }
        }
    }
    Surface(
        onClick = openSource,
        shape = RoundedCornerShape(22.dp),
        color = cardBackground,
        border = BorderStroke(1.dp, cardBorder)
    ) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            ProChineseIcon(
                Icons.Rounded.Public,
                null,
                Modifier.size(46.dp).background(softBlue, CircleShape).padding(11.dp),
                tint = primaryBlue
            )
            Column(Modifier.padding(horizontal = 12.dp).weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                ProChineseText(source.title, color = profileText, fontSize = 16.sp, fontWeight = FontWeight.Black)
                ProChineseText(source.subtitle, color = profileSecondary, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, lineHeight = 17.sp)
            }
            ProChineseIcon(Icons.AutoMirrored.Rounded.ArrowForwardIos, "使用浏览器打开", Modifier.size(16.dp), tint = primaryBlue)
        }
    }
}

/**
 * Shows a small text button that opens a report dialog for one question. The dialog's open and
 * closed state is reported to the caller through onVisibility.
 */
@Composable
fun ProQuestionReportButton(
    subject: ProFeedbackSubject,
    onVisibility: (Boolean) -> Unit = {}
) {
    val context = LocalContext.current
    val account = LocalProAccount.current
    val owner = (context as? ProLearningContext)?.owner
    val scope = rememberCoroutineScope()
    // All dialog state is keyed on subject. Moving to another question closes the dialog and
    // resets the reason, details and sending flag.
    val isOpen = remember(subject) { mutableStateOf(false) }
    // Questions without options default to a translation report instead of an unanswered one.
    val selectedReason = remember(subject) {
        mutableStateOf(
            if (subject.options.isEmpty()) ProFeedbackReason.translationInaccurate else ProFeedbackReason.answerQuestion
        )
    }
    val details = remember(subject) { mutableStateOf("") }
    val isSending = remember(subject) { mutableStateOf(false) }
    // This runs on first composition with false and again on every change of isOpen. The caller
    // therefore receives each open and close.
    LaunchedEffect(isOpen.value) { onVisibility(isOpen.value) }
    // Reports false when the button leaves composition, so the caller is not left thinking a
    // dialog is showing after it is removed mid-open.
    DisposableEffect(Unit) { onDispose { onVisibility(false) } }
    TextButton(onClick = { isOpen.value = true }) {
        ProChineseText("报告题目", fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
    // The button is always drawn, but the dialog is composed only while it is open.
    if (!isOpen.value) return
    // Outside taps, back presses and the cancel button do nothing while a submission runs. This
    // keeps the dialog open until the result comes back.
    AlertDialog(
        onDismissRequest = { if (!isSending.value) isOpen.value = false },
        confirmButton = {
            Button(
                enabled = !isSending.value,
                onClick = {
                    isSending.value = true
                    scope.launch {
                        // The details are trimmed, the contact is empty and the screenshot list is
                        // empty. The submitted flag in a successful result picks between the
                        // queued message and the saved-locally message.
                        ProFeedbackUploader.submit(
                            context = context,
                            subject = subject,
                            reason = selectedReason.value,
                            details = details.value.trim(),
                            contact = "",
                            screenshots = emptyList(),
                            account = account,
                            owner = owner
                        ).onSuccess { upload ->
                            isSending.value = false
                            // The dialog closes only on success. On failure it stays open with the
                            // reason and details intact, so the user can submit again.
                            isOpen.value = false
                            ProChineseToast.makeText(
                                context,
                                if (upload.submitted) "反馈已提交到 Pro 审核队列" else "反馈已本地保存，联网后可提交",
                                Toast.LENGTH_LONG
                            ).show()
                        }.onFailure {
                            isSending.value = false
                            // If the exception has no message, a generic save-failure text is
                            // shown instead.
                            ProChineseToast.makeText(context, it.message ?: "反馈保存失败", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            ) { if (isSending.value) ProSupportProgressIcon() else ProChineseText("确认提交") }
        },
        dismissButton = { TextButton(onClick = { isOpen.value = false }, enabled = !isSending.value) { ProChineseText("取消") } },
        title = { ProChineseText("题目反馈") },
        text = {
            Column(
                Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                ProChineseText(
                    "反馈先保存在本机，联网提交成功后送入 Pro 后台审核队列。官方原题和答案不会被自动修改。",
                    color = profileSecondary,
                    fontSize = 13.sp,
                    lineHeight = 19.sp
                )
                androidx.compose.foundation.layout.FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalArrangement = Arrangement.spacedBy(7.dp)
                ) {
                    // The unanswered chip exists only when the question has options, which matches
                    // the default reason chosen above. For example, a subject with zero options
                    // shows three chips with translationInaccurate selected, while one with
                    // options shows four chips with answerQuestion selected.
                    val reasons = buildList {
                        if (subject.options.isNotEmpty()) add(ProFeedbackReason.answerQuestion to "未作答")
                        add(ProFeedbackReason.translationInaccurate to "翻译不准确")
                        add(ProFeedbackReason.descriptionError to "描述有误")
                        add(ProFeedbackReason.noCorrectAnswer to "无法选出答案")
                    }
                    reasons.forEach { (reason, label) ->
                        val selected = selectedReason.value == reason
                        // While sending, every chip is disabled and its label is muted, so the
                        // reason cannot change mid-upload.
                        val enabled = !isSending.value
                        val ink = if (selected) primaryBlueDark else profileText
                        val surface = if (selected) softBlue else profileSoft
                        Surface(
                            onClick = { selectedReason.value = reason },
                            enabled = enabled,
                            shape = CircleShape,
                            color = surface,
                            border = BorderStroke(1.dp, if (selected) primaryBlue else Color.Transparent)
                        ) {
                            ProChineseText(
                                label,
                                color = if (enabled) ink else profileMuted,
                                fontSize = 11.sp,
                                fontWeight = if (selected) FontWeight.Black else FontWeight.Bold,
                                modifier = Modifier.padding(horizontal = 11.dp, vertical = 7.dp)
                            )
                        }
                    }
                }
                // Input is cut to 500 characters on every change. A longer paste keeps only its
                // first 500 characters.
                OutlinedTextField(
                    value = details.value,
                    onValueChange = { details.value = it.take(500) },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isSending.value,
                    label = { ProChineseText("补充说明") },
                    minLines = 3,
                    maxLines = 6,
                    shape = RoundedCornerShape(16.dp)
                )
                // The official question id is shown so the user can see which question the report
                // is about.
                ProChineseText(
                    "题目 ID：${subject.officialQuestionId}",
                    color = profileSecondary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    )
}
