/*
 * Defines the reminder types, each carrying the label shown for it.
 */
package com.zalvetro.pro

enum class ProReminderKind(val label: String) {
    DAILY("今日未练"),
    UNFINISHED("继续未完成练习"),
    REVIEW("错题复习"),
    EXAM("考前练习"),
    RETURN("找回节奏")
}
