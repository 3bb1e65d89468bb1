/*
 * Broadcast receiver that plans reminders again after a boot or a clock or time zone change, and
 * treats every other broadcast as the alarm to deliver one.
 */
package com.zalvetro.pro

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ProReminderReceiver : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        if (intent.action in
            listOf(
                Intent.ACTION_BOOT_COMPLETED,
                Intent.ACTION_TIMEZONE_CHANGED,
                Intent.ACTION_TIME_CHANGED,
            )
        ) {
            ProReminder.reschedule(context)
        } else {
            ProReminder.deliver(context)
        }
    }
}
