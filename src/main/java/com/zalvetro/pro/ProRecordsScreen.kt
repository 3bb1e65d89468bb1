/*
 * Builds the study-records screen for one track from the day records, per-day targets and mock
 * exam history that learning provides, and lays them out as a LazyColumn of cards. The exam date
 * is kept in SharedPreferences under a key per track name, and saveExam changes it in both the
 * Compose state and the preferences. The selected day and the shown month are state holders that
 * the calendar and day-summary cards receive and can change. The month totals, streaks and reward
 * unlock states are all worked out from the same day map, which is keyed by ISO day strings.
 */
package com.zalvetro.pro

import android.app.DatePickerDialog
import android.content.Context
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.TextStyle
import java.util.Locale

/**
 * The remembered lookups are rebuilt only when track or refreshKey changes, so the caller must
 * change refreshKey to reload data after new answers are saved.
 */
@Composable
fun ProRecordsScreen(m: Modifier, track: ProTrack, selectTrack: (ProTrack) -> Unit, learning: ProPracticeProgress, refreshKey: Int) {
    val context = LocalContext.current
    // Each study day's total and correct counts become a ProRecordDay under that day's string key,
    // and this map is what every later count and streak reads.
    val dayRecords = remember(track, refreshKey) { learning.studyDays(track).associate { (day, item) -> day to ProRecordDay(item.optInt("total"), item.optInt("correct")) } }
    val journal = ProRecordSnapshot(dayRecords)
    val examHistory = remember(track, refreshKey) { learning.mockHistory(track) }
    val dailyPlanTargets = remember(track, refreshKey) { learning.studyDayTargets(track) }
    // Unlike the lookups above, this is not remembered, so it is read again on every
    // recomposition.
    val dailyTarget = learning.dailyTarget(track)
    val studyPrefs = remember(context) { context.getSharedPreferences("pro_study_plan", Context.MODE_PRIVATE) }
    // Keyed by track, so switching tracks reads that track's own saved date, and each track keeps
    // a separate exam date.
    var examDate by remember(track) { mutableStateOf(studyPrefs.getString("exam_date.${track.name}", null)) }
    // Sets the state first so the screen recomposes at once, then writes the key in the background
    // with apply(). Passing null removes the key instead of storing an empty value.
    val saveExam: (String?) -> Unit = { date -> examDate = date; if (date == null) studyPrefs.edit().remove("exam_date.${track.name}").apply() else studyPrefs.edit().putString("exam_date.${track.name}", date).apply() }
    val today = LocalDate.now()
    // These are kept as state objects, not just delegates, so CalendarCard and DaySummaryItem can
    // write them. Both reset to the current date and month when the track changes.
    val selectedState = remember(track) { mutableStateOf(today) }
    val monthState = remember(track) { mutableStateOf(YearMonth.from(today)) }
    var selected by selectedState
    var month by monthState
    // Monday-first calendar: empty cells before the first day of the month
    val lead = month.atDay(1).dayOfWeek.value - 1
    // For example, if the month starts on a Wednesday (dayOfWeek value 3), lead is 2, so cells are
    // null, null, 1, 2 … up to the last day of the month.
    val cells = List<Int?>(lead) { null } + (1..month.lengthOfMonth()).toList()
    val selectedRecord = journal.dailyRecords[selected.toString()]
    // YearMonth.toString() is the year-month form, which is a prefix of every ISO day key in that
    // month, so this keeps only the shown month's days.
    val monthRecords = journal.dailyRecords.filterKeys { it.startsWith(month.toString()) }
    val monthAnswered = monthRecords.values.sumOf { it.answered }
    // A day meets its target when answered reaches that day's stored target, or 60 when none is
    // stored for it. The same rule is repeated for achievedDays and excellentDays.
    val monthTargetDays = monthRecords.count { (day, item) -> item.answered >= (dailyPlanTargets[day] ?: 60) }
    // Each mock's completion time is converted to a local date in the device zone before being
    // compared with the shown month.
    val monthSimulationCount = examHistory.count { YearMonth.from(Instant.ofEpochMilli(it.completedAtEpochMs).atZone(ZoneId.systemDefault()).toLocalDate()) == month }
    // A stored date that cannot be parsed is treated as no date, which hides the countdown card
    // and the clear button.
    val examDateValue = examDate?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
    // Keys that do not parse are dropped. Sorting is required because proRecordBestStreak only
    // compares each date with the one before it.
    val achievedDays = journal.dailyRecords.filter { (day, item) -> item.answered >= (dailyPlanTargets[day] ?: 60) }.keys.mapNotNull { runCatching { LocalDate.parse(it) }.getOrNull() }.sorted()
    // An excellent day must meet its target and also have an accuracy of at least 90.
    val excellentDays = journal.dailyRecords.count { (day, item) -> item.answered >= (dailyPlanTargets[day] ?: 60) && item.accuracy >= 90 }
    val maxStreak = proRecordBestStreak(achievedDays)

    // Defaults to 30 days from today when no exam date is set yet
    fun openDatePicker() {
        val base = examDateValue ?: today.plusDays(30)
        // DatePickerDialog uses 0-based months, hence the -1 when opening it and the +1 in the
        // callback. The picked date is saved as an ISO string, the same form LocalDate.parse reads
        // back above.
        DatePickerDialog(context, { _, year, pickedMonth, day -> saveExam(LocalDate.of(year, pickedMonth + 1, day).toString()) }, base.year, base.monthValue - 1, base.dayOfMonth).show()
    }

    LazyColumn(m.fillMaxSize().background(appBackground), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        item { ExamDateCard(examDateValue, today) { openDatePicker() } }
        item { DailyTargetCard(track, dailyTarget) }
        item { TrackSelectorCard(track, selectTrack) }
        item { ProgressOverviewCard(learning) }
        // Shown only when a valid exam date exists. The clear button at the end follows the same
        // rule.
        if (examDateValue != null) item { ExamCountdownCard(today, examDateValue) { openDatePicker() } }
        item {
            CalendarCard(cells, month, monthState, selectedState, journal, today)
        }
        // DaySummaryItem gets selectedState as well as the current record, so it can move the
        // selection itself.
        item { with(DaySummaryItem(today, selectedRecord, journal, selectedState)) { Content() } }
        item { ProRecordStreakCard(proRecordCurrentStreak(journal), maxStreak, journal) }
        item { with(MonthSummaryItem(monthRecords, monthAnswered, dailyTarget, monthTargetDays, monthSimulationCount)) { Content() } }
        // The trophy unlocks once any mock in the history is marked as passed.
        item { ProRecordRewardsCard(excellentDays, maxStreak, examHistory.any { it.passed }) }
        if (examDateValue != null) item { ExamDateClearButton({ saveExam(null) }, examDateValue) }
    }
}

