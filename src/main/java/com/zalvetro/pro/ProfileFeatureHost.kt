package com.zalvetro.pro

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

// Routes of the profile that switch to another tab.
private val ProfileTabRoutes = mapOf("categories" to 1, "records" to 2, "mock" to 3)


/**
 * Tab 4: the profile page, and the screen of the feature a card or row opens (onFeature). Back
 * returns from a feature to the profile page.
 */
@Composable
fun ProfileFeatureHost(
    modifier: Modifier,
    questions: List<ProQuestion>,
    learning: ProLearningBundle?,
    images: List<ProLearningImage>,
    exams: List<ProExamProfile>,
    track: ProTrack,
    selectTrack: (ProTrack) -> Unit,
    progress: ProPracticeProgress,
    recordsRevision: Int,
    onExamActiveChanged: (Boolean) -> Unit,
    initialFeature: String?,
    onClose: (() -> Unit)?,
    onSelectTab: (Int) -> Unit,
    listState: LazyListState,
    onProgressChanged: () -> Unit,
) {
    val account = LocalProAccount.current
    var feature by rememberSaveable { mutableStateOf(initialFeature) }
    val back = {
        feature = null
        onClose?.invoke()
        Unit
    }
    BackHandler(enabled = feature != null, onBack = back)
    val onFeature: (String) -> Unit = { route ->
        ProfileTabRoutes[route]?.let(onSelectTab)
        // Routes whose screens are not joined yet do nothing.
        if (route == "exam_history") feature = route
    }
    when (feature) {
        "exam_history" -> ProExamHistoryScreen(progress, track, questions, back)
        else -> {
            val snapshot = remember(track, recordsRevision) { progress.snapshot(track) }
            val history = remember(track, recordsRevision) { progress.mockHistory(track) }
            val answerStats = remember(track, recordsRevision) { progress.profileAnswerStats(track) }
            ProProfileScreen(
                modifier = modifier,
                listState = listState,
                track = track,
                isActive = account.signedIn,
                isMember = account.active,
                expiry = account.expires,
                snapshot = snapshot,
                history = history,
                count = history.size,
                answerStats = answerStats,
                onFeature = onFeature,
                // The support card's rating and contact entries are still being prepared (its labels
                // say so).
                onContact = {},
                onReview = {},
                offset = progress.dailyCompleted(track),
                dailyTarget = progress.dailyTarget(track),
            )
        }
    }
}
