/*
 * Builds a direction-drill screen that shows one prompt at a time from a fixed list and tracks
 * answers per track. The main composable reads totals from the progress object, keeps the current
 * prompt index, the revealed answer, a session id and a start time as saved state, and passes
 * those same holders to the answer options and the feedback item so both can read and change them.
 * While the screen is shown it reports itself visible through a composition local and clears that
 * on exit.
 */
package com.zalvetro.pro

import android.os.SystemClock
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.UUID

internal val ProDirectionCardShape = RoundedCornerShape(24.dp)

/**
 * Each entry holds the Italian sentence, its Chinese translation and the expected direction label;
 * the saved index selects entries by position, so reordering changes which prompt a restored
 * session shows.
 */
internal val directionPrompts = listOf(
    DirectionPrompt("Giri a destra.", "向右转。", "右"),
    DirectionPrompt("Giri a sinistra.", "向左转。", "左"),
    DirectionPrompt("Dia precedenza ai veicoli provenienti da destra.", "让右方来车先行。", "右"),
    DirectionPrompt("Mantenga la sinistra per svoltare.", "转弯前靠左。", "左"),
    DirectionPrompt("Alla prossima giri a destra.", "下一个路口右转。", "右"),
    DirectionPrompt("La strada curva verso sinistra.", "道路向左弯。", "左")
)

@Composable
internal fun ProDirectionTrainingScreen(
    track: ProTrack,
    progress: ProPracticeProgress,
    version: Int,
    changed: () -> Unit,
    onBack: () -> Unit
) {
    // System back goes to the same callback as the top bar's back button.
    BackHandler(onBack = onBack)
    val setPracticeVisible = LocalProPracticeVisibility.current
    // Sets visibility true on entry and false on disposal; keying on the setter repeats that pair
    // if a different setter is provided.
    DisposableEffect(setPracticeVisible) {
        setPracticeVisible(true)
        onDispose { setPracticeVisible(false) }
    }
    // The progress object is not a key, so the stats are re-read only when the track or the
    // version value changes.
    val stats = remember(track, version) { progress.directionStats(track) }
    // Keyed on the track name, so switching tracks resets the index, the revealed answer, the
    // attempt id and the start time; the state also survives configuration changes.
    val promptIndex = rememberSaveable(track.name) { mutableIntStateOf(0) }
    val revealed = rememberSaveable(track.name) { mutableStateOf<String?>(null) }
    val attemptId = rememberSaveable(track.name) { mutableStateOf(UUID.randomUUID().toString()) }
    // Uses time since boot, which does not jump when the wall clock is changed.
    val promptStartedAt = rememberSaveable(track.name) { mutableLongStateOf(SystemClock.elapsedRealtime()) }
    val solved = stats.correct
    val total = stats.total
    // The modulo keeps any non-negative index in range, for example 7 % 6 = 1 picks the second
    // prompt.
    val currentPrompt = directionPrompts[promptIndex.intValue % directionPrompts.size]

    Column(Modifier.fillMaxSize().background(AppBackground)) {
        ProDirectionTopBar("方向训练", onBack)
        LazyColumn(
            contentPadding = PaddingValues(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item { ProDirectionProgressItem(solved, total) }
            // The zero-height item still adds one extra 16dp spacedBy gap, so the header and the
            // prompt end up 32dp apart.
            item { Spacer(Modifier.height(0.dp)) }
            item { DirectionPromptCard(currentPrompt) }
            item {
                ProDirectionChoiceItem(
                    prompt = currentPrompt,
                    selected = revealed,
                    progress = progress,
                    track = track,
                    attemptId = attemptId,
                    index = promptIndex,
                    startedAt = promptStartedAt,
                    changed = changed
                )(this)
            }
            // The feedback item exists only after an answer has been stored in the shared revealed
            // state.
            if (revealed.value != null) {
                item {
                    DirectionCardItem(
                        prompt = currentPrompt,
                        selected = revealed,
                        index = promptIndex,
                        attemptId = attemptId,
                        startedAt = promptStartedAt
                    )(this)
                }
            }
        }
    }
}

/**
 * Light theme uses a fixed color, while dark theme follows the color scheme.
 */
internal val proDirectionPrimaryText: Color
    @Composable get() = if (isSystemInDarkTheme()) MaterialTheme.colorScheme.onSurface else profileText

internal val proDirectionSecondaryText: Color
    @Composable get() = if (isSystemInDarkTheme()) MaterialTheme.colorScheme.onSurfaceVariant else profileSecondary

@Composable
private fun ProDirectionTopBar(title: String, onBack: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .height(66.dp)
            .padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBack) { Icon(AppIcons.Back, "返回") }
        ProChineseText(
            title,
            Modifier.weight(1f),
            textAlign = TextAlign.Center,
            fontSize = 20.sp,
            fontWeight = FontWeight.Black,
            color = proDirectionPrimaryText
        )
        // Matches the 48dp back button on the left, so the weighted title is centered across the
        // full row.
        Spacer(Modifier.size(48.dp))
    }
}
