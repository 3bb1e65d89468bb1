/*
 * Shows the notification group, passing the current permission flag to the reminder rows and
 * letting them write a permission result back into the shared state.
 */
package com.zalvetro.pro

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color

@Composable
internal fun LazyItemScope.ProProfileSettingsNotificationItem(
    track: ProTrack,
    open: (String) -> Unit,
    notificationsPermitted: MutableState<Boolean?>
) {
    ProProfileSettingsGroup("通知", Color(0xFFFFF4E8)) {
        // Reading the value here subscribes the group to changes, so it recomposes when a result
        // is written. A null value is passed through as is.
        val permitted = notificationsPermitted.value
        // Keyed on the state holder, so the callback is rebuilt only when a different holder is
        // passed in.
        val systemPermission = remember(
            notificationsPermitted
        ) {
            { nextGranted: Boolean ->
                notificationsPermitted.value = nextGranted
            }
        }
        ProSettingsReminderRows(
            track = track,
            open = open,
            permissionGranted = permitted,
            onPermissionResult = systemPermission
        )
    }
}
