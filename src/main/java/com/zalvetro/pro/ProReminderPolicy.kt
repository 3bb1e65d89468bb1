/*
 * Picks which study reminder to show and writes its Chinese title and body. copy chooses a kind
 * from practice state, options and dates, then hands it to example for the text. shouldDeliver is
 * a separate gate that allows one delivery per calendar day by comparing a stored ISO date string.
 */
package com.zalvetro.pro

import java.time.LocalDate
import java.time.temporal.ChronoUnit

object ProReminderPolicy {
    fun copy(
        track: ProTrack,
        date: LocalDate,
        practiced: Boolean = false,
        wrongCount: Int = 0,
        examDate: LocalDate? = null,
        lastPractice: LocalDate? = null,
        anchor: LocalDate = date,
        options: ProReminderOptions = ProReminderOptions(),
        unfinishedCount: Int = 0,
        favoriteCount: Int = 0,
        premium: Boolean = true,
    ): ProReminderCopy? {
        // No reminder for a track outside selectableLearningGoals, or once today's practice is
        // done.
        if (track !in selectableLearningGoals || practiced) return null
        // This is negative once the exam date has passed, which keeps it out of the EXAM range
        // below.
        val days = examDate?.let { ChronoUnit.DAYS.between(date, it) }
        // With no recorded practice, idleness is counted from anchor, which defaults to date and
        // so gives zero.
        val idleDays = ChronoUnit.DAYS.between(lastPractice ?: anchor, date)
        // The first matching branch wins, so unfinished work outranks an exam within 14 days,
        // which outranks three or more idle days.
        val kind = when {
            options.unfinished && unfinishedCount > 0 -> ProReminderKind.UNFINISHED
            options.exam && premium && days != null && days in 0..14 -> ProReminderKind.EXAM
            idleDays >= 3 -> ProReminderKind.RETURN
            // Review fires only on epoch days divisible by three, e.g. day 19800 gives 0 but 19801
            // gives 1; floorMod keeps days before 1970 non-negative.
            options.review && premium && (wrongCount > 0 || favoriteCount > 0) && Math.floorMod(date.toEpochDay(), 3L) == 0L -> ProReminderKind.REVIEW
            else -> ProReminderKind.DAILY
        }
        return example(track, kind, days, unfinishedCount)
    }

    fun example(
        track: ProTrack,
        kind: ProReminderKind,
        days: Long? = null,
        unfinishedCount: Int = 8,
    ): ProReminderCopy {
        val target = StudyPolicy.dailyQuestionTarget(track.name)
        val focus = when (track) {
            ProTrack.CQC_COMMON -> "职业驾驶员公共知识"
            ProTrack.CQC_MERCI -> "公共知识＋货运专项"
            ProTrack.CQC_PERSONE -> "公共知识＋客运专项"
            ProTrack.PATENTE_C -> "货车制动、重量尺寸与装载安全"
            ProTrack.PATENTE_D -> "乘客安全、车门与紧急出口"
            ProTrack.CAP_KB -> "出租车与租赁客运，A/B/C 三选一"
        }
        val (title, body) = when (kind) {
            ProReminderKind.DAILY -> "今天从几题开始" to "今天还没练，回来学一点$focus。今日 $target 题可分两组，进度会保存。"
            ProReminderKind.UNFINISHED -> "接着上次的位置练" to "${track.label} 有一轮练习还剩 $unfinishedCount 题。进度已保存，今天可以从上次的位置继续。"
            ProReminderKind.REVIEW -> "把容易错的题再看一遍" to "今天还没练，可以先复习 ${track.label} 的错题与收藏，再继续今日 $target 题。"
            ProReminderKind.EXAM -> "给考试留一点练习时间" to (
                when {
                    days == 0L -> "今天是你设置的考试日期。"
                    days != null -> "离你设置的考试日期还有 $days 天。"
                    else -> "按你设置的考试日期安排练习。"
                } + "今日 $target 题按自己的节奏练，先读清题干条件。"
            )
            ProReminderKind.RETURN -> "从几题找回节奏" to "你的 ${track.label} 学习进度已保留。今天从几题重新开始，今日 $target 题不用一次做完。"
        }
        return ProReminderCopy(kind, "${track.label} · $title", body)
    }

    /**
     * lastDelivered must hold the previous day in LocalDate's yyyy-MM-dd form, or a reminder can
     * repeat on the same day.
     */
    fun shouldDeliver(
        enabled: Boolean,
        permitted: Boolean,
        practiced: Boolean,
        lastDelivered: String?,
        today: LocalDate,
    ): Boolean = enabled && permitted && !practiced && lastDelivered != today.toString()
}
