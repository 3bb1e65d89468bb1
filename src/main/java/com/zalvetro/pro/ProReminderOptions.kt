/*
 * Three switches, each on by default, that gate unfinished, exam and review reminders.
 */
package com.zalvetro.pro

data class ProReminderOptions(
    val unfinished: Boolean = true,
    val exam: Boolean = true,
    val review: Boolean = true,
)
