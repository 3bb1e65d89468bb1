/*
 * Schedules and posts one daily study reminder notification, with its settings and per-user,
 * per-track state kept in a private preferences file. Setting changes, goal changes and recorded
 * practice all end in reschedule, which arms a single alarm for the configured time today, or for
 * tomorrow. When the alarm fires, ProReminderReceiver is expected to call deliver. It rebuilds the
 * message through copy, posts the notification if the policy allows, records the day and re-arms
 * the alarm, so each delivery schedules the next.
 */
package com.zalvetro.pro

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Build
import java.time.LocalDate
import java.time.ZonedDateTime

internal object ProReminder {
    private const val ID = 4201
    private const val CHANNEL = "study_reminder"
    private fun prefs(c: Context): SharedPreferences = c.getSharedPreferences("pro_reminder_schedule", Context.MODE_PRIVATE)
    private fun owner(c: Context) = (c.applicationContext as? ProLearningContext)?.owner ?: "guest"
    /**
     * The request code and intent are the same on every call, so each call yields a matching
     * PendingIntent. A new alarm therefore replaces the old one, and cancel removes it.
     */
    private fun pending(c: Context) = PendingIntent.getBroadcast(c, ID, Intent(c, ProReminderReceiver::class.java), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    /**
     * Below Android 13 there is no runtime permission to check, but notifications must still be
     * enabled for the app.
     */
    fun permitted(c: Context) = (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || c.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) && c.getSystemService(NotificationManager::class.java).areNotificationsEnabled()
    private fun parse(value: String?) = selectableLearningGoals.find { it.name == value || it.label == value }

    fun enabled(c: Context) = prefs(c).getBoolean("enabled", false)
    internal fun options(c: Context) = prefs(c).let { prefs -> ProReminderOptions(prefs.getBoolean("unfinished", true), prefs.getBoolean("exam", true), prefs.getBoolean("review", true)) }
    internal fun updateOptions(c: Context, options: ProReminderOptions) {
        prefs(c).edit().putBoolean("unfinished", options.unfinished).putBoolean("exam", options.exam).putBoolean("review", options.review).commit()
        // A notification already on screen may reflect the old options, so it is removed before
        // the alarm is re-armed.
        c.getSystemService(NotificationManager::class.java).cancel(ID); reschedule(c)
    }
    fun setTime(c: Context, hour: Int, minute: Int) { require(hour in 0..23 && minute in 0..59); prefs(c).edit().putInt("hour", hour).putInt("minute", minute).commit(); reschedule(c) }
    /**
     * Stored values are clamped, and missing values fall back to 20:00.
     */
    fun time(c: Context) = prefs(c).let { it.getInt("hour", 20).coerceIn(0, 23) to it.getInt("minute", 0).coerceIn(0, 59) }
    fun followGoal(c: Context, goal: String) {
        val track = parse(goal) ?: return
        val prefs = prefs(c)
        val previousOwner = prefs.getString("owner", null)
        // Switching to a different owner turns the reminder off through cancel, which resets
        // enabled to false.
        if (previousOwner != null && previousOwner != owner(c)) cancel(c)
        val trackChanged = parse(prefs.getString("goal", null)) != track || previousOwner != owner(c)
        val edit = prefs.edit().putString("owner", owner(c)).putString("goal", track.name)
        // The anchor is written only the first time an owner and track pair is seen, so later
        // calls keep the original start date.
        if (!prefs.contains("anchor.${owner(c)}.${track.name}")) edit.putString("anchor.${owner(c)}.${track.name}", LocalDate.now().toString())
        edit.commit()
        if (trackChanged) c.getSystemService(NotificationManager::class.java).cancel(ID)
        reschedule(c)
    }
    /**
     * followGoal runs before enabled is set, so its reschedule returns early. The final reschedule
     * arms the alarm using the new hour and minute. If notifications are not allowed, check throws
     * and nothing is stored.
     */
    fun enable(c: Context, hour: Int, minute: Int, goal: String) { require(hour in 0..23 && minute in 0..59); val track = requireNotNull(parse(goal)); check(permitted(c)) { "请先允许学习提醒。" }; followGoal(c, track.name); val edit = prefs(c).edit().putBoolean("enabled", true).putInt("hour", hour).putInt("minute", minute); if (!prefs(c).contains("anchor.${owner(c)}.${track.name}")) edit.putString("anchor.${owner(c)}.${track.name}", LocalDate.now().toString()); edit.commit(); reschedule(c) }
    // Learning context for the owner stored with the schedule, not necessarily the current one.
    private fun learning(c: Context): ProLearningContext {
        // Unwrap an existing ProLearningContext so the new wrapper sits directly on the base
        // context.
        val base = ((c.applicationContext as? ProLearningContext)?.baseContext ?: c.applicationContext)!!
        // A stored "guest" owner becomes a null owner.
        return ProLearningContext(base, prefs(c).getString("owner", "guest").takeIf { it != "guest" })
    }
    /**
     * Returns null when no goal is stored, or when the policy finds nothing to remind about.
     * reschedule and deliver treat null as nothing due.
     */
    private fun copy(c: Context, today: LocalDate): ProReminderCopy? {
        val prefs = prefs(c)
        val track = parse(prefs.getString("goal", null)) ?: return null
        val learning = learning(c)
        val progress = ProPracticeProgress(learning)
        val learned = progress.studyDays(track).filter { it.second.optInt("total") > 0 }
        val answeredDay = prefs.getString("answered.${prefs.getString("owner", "guest")}.${track.name}", null)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
        // Days after today are dropped, so the latest remaining day is the most recent past or
        // current practice.
        val learningDays = (learned.mapNotNull { runCatching { LocalDate.parse(it.first) }.getOrNull() } + listOfNotNull(answeredDay)).filterNot { it.isAfter(today) }
        val previousDay = learningDays.maxOrNull()
        val plan = learning.getSharedPreferences("pro_study_plan", Context.MODE_PRIVATE).getString("exam_date.${track.name}", null)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
        // If no anchor is stored or it cannot be parsed, today is used.
        val anchor = prefs.getString("anchor.${prefs.getString("owner", "guest")}.${track.name}", null)?.let { runCatching { LocalDate.parse(it) }.getOrNull() } ?: today
        val snapshot = progress.snapshot(track)
        val identity = prefs.getString("owner", null)?.takeIf { it != "guest" }
        // Only a non-guest owner with remaining offline access greater than zero counts as owned.
        val owned = identity != null && ProOfflineAccess(learning).remaining(identity) > 0L
        return ProReminderPolicy.copy(track, today, learned.any { it.first == today.toString() } || answeredDay == today, snapshot.wrongIds.size, plan, previousDay, anchor, options(c), progress.unfinishedCount(track), snapshot.favoriteIds.size, owned)
    }
    fun reschedule(c: Context) {
        val prefs = prefs(c)
        if (!prefs.getBoolean("enabled", false)) return
        // Example: with the 20:00 default and a current time of 21:30, next becomes today at
        // 20:00. That is not after now, so the alarm is moved to tomorrow at 20:00.
        val now = ZonedDateTime.now(); val (hour, minute) = time(c)
        var next = now.withHour(hour).withMinute(minute).withSecond(0).withNano(0)
        // Move to tomorrow if today's slot passed, nothing is due, or today's reminder was already shown.
        if (!next.isAfter(now) || copy(c, now.toLocalDate()) == null || prefs.getString("last_day", null) == now.toLocalDate().toString()) next = next.plusDays(1)
        c.getSystemService(AlarmManager::class.java).setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.toInstant().toEpochMilli(), pending(c))
    }
    /**
     * Records today as answered for the current owner before re-evaluating, so copy sees practice
     * even when studyDays has no entry for today.
     */
    fun markPractice(c: Context, track: ProTrack) { prefs(c).edit().putString("answered.${owner(c)}.${track.name}", LocalDate.now().toString()).commit(); practiceChanged(c, track) }
    fun practiceChanged(c: Context, track: ProTrack) {
        val prefs = prefs(c)
        // Practice on another track, or by an owner other than the stored one, does not affect the
        // reminder.
        if (prefs.getString("owner", "guest") != owner(c) || parse(prefs.getString("goal", null)) != track) return
        val today = LocalDate.now()
        // If practice leaves nothing to remind about, a reminder already shown today is withdrawn.
        if (copy(c, today) == null) c.getSystemService(NotificationManager::class.java).cancel(ID)
        reschedule(c)
    }
    /**
     * Only the enabled flag is cleared. The time, goal, anchors and answered dates stay stored for
     * a later enable.
     */
    fun cancel(c: Context) { prefs(c).edit().putBoolean("enabled", false).commit(); c.getSystemService(AlarmManager::class.java).cancel(pending(c)); c.getSystemService(NotificationManager::class.java).cancel(ID) }
    fun deliver(c: Context) {
        val prefs = prefs(c)
        if (!prefs.getBoolean("enabled", false)) return
        // The goal selected in the learning settings takes precedence. If it cannot be parsed, the
        // reminder is turned off instead of following it.
        val savedGoal = learning(c).getSharedPreferences("pro_learning_goal", Context.MODE_PRIVATE).getString("selected_learning_goal_v1", null)
        if (savedGoal != null && parse(savedGoal) != parse(prefs.getString("goal", null))) {
            if (parse(savedGoal) == null) { cancel(c); return }
            followGoal(learning(c), savedGoal)
        }
        val today = LocalDate.now()
        val copy = copy(c, today)
        // When delivery is skipped, the alarm is still re-armed so the daily chain continues.
        if (!ProReminderPolicy.shouldDeliver(true, permitted(c), copy == null, prefs.getString("last_day", null), today) || copy == null) { reschedule(c); return }
        val manager = c.getSystemService(NotificationManager::class.java)
        // Re-creating a channel with an existing ID leaves its settings unchanged and only updates
        // its name.
        manager.createNotificationChannel(NotificationChannel(CHANNEL, ProChineseDisplay.text(c, "未练自动提醒"), NotificationManager.IMPORTANCE_DEFAULT))
        // If no route is produced, nothing is posted.
        val route = ProReminderTap.decode(1, prefs.getString("owner", "guest"), parse(prefs.getString("goal", null))?.name, copy.kind.name) ?: return
        val tap = PendingIntent.getActivity(c, ID, ProReminderRouteBus.intent(c, route), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        // Tapping opens the route and dismisses the notification. Reposting under the same ID does
        // not alert again.
        val notification = Notification.Builder(c, CHANNEL).setSmallIcon(android.R.drawable.ic_menu_agenda).setContentTitle(ProChineseDisplay.text(c, copy.title)).setContentText(ProChineseDisplay.text(c, copy.body)).setStyle(Notification.BigTextStyle().bigText(ProChineseDisplay.text(c, copy.body))).setContentIntent(tap).setAutoCancel(true).setOnlyAlertOnce(true).setColor(0xFF0B5FFF.toInt()).setCategory(Notification.CATEGORY_REMINDER)
        // The mascot icon is added only when enabled in onboarding. Any failure to open or decode
        // the asset leaves the notification without a large icon.
        parse(prefs.getString("goal", null))?.let { track ->
            if (c.getSharedPreferences("pro_onboarding", Context.MODE_PRIVATE).getBoolean("mascot_enabled", true)) runCatching { c.assets.open(mascotPath(track)).use { BitmapFactory.decodeStream(it) } }.getOrNull()?.let { notification.setLargeIcon(it) }
        }
        manager.notify(ID, notification.build())
        // Recording the day stops a second delivery today and makes reschedule pick tomorrow.
        prefs.edit().putString("last_day", today.toString()).commit(); reschedule(c)
    }
}
