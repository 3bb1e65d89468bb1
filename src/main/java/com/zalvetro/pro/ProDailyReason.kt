/*
 * Lists the reasons a question can enter the daily plan, each pairing a raw code string with badge
 * text.
 */
package com.zalvetro.pro

enum class ProDailyReason(val raw: String, val badge: String) {
    NEW("new_coverage", "新题推进 · 优先刷未做题"),
    REVIEW("spaced_review", "间隔复习 · 巩固旧错题"),
    WEAK("weak_topic", "弱项强化 · 攻克薄弱章"),
    TRAP("trap_keyword", "易错陷阱 · 攻克难题"),
    RANDOM("exam_random", "全真提速 · 混合练题感"),
}
