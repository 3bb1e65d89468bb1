/*
 * Passes a dashboard's notification list and unread data to a feed card and handles taps on its
 * items. A tapped item with a challengeId stores that id right away. An unread item is also marked
 * read in the background, and on success refresh runs with the shared loading, dashboard and
 * message holders.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 通知 Feed：
 * - 点击携带 challengeId 的通知时记录该挑战
 * - 点击未读通知时标记已读，成功后刷新面板
 */
@Composable
fun LazyItemScope.ProStudyTeamNotificationItem(
    value: ProStudyTeamDashboard,
    challengeId: MutableState<String?>,
    scope: CoroutineScope,
    service: ProStudyTeamService?,
    loading: MutableState<Boolean>,
    dashboard: MutableState<ProStudyTeamDashboard?>,
    message: MutableState<String?>,
) {
    val notifications = value.notifications
    val unread = value.unreadNotifications
    NotificationFeedCard(
        notifications = notifications,
        unread = unread,
        onNotificationClick = remember(challengeId, scope, service) {
            { notification: ProStudyTeamNotification ->
                notification.challengeId?.let { challengeId.value = it }
                // Read notifications skip the service call entirely.
                if (notification.isUnread) {
                    scope.launch {
                        val result = runCatching { service!!.markNotificationRead(notification.id) }
                        // refresh is called only when marking read succeeds, and this handler sets
                        // no message on failure.
                        if (result.isSuccess) refresh(service, scope, loading, dashboard, message)
                    }
                }
            }
        },
    )
}
