/*
 * Shows a full-width button that asks the system for the notification permission. A click builds a
 * scope from the application's owner and the current goal. It starts a request only when that
 * scope matches the account's user ID and goal, and the pending request in permissionRequest
 * disables the button.
 */
package com.zalvetro.pro

import android.Manifest
import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyItemScope.ProProfileSettingsPermissionItem(
    context: Context,
    currentPermissionGoal: State<ProTrack>,
    account: ProDirectAccount,
    permissionRequest: MutableState<ProReminderPermissionScope?>,
    systemPermission: ManagedActivityResultLauncher<String, Boolean>
) {
    // The button stays disabled while a request is pending, until something else resets
    // permissionRequest to null.
    val enabled = permissionRequest.value == null
    Button(
        onClick = remember(
            context,
            currentPermissionGoal,
            account,
            permissionRequest,
            systemPermission
        ) {
            {
                // If the application context is not a ProLearningContext, the owner is null.
                val app = context.applicationContext as? ProLearningContext
                val requestOwner = app?.owner
                // The goal is read when clicked, so the request targets the track current at that
                // moment.
                val requestGoal = currentPermissionGoal.value
                val request = ProReminderPermissionScope(requestOwner, requestGoal)
                // Only ask the system when the request still belongs to the signed-in account and current goal
                if (request.matches(account.userID, currentPermissionGoal.value)) {
                    // The request is stored before launch, so it is already set and the button is
                    // already disabled when the launcher's Boolean result comes back.
                    permissionRequest.value = request
                    // This asks for the runtime notification permission by its manifest name. The
                    // launcher delivers the user's answer as a Boolean.
                    systemPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        },
        enabled = enabled,
        modifier = Modifier
            .fillMaxWidth()
            .height(54.dp),
        shape = RoundedCornerShape(17.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = primaryBlue
        )
    ) {
        androidx.compose.material3.Text("开启系统通知")
    }
}
