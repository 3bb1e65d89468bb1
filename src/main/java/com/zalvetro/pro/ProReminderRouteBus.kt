/*
 * Carries a tapped reminder into MainActivity. intent builds the launch Intent with the tap's
 * fields as extras, receive decodes them into a pending Request, and the screen calls consume once
 * it has routed that request.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow

object ProReminderRouteBus {
    data class Request(
        val id: String,
        val tap: ProReminderTap,
    )

    private const val ACTION = "com.zalvetro.pro.OPEN_STUDY_REMINDER"
    private const val VERSION = "pro.reminder.version"
    val pending = MutableStateFlow<Request?>(null)

    fun intent(
        context: Context,
        tap: ProReminderTap,
    ): Intent =
        Intent(context, MainActivity::class.java).apply {
            action = ACTION
            // A random URI keeps each Intent distinct, because Intent equality compares data but
            // not extras.
            data = Uri.parse("kaopatentepro-reminder://open/${UUID.randomUUID()}")
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra(VERSION, 1)
            putExtra("pro.reminder.owner", tap.owner)
            putExtra("pro.reminder.goal", tap.goal.name)
            putExtra("pro.reminder.kind", tap.kind.name)
        }

    fun receive(intent: Intent?) {
        if (intent?.action != ACTION) return
        val tap =
            ProReminderTap.decode(
                version = intent.getIntExtra(VERSION, 0),
                owner = intent.getStringExtra("pro.reminder.owner"),
                goal = intent.getStringExtra("pro.reminder.goal"),
                kind = intent.getStringExtra("pro.reminder.kind"),
            )
        // With the version removed, a second receive of the same Intent decodes to null and is not
        // routed twice.
        intent.removeExtra(VERSION)
        // A fresh id lets consume clear only this request, not a newer one posted in the meantime.
        if (tap != null) pending.value = Request(UUID.randomUUID().toString(), tap)
    }

    fun consume(request: Request) {
        if (pending.value?.id == request.id) pending.value = null
    }
}
