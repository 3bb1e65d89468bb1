/*
 * Renders the Italian vocabulary flash-card screen: a dashboard for picking a practice mode, a
 * card-by-card quiz, and a summary when a round ends. ProVocabularyFlashScreen holds the UI state
 * and chooses which of FlashDashboard, FlashSessionView or FlashResultView to show. The quiz state
 * itself lives in the repository and is changed through start, submit, advance and finish. The
 * session views read it through remember blocks keyed on cardRevision, so every mutation of the
 * repository must be followed by bumping cardRevision or the screen keeps showing stale data.
 */
package com.zalvetro.pro

import android.graphics.BitmapFactory
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.ExpandLess
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material.icons.rounded.Replay
import androidx.compose.material.icons.rounded.Shuffle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ProVocabularyFlashScreen(
    repository: ProVocabularyFlashRepository,
    smart: Boolean,
    weakTerms: Set<String>,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // Bumped after every repository mutation; FlashSessionView keys its remembered session and
    // feedback snapshots on this, so it is the only signal that repository data changed.
    var cardRevision by remember { mutableIntStateOf(0) }
    // Non-null only between the end of a round and the user leaving the summary; while set, and
    // with showingCard true, the summary view wins over every other branch.
    var result by remember { mutableStateOf<FlashResult?>(null) }
    var showModes by remember { mutableStateOf(false) }
    // True while the user is inside the quiz or summary, false while on the dashboard; it stays
    // true even if the repository has no session, and the dashboard branch covers that case.
    var showingCard by remember { mutableStateOf(false) }
    var showDialog by remember { mutableStateOf(false) }
    val speech = rememberProVocabularySpeech()
    // Passed to repository.start and to the views, so a voice that is not ready can affect both
    // how a round is built and whether the play button is enabled.
    val ready = speech.ready

    // Starts a new round in the given mode. The repository returns false when the mode has nothing
    // to practise; then no view state changes and only the dialog opens. On success any old
    // summary is cleared, the mode list closes, the quiz view opens and the revision is bumped so
    // the new session is read.
    fun start(mode: ProVocabularyFlashMode) {
        if (repository.start(mode, smart, weakTerms, audioEnabled = ready)) {
            result = null
            showModes = false
            showingCard = true
            cardRevision += 1
        } else {
            showDialog = true
        }
    }

    // Stops any speech still playing whenever the card index, the quiz/dashboard switch or the
    // summary changes, so audio from one card never runs over the next. The effect also runs once
    // when the screen first appears.
    LaunchedEffect(repository.session?.index, showingCard, result) {
        speech.stop()
    }
    // Back steps out one layer at a time: first it closes the open mode list, then it leaves the
    // quiz for the dashboard, and only from the dashboard does it leave the screen. Leaving the
    // quiz this way keeps the repository session, so the dashboard can resume it.
    BackHandler(enabled = true) {
        if (showModes) showModes = false else if (showingCard) showingCard = false else onBack()
    }
    Box(Modifier.fillMaxSize().background(appBackground), contentAlignment = Alignment.TopCenter) {
        Column(
            Modifier.widthIn(max = 760.dp).fillMaxSize().statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            FlashTopBar(onBack)
            // result is a delegated local var, so Kotlin cannot smart-cast it after the null
            // check; that is why the call below uses !!.
            if (showingCard && result != null) {
                // onRetry starts a fresh round over the wrong words; if the repository refuses,
                // the dialog shows and the summary stays. onDone calls finish on the repository,
                // then clears the summary and returns to the dashboard.
                FlashResultView(
                    result = result!!,
                    repository = repository,
                    onRetry = { start(ProVocabularyFlashMode.WRONG) },
                    onDone = {
                        repository.finish()
                        result = null
                        showingCard = false
                        cardRevision += 1
                    }
                )
            } else if (!showingCard || repository.session == null) {
                // Shown when the user is on the dashboard, or when the quiz view is requested but
                // the repository holds no session, so an empty quiz screen never appears.
                FlashDashboard(
                    repository = repository,
                    smart = smart,
                    showModes = showModes,
                    ready = ready,
                    hasSession = repository.session != null,
                    onStart = { mode ->
                        if (mode == ProVocabularyFlashMode.SMART && repository.session != null) {
                            result = null
                            showingCard = true
                            cardRevision += 1
                        } else {
                            start(mode)
                        }
                    },
                    onToggleModes = { showModes = !showModes }
                )
            } else {
                // onChanged only bumps the revision after a submit or advance. onCompleted builds
                // the summary and then calls finish.
                FlashSessionView(
                    repository = repository,
                    cardRevision = cardRevision,
                    ready = ready,
                    onSpeak = { speech.speak(it) },
                    onChanged = { cardRevision += 1 },
                    onCompleted = {
                        repository.session?.let { session ->
                            result = FlashResult(
                                session.answeredCardIds.size,
                                session.correctCardIds.size,
                                session.cards.filter { it.isNew }.map { it.itemId }.distinct().size,
                                session.wrongItemIds.toList()
                            )
                            repository.finish()
                            // Since result is now set and showingCard is still true, this
                            // recomposition switches straight to the summary.
                            cardRevision += 1
                        }
                    }
                )
            }
        }
    }
    // Read the revision so that every change recomposes this screen.
    cardRevision
    // Opened only by start when the repository refuses a mode; either the dismiss gesture or the
    // confirm button closes it.
    if (showDialog) {
        AlertDialog(
            onDismissRequest = { showDialog = false },
            confirmButton = { TextButton(onClick = { showDialog = false }) { ProChineseText("确定") } },
            title = { ProChineseText("暂时无法开始") },
            text = { ProChineseText("当前模式没有可练习的词。") }
        )
    }
}