/**
 * Walks backwards from the start day, adding one for each day with answered above zero, and stops
 * at the first day without answers. For today, the snapshot's todayAnswered also counts, so an
 * in-progress day starts the streak. Example: no answers today but answers yesterday and the day
 * before, so the cursor starts at yesterday and the result is 2.
 */
internal fun proRecordCurrentStreak(progress: ProRecordSnapshot): Int {
    val today = LocalDate.now()
    // Start from yesterday when nothing has been answered today yet
    var cursor = if ((progress.dailyRecords[today.toString()]?.answered ?: 0) > 0 || progress.todayAnswered > 0) today else today.minusDays(1)
    var streak = 0
    // The loop always ends, because it stops at the first earlier day whose record is missing or
    // has zero answers.
    while (true) {
        val answered = (progress.dailyRecords[cursor.toString()]?.answered ?: 0) > 0 || (cursor == today && progress.todayAnswered > 0)
        if (!answered) break
        streak += 1
        cursor = cursor.minusDays(1)
    }
    return streak
}

/**
 * Shows the current and best streak with a strip of the last seven days. A day is active when it
 * has answers, or, for today only, when todayAnswered is above zero.
 */
@Composable
internal fun ProRecordStreakCard(currentStreak: Int, bestStreak: Int, snapshot: ProRecordSnapshot) {
    val today = LocalDate.now()
    // Offsets from 6 down to 0 put the oldest day first, so today is always the last entry, at
    // index 6. Weekday labels use the short Chinese display name.
    val recent7Days = (6 downTo 0).map { offset ->
        val day = today.minusDays(offset.toLong())
        val active = (snapshot.dailyRecords[day.toString()]?.answered ?: 0) > 0 || (offset == 0 && snapshot.todayAnswered > 0)
        Triple(day.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.CHINESE), day.dayOfMonth, active)
    }
    Surface(
        shape = RoundedCornerShape(30.dp),
        color = cardBackground,
        border = BorderStroke(1.dp, Color(0xFFF28A23).copy(alpha = 0.25f))
    ) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Surface(Modifier.size(46.dp), shape = CircleShape, color = Color(0xFFFFF2E6)) {
                    Box(contentAlignment = Alignment.Center) {
                        ProChineseText("\uD83D\uDD25", fontSize = 22.sp)
                    }
                }
                Column(Modifier.padding(start = 12.dp).weight(1f)) {
                    Row(verticalAlignment = Alignment.Bottom) {
                        ProChineseText("连续答题 ", color = profileText, fontSize = 18.sp, fontWeight = FontWeight.Black)
                        ProChineseText(currentStreak.toString(), color = Color(0xFFF28A23), fontSize = 24.sp, fontWeight = FontWeight.Black)
                        ProChineseText(" 天", color = profileText, fontSize = 18.sp, fontWeight = FontWeight.Black)
                    }
                    ProChineseText(
                        if (currentStreak > 0) "保持每天练题，知识点更牢固！" else "今天还没开始做题，快来完成打卡吧！",
                        color = profileSecondary,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                }
                Surface(Modifier.padding(start = 4.dp), shape = CircleShape, color = softBlue) {
                    ProChineseText("最佳 $bestStreak 天", Modifier.padding(horizontal = 10.dp, vertical = 6.dp), color = primaryBlue, fontSize = 12.sp, fontWeight = FontWeight.Black)
                }
            }
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(appBackground, RoundedCornerShape(16.dp))
                    .padding(horizontal = 10.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // isToday depends on the order built above, where the final item is today.
                recent7Days.forEachIndexed { index, (label, dayOfMonth, active) ->
                    val isToday = index == 6
                    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        ProChineseText(
                            if (isToday) "今天" else label,
                            color = if (isToday) profileText else profileSecondary,
                            fontSize = 11.sp,
                            fontWeight = if (isToday) FontWeight.Black else FontWeight.Bold
                        )
                        // Active days are filled orange. Today without answers gets an orange
                        // outline on the card colour, and other inactive days are grey with no
                        // visible border.
                        Surface(
                            Modifier.size(32.dp),
                            shape = CircleShape,
                            color = if (active) Color(0xFFF28A23) else if (isToday) cardBackground else Color(0xFFE5E7EB),
                            border = BorderStroke(1.5.dp, if (active) Color(0xFFF28A23) else if (isToday) Color(0xFFF28A23) else Color.Transparent)
                        ) {
                            Box(contentAlignment = Alignment.Center) {
                                ProChineseText(dayOfMonth.toString(), color = if (active) Color.White else profileSecondary, fontSize = 12.sp, fontWeight = if (isToday) FontWeight.Black else FontWeight.Bold)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Expects dates sorted ascending. A date exactly one day after the previous one extends the run,
 * and any other date restarts it at 1. Example: d, d+1, d+3 gives runs 1, 2, 1, so the result is
 * 2. An empty list returns 0.
 */
private fun proRecordBestStreak(days: List<LocalDate>): Int {
    var best = 0
    var current = 0
    var previous: LocalDate? = null
    days.forEach { day -> current = if (previous?.plusDays(1) == day) current + 1 else 1; best = maxOf(best, current); previous = day }
    return best
}

/**
 * Builds four rewards in a fixed order, with unlock state and progress text worked out from the
 * counts passed in. The first three share a row, and the last sits alone.
 */
@Composable
internal fun ProRecordRewardsCard(excellentDays: Int, bestStreak: Int, simulationPassed: Boolean) {
    val rewards = listOf(
        ProRecordRewardItem("90% Medaglia", "achievements/medaglia_daily_90.png", excellentDays >= 1, if (excellentDays >= 1) "Passato" else "$excellentDays/1"),
        ProRecordRewardItem("3 天 Medaglia", "achievements/medaglia_3_days_90.png", bestStreak >= 3, "${minOf(bestStreak, 3)}/3"),
        ProRecordRewardItem("7 天 Medaglia", "achievements/medaglia_7_days_90.png", bestStreak >= 7, "${minOf(bestStreak, 7)}/7"),
        ProRecordRewardItem("Trofeo", "achievements/trofeo_simulation_pass.png", simulationPassed, if (simulationPassed) "Passato" else "模拟考")
    )
    Surface(
        shape = RoundedCornerShape(30.dp),
        color = cardBackground,
        border = BorderStroke(1.dp, cardBorder)
    ) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(13.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    ProChineseText("学习奖励", color = profileText, fontSize = 20.sp, fontWeight = FontWeight.Black)
                    ProChineseText("${rewards.count { it.unlocked }} / ${rewards.size} 已解锁", color = profileSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
                ProChineseText(
                    "Medaglia",
                    Modifier.background(softBlue, CircleShape).padding(horizontal = 10.dp, vertical = 6.dp),
                    color = primaryBlue,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Black
                )
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // take(3) and last() depend on the list holding exactly the four rewards in the
                // order above.
                rewards.take(3).forEach { ProRecordRewardBadge(it, Modifier.weight(1f)) }
            }
            Row(Modifier.fillMaxWidth()) {
                ProRecordRewardBadge(rewards.last(), Modifier.weight(1f))
                // The spacer takes twice the badge's weight, so the lone badge gets about a third
                // of the row, close to the width of each badge above.
                Spacer(Modifier.weight(2f))
            }
        }
    }
}

/**
 * Locked badges get the plain background and an image dimmed to 0.34 alpha, while unlocked ones
 * use softBlue and full opacity.
 */
@Composable
private fun ProRecordRewardBadge(item: ProRecordRewardItem, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .background(if (item.unlocked) softBlue else appBackground, RoundedCornerShape(20.dp))
            .padding(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // item.title is also passed as the image's description text.
        ProAssetImage(item.image, item.title, Modifier.size(58.dp).alpha(if (item.unlocked) 1f else 0.34f))
        ProChineseText(item.title, fontSize = 11.sp, fontWeight = FontWeight.Black, color = profileText, textAlign = TextAlign.Center, maxLines = 2)
        ProChineseText(item.progress, fontSize = 11.sp, fontWeight = FontWeight.Bold, color = if (item.unlocked) primaryBlue else profileSecondary)
    }
}

/**
 * Shows a title over label and value tiles, two per row in the given order, each tile taking an
 * equal share of its row.
 */
@Composable
internal fun ProRecordSummaryCard(title: String, values: List<Pair<String, String>>) {
    Surface(
        shape = RoundedCornerShape(30.dp),
        color = cardBackground,
        border = BorderStroke(1.dp, cardBorder)
    ) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            ProChineseText(title, color = profileText, fontSize = 20.sp, fontWeight = FontWeight.Black)
            // chunked(2) groups values in pairs, so five values give rows of 2, 2 and 1. The last
            // row gets the spacer below.
            values.chunked(2).forEach { row ->
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    row.forEach { (label, value) ->
                        Column(
                            Modifier
                                .weight(1f)
                                .background(appBackground, RoundedCornerShape(18.dp))
                                .padding(13.dp)
                        ) {
                            ProChineseText(label, color = profileSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                            ProChineseText(value, color = profileText, fontSize = 19.sp, fontWeight = FontWeight.Black)
                        }
                    }
                    // Keeps a lone last value at half width
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }
    }
}
