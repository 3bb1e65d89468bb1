/*
 * Shows the keyword study screen for one licence track, loading its word list off the main thread
 * and remembering which words the learner has marked as mastered. The loaded list lives on the
 * caller-owned ProKeywordStudyState, so once loaded it is reused rather than fetched again.
 * Mastered ids are kept in SharedPreferences, in a file named after the track, and passed to each
 * row together with the preferences so a row can update them. While nothing is loaded, the screen
 * shows either a spinner or, after a failed load, a retry button that reruns the load.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Back-arrow content drawn with the shared ProChineseIcon, using the auto-mirrored arrow and
 * profileText tint.
 */
internal val keywordBackIcon: @Composable () -> Unit = {
    ProChineseIcon(
        imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
        contentDescription = "返回",
        tint = profileText
    )
}

/**
 * Retry label content for a RowScope slot such as a button body.
 */
internal val keywordRetryLabel: @Composable RowScope.() -> Unit = {
    ProChineseText(
                text = "词汇内容暂未加载，点此重试"
            )
}

/**
 * Message content for a lazy-list item, shown in the secondary colour.
 */
internal val keywordEmptyMessage: @Composable LazyItemScope.() -> Unit = {
    ProChineseText(
                text = "当前驾照暂时没有可用关键词。",
                color = profileSecondary
            )
}

/**
 * Bold label content for a button that starts practice.
 */
internal val keywordStartPracticeLabel: @Composable RowScope.() -> Unit = {
    ProChineseText(
                text = "开始专项练习",
                fontWeight = FontWeight.Black
            )
}

/**
 * Trailing gap for the end of a lazy list.
 */
internal val keywordBottomSpacer: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(20.dp))
}

@Composable
internal fun ProKeywordStudyEntry(
    questions: List<ProQuestion>,
    track: ProTrack,
    listState: LazyListState,
    state: ProKeywordStudyState,
    onBack: () -> Unit,
    onOpenQuestions: (ProKeywordPracticeRequest) -> Unit
) {
    // Sends system back presses to the same onBack callback as the toolbar arrow.
    BackHandler(onBack = onBack)
    val context = LocalContext.current
    // Each track gets its own preferences file ("pro_keyword_study." plus the track name), so
    // mastered marks never mix between tracks.
    val preferences = remember(context, track) { context.getSharedPreferences("pro_keyword_study.${track.name}", Context.MODE_PRIVATE) }
    val mastered = remember(preferences) {
        // toSet() copies the stored set into a new set held in Compose state, so later changes are
        // made by replacing the state value.
        mutableStateOf(preferences.getStringSet("mastered", emptySet()).orEmpty().toSet())
    }
    // Keyed on context and track, so switching track starts with a cleared error flag and a fresh
    // retry counter.
    val loadError = remember(context, track) { mutableStateOf(false) }
    val retryTick = remember(context, track) { mutableIntStateOf(0) }
    // Keyed on retryTick so the retry button reruns the load.
    LaunchedEffect(context, track, retryTick.intValue) {
        // Skips the load when the state holder already has words, for example when the screen is
        // shown again with the same state.
        if (state.words != null) return@LaunchedEffect
        // Clears the error before loading, so after a retry tap the box shows the spinner rather
        // than the retry button.
        loadError.value = false
        val result = withContext(Dispatchers.IO) { loadKeywordStudyWords(track, context, questions) }
        // On failure, words stays null and the error flag is set, which keeps the Box branch below
        // on screen with the retry button.
        state.words = result.getOrNull()
        loadError.value = result.isFailure
    }

    Column(Modifier.fillMaxSize().background(appBackground).statusBarsPadding()) {
        Row(Modifier.fillMaxWidth().height(66.dp).padding(horizontal = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            IconButton(onBack) { Icon(Icons.Filled.ArrowBack, "返回", tint = profileText) }
            ProChineseText("高频词", Modifier.weight(1f), color = profileText, fontSize = 20.sp, fontWeight = FontWeight.Black, textAlign = TextAlign.Center)
            // A 48 dp spacer the same width as the icon button, so the weighted title stays
            // centred in the toolbar.
            Spacer(Modifier.size(48.dp))
        }
        val loaded = state.words
        if (loaded == null) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                if (loadError.value) {
                    TextButton(onClick = { retryTick.intValue += 1 }) { ProChineseText("重新加载") }
                } else {
                    CircularProgressIndicator(color = primaryBlue)
                }
            }
        } else {
            LazyColumn(
                state = listState,
                contentPadding = PaddingValues(20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The header item receives the whole list and the current mastered set, and
                // recomposes when either changes.
                item { ProKeywordStudyHeader(loaded, mastered.value) }
                // The empty state appears between the header and the hint only when the loaded
                // list has no entries.
                if (loaded.isEmpty()) item { ProKeywordEmptyState() }
                // Rows are keyed by the id of each pair's first element. Lazy list keys must be
                // unique, so two entries with the same id would make the list throw.
                items(loaded.size, key = { loaded[it].first.id }) { index ->
                    ProKeywordStudyEntryItem(loaded[index], mastered, onOpenQuestions, preferences)
                }
                // The source hint is the last item and always shown, even when the list is empty.
                item { ProKeywordPracticeSourceHint() }
            }
        }
    }
}

@Composable
private fun ProKeywordEmptyState(modifier: Modifier = Modifier) {
    Column(modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(Icons.Filled.Bookmark, null, tint = primaryBlue)
        ProChineseText("当前科目公式化考点还比较少", modifier = Modifier.padding(top = 10.dp), color = profileText)
    }
}

@Composable
private fun ProKeywordPracticeSourceHint(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxWidth().padding(top = 8.dp), contentAlignment = Alignment.Center) {
        ProChineseText("以上内容均参考所选科目真题标注", color = profileText.copy(alpha = 0.55f), fontSize = 12.sp, fontWeight = FontWeight.Bold)
    }
}