/**
 * Draws the top bar: a back button, a centred title, and a trailing empty slot.
 */
@Composable
private fun FlashTopBar(onBack: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().height(64.dp).padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        IconButton(onBack) { ProChineseIcon(Icons.AutoMirrored.Rounded.ArrowBack, null, tint = profileText) }
        ProChineseText(
            "意语闪记",
            Modifier.weight(1f),
            color = profileText,
            fontWeight = FontWeight.Black,
            fontSize = 20.sp,
            textAlign = TextAlign.Center
        )
        // Takes up the same space on the right as the back button on the left, so the weighted
        // title is centred across the bar.
        Spacer(Modifier.size(48.dp))
    }
}

/**
 * Draws the landing view: a header card with the main start/continue button and two counts, an
 * expandable list of modes, a note shown only outside smart mode, and a static list of the five
 * question types. Every start request goes through onStart, so the caller decides whether to
 * resume or build a session.
 */
@Composable
private fun FlashDashboard(
    repository: ProVocabularyFlashRepository,
    smart: Boolean,
    showModes: Boolean,
    ready: Boolean,
    hasSession: Boolean,
    onStart: (ProVocabularyFlashMode) -> Unit,
    onToggleModes: () -> Unit
) {
    LazyColumn(
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            Surface(
                shape = RoundedCornerShape(28.dp),
                color = cardBackground,
                border = BorderStroke(1.dp, cardBorder)
            ) {
                Column(Modifier.padding(22.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(14.dp)
                    ) {
                        ProChineseText(
                            "意语闪记",
                            Modifier.weight(1f),
                            color = primaryBlue,
                            fontWeight = FontWeight.Black,
                            fontSize = 27.sp,
                            maxLines = 1
                        )
                        // Always requests SMART; the caller treats that as resume when a session
                        // exists, and the label switches between continue and start on the same
                        // hasSession flag.
                        Button(
                            onClick = { onStart(ProVocabularyFlashMode.SMART) },
                            shape = CircleShape,
                            contentPadding = PaddingValues(horizontal = 18.dp, vertical = 8.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = primaryBlue),
                            modifier = Modifier.height(44.dp)
                        ) {
                            ProChineseText(
                                if (hasSession) "继续闪记" else "开始闪记",
                                fontWeight = FontWeight.Black,
                                fontSize = 16.sp,
                                maxLines = 1
                            )
                        }
                        // Only flips showModes in the parent; the arrow icon points up while the
                        // list is open.
                        IconButton(
                            onToggleModes,
                            modifier = Modifier
                                .size(44.dp)
                                .background(
                                    softBlue,
                                    CircleShape
                                )
                        ) {
                            ProChineseIcon(
                                if (showModes) Icons.Rounded.ExpandLess else Icons.Rounded.ExpandMore,
                                null,
                                tint = primaryBlue
                            )
                        }
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        FlashMetric(
                            repository.itemById.size,
                            "词库",
                            primaryBlue,
                            Modifier.weight(1f)
                        )
                        // Shows the card count of the current session, or 0 when none exists; the
                        // label only changes with the smart flag, not with the count.
                        FlashMetric(
                            repository.session?.cards?.size ?: 0,
                            if (smart) "智能本轮" else "本轮",
                            successGreen,
                            Modifier.weight(1f)
                        )
                    }
                }
            }
        }
        if (showModes) {
            item {
                Column(
                    Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    ProChineseText(
                        "选择闪记模式（共 ${repository.itemById.size} 个词）",
                        color = profileSecondary,
                        fontWeight = FontWeight.Bold,
                        fontSize = 13.sp
                    )
                    // Only a notice: the mode rows stay clickable while the voice is not ready,
                    // and the repository decides what to do with speechReady.
                    if (!ready) {
                        ProChineseText(
                            "语音暂未就绪",
                            color = profileSecondary,
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 12.sp
                        )
                    }
                }
            }
            item {
                Surface(
                    shape = RoundedCornerShape(28.dp),
                    color = cardBackground,
                    border = BorderStroke(1.dp, cardBorder)
                ) {
                    Column(
                        Modifier.padding(16.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        FlashModeRow(
                            Icons.Rounded.Add,
                            "学习新词",
                            "未入门新词，达到作答次数进入复习",
                            primaryBlue
                        ) { onStart(ProVocabularyFlashMode.NEW) }
                        FlashModeRow(
                            Icons.Rounded.Replay,
                            "复习旧词",
                            "新词与需要练习的混合，智能调度",
                            successGreen
                        ) { onStart(ProVocabularyFlashMode.REVIEW) }
                        FlashModeRow(
                            Icons.Rounded.Shuffle,
                            "智能混练",
                            "新词、旧词与弱项难度搭配",
                            primaryBlue
                        ) { onStart(ProVocabularyFlashMode.SMART) }
                    }
                }
            }
        }
        // The note about saved records is shown only when smart is off.
        if (!smart) {
            item {
                Surface(shape = RoundedCornerShape(15.dp), color = primaryBlue.copy(alpha = 0.08f)) {
                    ProChineseText(
                        "学习记录会保存。开启「保存做题记录」后可在统计页查看完整历史。",
                        Modifier
                            .fillMaxWidth()
                            .padding(12.dp),
                        color = profileSecondary,
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 12.sp
                    )
                }
            }
        }
        item {
            Surface(
                shape = RoundedCornerShape(24.dp),
                color = softBlue.copy(alpha = 0.05f)
            ) {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(18.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    ProChineseText("五种闪记题型", color = profileSecondary, fontWeight = FontWeight.Bold)
                    // A fixed list written in the same order and wording as
                    // ProVocabularyQuestionMode.label(), so renaming a mode there should be
                    // matched here.
                    listOf(
                        "看图选意大利语",
                        "看中文选意大利语",
                        "看意大利语选中文",
                        "看意大利语选图",
                        "听音辨词"
                    ).forEachIndexed { index, title ->
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            // Numbers start at 1 because forEachIndexed gives zero-based indices.
                            ProChineseText(
                                (index + 1).toString(),
                                Modifier
                                    .size(22.dp)
                                    .background(softBlue, CircleShape)
                                    .padding(top = 2.dp),
                                color = primaryBlue,
                                fontWeight = FontWeight.Black,
                                fontSize = 12.sp,
                                textAlign = TextAlign.Center
                            )
                            ProChineseText("$title，按来源难度加权。", color = profileSecondary, fontSize = 13.sp)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one pill with a large number over a small label, both in the tint, on a 10% tint
 * background. The caller passes the weight modifier so several metrics share a row equally.
 */
@Composable
internal fun FlashMetric(value: Int, label: String, tint: Color, modifier: Modifier) {
    Surface(modifier, shape = RoundedCornerShape(14.dp), color = tint.copy(alpha = 0.10f)) {
        Column(
            Modifier.padding(vertical = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ProChineseText(
                value.toString(),
                color = tint,
                fontWeight = FontWeight.Black,
                fontSize = 18.sp
            )
            ProChineseText(label, color = tint, fontWeight = FontWeight.Bold, fontSize = 12.sp)
        }
    }
}

/**
 * Draws one clickable mode row: a filled circular icon, a title and subtitle, and a forward arrow.
 * The whole Surface is the touch target, so any tap on the row calls onClick.
 */
@Composable
internal fun FlashModeRow(
    icon: ImageVector,
    title: String,
    subtitle: String,
    tint: Color,
    onClick: () -> Unit
) {
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(20.dp),
        color = cardBackground,
        border = BorderStroke(1.dp, tint.copy(alpha = 0.18f))
    ) {
        Row(
            Modifier.padding(15.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The icon is drawn in cardBackground on a tint circle, so it reads as a cut-out of
            // the card behind it.
            ProChineseIcon(
                icon,
                null,
                Modifier
                    .size(42.dp)
                    .background(tint, CircleShape)
                    .padding(9.dp),
                tint = cardBackground
            )
            Column(Modifier.weight(1f)) {
                ProChineseText(
                    title,
                    color = profileText,
                    fontWeight = FontWeight.Black,
                    fontSize = 17.sp
                )
                ProChineseText(
                    subtitle,
                    color = profileSecondary,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 13.sp
                )
            }
            ProChineseIcon(Icons.AutoMirrored.Rounded.ArrowForward, null, tint = tint)
        }
    }
}

/**
 * Draws the current card of the active session: a progress header, the prompt, the answer options,
 * and, once an answer is given, a bottom panel with feedback and a next button. If anything needed
 * is missing it draws nothing and returns.
 */
@Composable
private fun FlashSessionView(
    repository: ProVocabularyFlashRepository,
    cardRevision: Int,
    ready: Boolean,
    onSpeak: (String) -> Unit,
    onChanged: () -> Unit,
    onCompleted: () -> Unit
) {
    // Session and feedback are snapshotted and re-read only when cardRevision or the repository
    // instance changes, so changes made through submit or advance show up only after onChanged
    // bumps the revision. Each guard returns early: no session, an index past the last card, or a
    // card whose item is not in itemById all leave the view blank.
    val session = remember(repository, cardRevision) { repository.session } ?: return
    val card = session.cards.getOrNull(session.index) ?: return
    val item = repository.itemById[card.itemId] ?: return
    // Null until the current card is answered; while null the options stay enabled, and once it is
    // set they lock and the feedback panel slides in.
    val feedback = remember(cardRevision, repository) { repository.feedback }
    val listState = rememberLazyListState()
    // Keyed on the card id, not the index, so each new card scrolls back to the top, even when it
    // sits at the same index.
    LaunchedEffect(card.id) {
        listState.scrollToItem(0)
    }
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        LazyColumn(
            state = listState,
            contentPadding = PaddingValues(
                start = 20.dp,
                top = 8.dp,
                end = 20.dp,
                bottom = if (feedback == null) 24.dp else 88.dp
            ),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        ProChineseText(
                            "${session.index + 1} / ${session.cards.size}",
                            color = profileSecondary,
                            fontWeight = FontWeight.Black
                        )
                        Spacer(Modifier.weight(1f))
                        val correct = session.correctCardIds.size
                        // The two counters count different things: correct answers by card id,
                        // wrong ones by word id. A word missed on two cards adds one to the cross
                        // but two to the answered total.
                        val wrong = session.wrongItemIds.size
                        ProChineseText(
                            "✓$correct",
                            color = successGreen,
                            fontWeight = FontWeight.Black,
                            fontSize = 12.sp
                        )
                        Spacer(Modifier.width(8.dp))
                        ProChineseText(
                            "✕$wrong",
                            color = Color(0xFFE74655),
                            fontWeight = FontWeight.Black,
                            fontSize = 12.sp
                        )
                    }
                    Surface(
                        Modifier
                            .fillMaxWidth()
                            .height(7.dp), color = cardBorder, shape = CircleShape
                    ) {
                        Box(Modifier.fillMaxHeight()) {
                            Box(
                                Modifier
                                    .fillMaxWidth(((session.index + 1) / session.cards.size.toFloat()).coerceIn(0f, 1f))
                                    .fillMaxHeight()
                                    .background(primaryBlue, CircleShape)
                            )
                        }
                    }
                }
            }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    Surface(
                        shape = RoundedCornerShape(24.dp),
                        color = cardBackground,
                        border = BorderStroke(1.dp, cardBorder)
                    ) {
                        Column(
                            Modifier
                                .fillMaxWidth()
                                .heightIn(min = 250.dp)
                                .padding(horizontal = 20.dp, vertical = 18.dp),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Surface(shape = CircleShape, color = softBlue) {
                                ProChineseText(
                                    card.mode.label(),
                                    Modifier.padding(horizontal = 13.dp, vertical = 8.dp),
                                    color = primaryBlue,
                                    fontWeight = FontWeight.Black,
                                    fontSize = 12.sp
                                )
                            }
                            Spacer(Modifier.height(22.dp))
                            FlashPrompt(card, item, onSpeak, ready)
                        }
                    }
                    // Picture answers use a two-column image grid; every other mode lists text
                    // buttons, whose wording FlashTextOption picks from the card mode.
                    when (card.mode) {
                        ProVocabularyQuestionMode.ITALIAN_TO_IMAGE -> ImageOptionGrid(
                            card,
                            repository,
                            feedback
                        ) { repository.submit(it, onSpeak, onChanged) }

                        else -> Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            // Option ids with no matching item are skipped, so a round can show
                            // fewer buttons than optionIds holds.
                            card.optionIds.forEach { optionId ->
                                val option = repository.itemById[optionId] ?: return@forEach
                                FlashTextOption(
                                    card,
                                    option,
                                    feedback
                                ) { repository.submit(optionId, onSpeak, onChanged) }
                            }
                        }
                    }
                }
            }
        }
        // The panel is laid over the bottom of the list, not inside it, and slides in by its own
        // height.
        AnimatedVisibility(
            visible = feedback != null,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = slideInVertically { it } + fadeIn(),
            exit = slideOutVertically { it } + fadeOut()
        ) {
            // The null check lets feedback be passed to FlashFeedbackCard as non-null; while the
            // exit animation runs, feedback is already null and the panel's content is empty.
            if (feedback != null) {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .background(appBackground.copy(alpha = 0.97f))
                        .padding(horizontal = 20.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(9.dp)
                ) {
                    FlashFeedbackCard(item, feedback, onSpeak)
                    // advance reports whether the round just ended. The revision is bumped first
                    // so the view re-reads the session, and only then does onCompleted turn the
                    // finished round into the summary.
                    Button(
                        onClick = {
                            val completed = repository.advance()
                            onChanged()
                            if (completed) onCompleted()
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp),
                        shape = RoundedCornerShape(17.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = primaryBlue)
                    ) { ProChineseText("下一题", fontWeight = FontWeight.Black, fontSize = 15.sp) }
                }
            }
        }
    }
}

