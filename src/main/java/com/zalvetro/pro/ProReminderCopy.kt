/*
 * Holds the reminder kind together with the notification's title and body text.
 */
package com.zalvetro.pro

data class ProReminderCopy(val kind: ProReminderKind, val title: String, val body: String)
