/*
 * Lets the user switch the daily study reminder on and off, set its time and choose which reminder
 * kinds it may send. All values are read from and written through ProReminder. The toggle state is
 * loaded once on entry and changes only after ProReminder accepts the change, so a failed start or
 * a refused permission leaves the switch off with an error line below.
 */
package com.zalvetro.pro

import android.Manifest
import android.app.TimePickerDialog
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Switch
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The daily study reminder of the goal: on or off (asking for the notification permission where
 * Android needs it), its time, and which reminder kinds it may send.
 */
@Composable
fun ProReminderControls(track: ProTrack) {
    val context = LocalContext.current
    // Read once on first composition; a change made elsewhere is not picked up while this stays on
    // screen.
    var enabled by remember { mutableStateOf(ProReminder.enabled(context)) }
    var time by remember { mutableStateOf(ProReminder.time(context)) }
    var options by remember { mutableStateOf(ProReminder.options(context)) }
    var message by remember { mutableStateOf<String?>(null) }
    fun turnOn() {
        // Starting the reminder uses the chosen hour, the chosen minute and the goal's name; a
        // thrown error is shown as the message instead of turning the switch on.
        runCatching { ProReminder.enable(context, time.first, time.second, track.name) }
            .onSuccess { enabled = true; message = null }
            .onFailure { message = it.message }
    }
    // Called with the user's answer to the permission request; only a grant goes on to start the
    // reminder.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) turnOn() else message = "没有通知权限，无法提醒。"
    }
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ProChineseText("每日学习提醒", Modifier.weight(1f), profileText, fontWeight = FontWeight.Bold)
            // Turning off cancels at once. Turning on starts directly if notifications are
            // allowed, asks for POST_NOTIFICATIONS on Android 13 and later, and on older versions
            // can only point to system settings.
            Switch(checked = enabled, modifier = Modifier.proChineseSemantics("每日学习提醒"), onCheckedChange = { on ->
                when {
                    !on -> {
                        ProReminder.cancel(context)
                        enabled = false
                    }
                    ProReminder.permitted(context) -> turnOn()
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> permission.launch(Manifest.permission.POST_NOTIFICATIONS)
                    else -> message = "请在系统设置里允许本应用发送通知。"
                }
            })
        }
        if (enabled) {
            // The picker uses the 24-hour clock, and the label pads hour and minute, so 7 and 5
            // read as 07:05.
            TextButton(onClick = {
                TimePickerDialog(context, { _, hour, minute ->
                    ProReminder.setTime(context, hour, minute)
                    // The time is stored before the local state changes.
                    time = hour to minute
                }, time.first, time.second, true).show()
            }) { ProChineseText("提醒时间 %02d:%02d".format(time.first, time.second), color = primaryBlue) }
            // The list order decides the index used below: 0 is unfinished practice, 1 the exam
            // reminder, and any other index the wrong-question review.
            listOf(
                "未完成的练习" to options.unfinished,
                "考前提醒" to options.exam,
                "错题复习" to options.review,
            ).forEachIndexed { index, (label, on) ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    ProChineseText(label, Modifier.weight(1f), profileSecondary)
                    // The new options are assigned first, so updateOptions saves them with this
                    // switch already changed.
                    Switch(checked = on, onCheckedChange = { value ->
                        options = when (index) {
                            0 -> options.copy(unfinished = value)
                            1 -> options.copy(exam = value)
                            else -> options.copy(review = value)
                        }
                        ProReminder.updateOptions(context, options)
                    })
                }
            }
        }
        // The last error, if any; it is cleared only when turning on succeeds.
        message?.let { ProChineseText(it, color = errorRed) }
    }
}