/**
 * Draws the question side of a card from the card mode: the item's image, its Chinese text, its
 * Italian text, or a button that speaks the Italian. The when covers every mode, so adding a mode
 * needs a branch here.
 */
@Composable
internal fun FlashPrompt(
    card: ProVocabularyFlashCard,
    item: ProVocabularyFlashItem,
    onSpeak: (String) -> Unit,
    ready: Boolean
) {
    when (card.mode) {
        ProVocabularyQuestionMode.IMAGE_TO_ITALIAN -> FlashAssetImage(
            item.imageAsset,
            Modifier
                .fillMaxWidth()
                .aspectRatio(1.45f)
        )

        ProVocabularyQuestionMode.CHINESE_TO_ITALIAN -> ProChineseText(
            item.chinese,
            color = profileText,
            fontWeight = FontWeight.Black,
            fontSize = 31.sp,
            textAlign = TextAlign.Center
        )

        // Both modes that answer from the Italian word show it as text; they differ only in how
        // their options are drawn.
        ProVocabularyQuestionMode.ITALIAN_TO_CHINESE, ProVocabularyQuestionMode.ITALIAN_TO_IMAGE -> ProChineseText(
            item.italian,
            color = profileText,
            fontWeight = FontWeight.Black,
            fontSize = 30.sp,
            textAlign = TextAlign.Center
        )

        // The listening mode shows no text; until the voice is ready the play button is disabled,
        // and the word cannot be heard.
        ProVocabularyQuestionMode.AUDIO_TO_ITALIAN -> Button(
            { onSpeak(item.italian) },
            enabled = ready,
            colors = ButtonDefaults.buttonColors(containerColor = softBlue, contentColor = primaryBlue)
        ) { ProChineseText("播放读音", fontWeight = FontWeight.ExtraBold) }
    }
}

