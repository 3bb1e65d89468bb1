package com.zalvetro.pro

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Profile list: header, status, stats, expiry, contact, actions, history, membership,
// then the feature groups (members see their unlocked features first), each group
// filtered by what the track supports and laid out two per row.
@Composable
fun ProProfileScreen(
    modifier: Modifier,
    listState: LazyListState,
    track: ProTrack,
    isActive: Boolean,
    isMember: Boolean,
    expiry: String,
    snapshot: ProPracticeSnapshot,
    history: List<ProMockHistoryEntry>,
    count: Int,
    answerStats: ProProfileAnswerStats,
    onFeature: (String) -> Unit,
    onContact: () -> Unit,
    onReview: () -> Unit,
    content: @Composable () -> Unit = {},
    offset: Int = 0,
    dailyTarget: Int = StudyPolicy.dailyQuestionTarget(track.name)
) {
    // Only the ten newest entries feed the stats item, while the history item below gets the full
    // list and count.
    val recentHistory = history.take(10)

    LazyColumn(
        modifier = modifier
            .fillMaxWidth()
            .background(appBackground),
        state = listState,
        verticalArrangement = Arrangement.spacedBy(16.dp),
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 14.dp, bottom = 24.dp)
    ) {
        item { ProfileHeaderItem(onFeature) }
        item { ProfileStatusItem(isActive, isMember, onFeature) }
        item { ProfileStatsItem(snapshot, answerStats, offset, dailyTarget, recentHistory) }
        item { ProfileExpiryItem(isMember, expiry, onFeature) }
        item { ProfileContactItem(onFeature) }
        item { ProfileActionsItem(track, onContact, onReview) }
        item { ProfileHistoryItem(snapshot, onFeature, history, count) }
        item { ProfileMembershipItem(isMember) }
        val profileFeatureGroups = if (isMember) {
            listOf(
                Triple("已解锁会员功能", "这些功能已经可以直接使用", MemberFeatures),
                Triple("免费功能", "基础功能随时查看", FreeFeatures)
            )
        } else {
            listOf(
                Triple("免费功能", "基础功能随时查看", FreeFeatures),
                Triple("会员功能", "点击会员功能，直接开通使用", MemberFeatures)
            )
        }
        profileFeatureGroups.forEach { (title, subtitle, features) ->
            item {
                // The group header is still shown when the track supports none of its features.
                ProfileGroupHeaderItem(title, subtitle)
            }
            // With 5 supported features, chunked(2) gives rows of 2, 2 and 1, and never an empty
            // row, so first() always has a route.
            items(
                items = features.filter { ProGoalContent.supportsFeature(it.route, track) }.chunked(2),
                key = { rowFeatures -> "profile.feature.${rowFeatures.first().route}" }
            ) { rowFeatures ->
                ProfileFeatureRow(rowFeatures, title, isMember, onFeature, dailyTarget, track)
            }
        }
        // The caller's extra content always comes after every feature group.
        item { ProfileContentItem(content) }
    }
}