/**
 * Draws one text answer and colours it from the feedback: green for the correct answer, red for a
 * wrong pick, neutral otherwise. It is clickable only until feedback exists.
 */
@Composable
internal fun FlashTextOption(
    card: ProVocabularyFlashCard,
    item: ProVocabularyFlashItem,
    feedback: ProVocabularyFlashFeedback?,
    onClick: () -> Unit
) {
    // Before an answer, feedback is null, so both sides of each test compare against null and
    // neither highlight applies. When the chosen option is correct, isCorrect wins and
    // isSelectedWrong stays false, so it shows green only.
    val isCorrect = feedback?.correctItemId == item.id
    val isSelectedWrong = feedback?.selectedItemId == item.id && !isCorrect
    val background = when {
        isCorrect -> successGreen.copy(alpha = 0.10f)
        isSelectedWrong -> Color(0xFFFFE9EC)
        else -> Color(0xFFF7F7F9)
    }
    // In ITALIAN_TO_CHINESE the options are in Chinese; in every other text mode the options are
    // Italian words.
    val text =
        if (card.mode == ProVocabularyQuestionMode.ITALIAN_TO_CHINESE) item.chinese else item.italian
    Surface(
        onClick = onClick,
        enabled = feedback == null,
        shape = RoundedCornerShape(16.dp),
        color = background,
        border = BorderStroke(
            1.dp,
            when {
                isCorrect -> successGreen
                isSelectedWrong -> Color(0xFFE74655)
                else -> cardBorder
            }
        )
    ) {
        ProChineseText(
            text,
            Modifier
                .fillMaxWidth()
                .padding(16.dp),
            color = profileText,
            fontWeight = FontWeight.Bold,
            fontSize = 17.sp
        )
    }
}

/**
 * Draws the picture options as a fixed two-column grid of square tiles, each showing an image and,
 * after answering, its Italian word. Tap handling and highlighting follow the same rules as the
 * text options.
 */
@Composable
internal fun ImageOptionGrid(
    card: ProVocabularyFlashCard,
    repository: ProVocabularyFlashRepository,
    feedback: ProVocabularyFlashFeedback?,
    onAnswer: (String) -> Unit
) {
    // The grid sits inside the outer LazyColumn, so it needs a bounded height and has scrolling
    // turned off; a nested lazy grid given unbounded height fails at measure time. With a 410dp
    // height, about four options fit in two rows.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier
            .widthIn(max = 410.dp)
            .fillMaxWidth()
            .height(410.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        userScrollEnabled = false
    ) {
        // Lazy grid keys must be unique, so optionIds may not contain the same id twice on one
        // card.
        items(card.optionIds, key = { it }) { optionId ->
            val option = repository.itemById[optionId]
            if (option != null) {
                val isCorrect = feedback?.correctItemId == optionId
                val isSelectedWrong = feedback?.selectedItemId == optionId && !isCorrect
                Surface(
                    onClick = { onAnswer(optionId) },
                    enabled = feedback == null,
                    shape = RoundedCornerShape(18.dp),
                    color = when {
                        isCorrect -> successGreen.copy(alpha = 0.08f)
                        isSelectedWrong -> Color(0xFFFFE9EC)
                        else -> cardBackground
                    },
                    border = BorderStroke(
                        1.dp,
                        when {
                            isCorrect -> successGreen
                            isSelectedWrong -> Color(0xFFE74655)
                            else -> cardBorder
                        }
                    ),
                    modifier = Modifier.aspectRatio(1f)
                ) {
                    Column(
                        Modifier
                            .padding(10.dp)
                            .fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        FlashAssetImage(
                            option.imageAsset,
                            Modifier
                                .fillMaxWidth()
                                .weight(1f)
                        )
                        // Names are hidden until an answer exists, so the pictures alone carry the
                        // choice.
                        if (feedback != null) {
                            ProChineseText(
                                option.italian,
                                color = profileText,
                                fontWeight = FontWeight.ExtraBold,
                                fontSize = 14.sp,
                                maxLines = 1
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Loads an image from the app's assets and draws it scaled to fit, or draws a grey placeholder
 * with a message when there is no image.
 */
@Composable
internal fun FlashAssetImage(asset: String?, modifier: Modifier) {
    val context = LocalContext.current
    // Decoding runs once per asset path and is cached across recompositions. A null path, a
    // missing file, an exception while reading, or a stream BitmapFactory cannot decode all end as
    // null, and null picks the placeholder.
    val bitmap = remember(asset) {
        asset?.let {
            runCatching {
                context.assets.open(it).use { stream -> BitmapFactory.decodeStream(stream) }
            }.getOrNull()
        }
    }
    if (bitmap != null) {
        ProChineseImage(
            bitmap.asImageBitmap(),
            "图片选项",
            modifier,
            contentScale = ContentScale.Fit
        )
    } else {
        Box(
            modifier.background(Color(0xFFF2F2F5), RoundedCornerShape(14.dp)),
            contentAlignment = Alignment.Center
        ) {
            ProChineseText("图片暂时无法显示", color = profileSecondary)
        }
    }
}

/**
 * Draws the feedback card: a right-or-wrong heading in green or red, the word in Italian and
 * Chinese with a button to hear it, and one line of hint.
 */
@Composable
private fun FlashFeedbackCard(
    item: ProVocabularyFlashItem,
    feedback: ProVocabularyFlashFeedback,
    onSpeak: (String) -> Unit
) {
    // The same red is used for wrong options and the wrong counter, so changing it means changing
    // each place.
    val tint = if (feedback.correct) successGreen else Color(0xFFE74655)
    Surface(
        shape = RoundedCornerShape(22.dp),
        color = tint.copy(alpha = 0.09f),
        border = BorderStroke(1.dp, tint.copy(alpha = 0.25f))
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp)
        ) {
            ProChineseText(
                if (feedback.correct) "答对了" else "再记一次",
                color = tint,
                fontWeight = FontWeight.Black,
                fontSize = 19.sp
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    ProChineseText(item.italian, color = profileText, fontWeight = FontWeight.Black, fontSize = 19.sp)
                    ProChineseText(item.chinese, color = profileSecondary, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                }
                IconButton(onClick = { onSpeak(item.italian) }) {
                    ProChineseIcon(
                        Icons.AutoMirrored.Rounded.VolumeUp,
                        null,
                        tint = successGreen
                    )
                }
            }
            // The memory hint comes first and the exam usage is the fallback; when both are blank
            // the hint line is left out. Long hints are cut to one line.
            val hint = item.memoryHint.ifBlank { item.examUsage }
            if (hint.isNotBlank()) {
                ProChineseText(
                    hint,
                    color = profileText,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 13.sp,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * Draws the end-of-round summary: the score metrics, the list of missed words, a retry button
 * shown only if words were missed, and a done button. The counts come from the FlashResult
 * snapshot; the repository is used only to look up words.
 */
@Composable
private fun FlashResultView(
    result: FlashResult,
    repository: ProVocabularyFlashRepository,
    onRetry: () -> Unit,
    onDone: () -> Unit
) {
    LazyColumn(
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            Column(
                Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                ProChineseText("闪记完成", color = profileText, fontWeight = FontWeight.Black, fontSize = 28.sp)
                ProChineseText(
                    "挑战完成，把薄弱词留给下一轮新鲜感。",
                    color = profileSecondary,
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp
                )
            }
        }
        item {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                FlashMetric(
                    result.correct,
                    "正确",
                    successGreen,
                    Modifier.weight(1f)
                )
                // Integer percentage, truncated: 7 correct of 9 answered gives 700 / 9 = 77.
                // coerceAtLeast(1) turns an empty round into division by 1, so it shows 0 and
                // never divides by zero.
                FlashMetric(
                    result.correct * 100 / result.answered.coerceAtLeast(1),
                    "正确率 %",
                    primaryBlue,
                    Modifier.weight(1f)
                )
                FlashMetric(result.newWords, "新词", primaryBlue, Modifier.weight(1f))
            }
        }
        if (result.wrongIds.isNotEmpty()) {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(9.dp)) {
                    ProChineseText(
                        "做错的词（${result.wrongIds.size}）",
                        color = profileSecondary,
                        fontWeight = FontWeight.Black,
                        fontSize = 12.sp
                    )
                    // Ids no longer found in itemById are skipped, so the list can be shorter than
                    // the count shown in its heading.
                    result.wrongIds.forEach { id ->
                        val item = repository.itemById[id] ?: return@forEach
                        Surface(
                            shape = RoundedCornerShape(17.dp),
                            color = cardBackground,
                            border = BorderStroke(1.dp, cardBorder)
                        ) {
                            Column(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(13.dp)
                            ) {
                                ProChineseText(
                                    item.italian,
                                    color = profileText,
                                    fontWeight = FontWeight.Black,
                                    fontSize = 15.sp
                                )
                                ProChineseText(
                                    item.chinese,
                                    color = profileSecondary,
                                    fontWeight = FontWeight.SemiBold,
                                    fontSize = 12.sp
                                )
                            }
                        }
                    }
                }
            }
        }
        // Retry is offered only when there are wrong words, since the WRONG mode would otherwise
        // have nothing to practise.
        if (result.wrongIds.isNotEmpty()) {
            item {
                Button(
                    onClick = onRetry,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    shape = RoundedCornerShape(17.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = primaryBlue)
                ) {
                    ProChineseText("再闪做错的词", fontWeight = FontWeight.Black)
                }
            }
        }
        item {
            Button(
                onClick = onDone,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                shape = RoundedCornerShape(17.dp),
                colors = ButtonDefaults.buttonColors(containerColor = primaryBlue)
            ) { ProChineseText("完成", fontWeight = FontWeight.Black) }
        }
    }
}

/**
 * Records the chosen option for the current card; once recorded, the correct word is spoken and
 * onChanged lets the view re-read the feedback.
 */
private fun ProVocabularyFlashRepository.submit(optionId: String, onSpeak: (String) -> Unit, onChanged: () -> Unit) {
    val feedback = answer(optionId) ?: return
    itemById[feedback.correctItemId]?.let { onSpeak(it.italian) }
    onChanged()
}

/**
 * Maps each question mode to the badge text on a card. The when is an expression covering every
 * constant, so a new mode fails to compile until it gets a label; keep the wording in step with
 * the dashboard's five-type list.
 */
internal fun ProVocabularyQuestionMode.label(): String =
    when (this) {
        ProVocabularyQuestionMode.IMAGE_TO_ITALIAN -> "看图选意大利语"
        ProVocabularyQuestionMode.CHINESE_TO_ITALIAN -> "看中文选意大利语"
        ProVocabularyQuestionMode.ITALIAN_TO_CHINESE -> "看意大利语选中文"
        ProVocabularyQuestionMode.ITALIAN_TO_IMAGE -> "看意大利语选图"
        ProVocabularyQuestionMode.AUDIO_TO_ITALIAN -> "听音辨词"
    }
