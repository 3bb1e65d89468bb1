package com.zalvetro.pro

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.view.HapticFeedbackConstants
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowForward
import androidx.compose.material.icons.automirrored.rounded.MenuBook
import androidx.compose.material.icons.automirrored.rounded.VolumeUp
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate

// The actions and small pieces of the CAP KB screens (ProCapMainScreen): starting a practice,
// saving the CAP progress, and the cards the CAP item files draw with.

/** One tappable row of the CAP lists: a title, a subtitle and an arrow. */
@Composable
internal fun CapAction(title: String, subtitle: String, onClick: () -> Unit) {
    ProCard(onClick, corner = 20.dp) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                ProChineseText(title, color = profileText, fontSize = 16.sp, fontWeight = FontWeight.Black)
                ProChineseText(subtitle, color = profileSecondary, fontSize = 12.sp)
            }
            ProChineseIcon(Icons.AutoMirrored.Rounded.ArrowForward, null, Modifier.size(18.dp), primaryBlue)
        }
    }
}

/** The card of a CAP list entry (a question of the bank, an exam of the history). */
@Composable
internal fun CapCard(content: @Composable ColumnScope.() -> Unit) {
    ProCard(corner = 20.dp) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }
}

/** A bordered card whose content is laid out as a column. */
@Composable
internal fun ProSurfaceContent(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) {
    Surface(modifier, shape = RoundedCornerShape(22.dp), color = cardBackground, border = BorderStroke(1.dp, cardBorder)) {
        Column(Modifier.padding(15.dp), verticalArrangement = Arrangement.spacedBy(6.dp), content = content)
    }
}

/** A practice mode of the CAP bank landing grid. */
@Composable
internal fun CapFeatureCard(card: PracticeCard, onClick: () -> Unit) {
    Surface(onClick, Modifier.fillMaxWidth().height(144.dp), shape = RoundedCornerShape(22.dp), color = cardBackground, border = BorderStroke(1.dp, cardBorder)) {
        Column(Modifier.padding(15.dp), verticalArrangement = Arrangement.SpaceBetween) {
            ProChineseIcon(card.icon, null, Modifier.size(38.dp).background(softBlue, CircleShape).padding(8.dp), textBlue)
            Column {
                ProChineseText(card.title, color = profileText, fontSize = 16.sp, fontWeight = FontWeight.Black)
                ProChineseText(card.detail, color = profileSecondary, fontSize = 12.sp)
            }
        }
    }
}

/** The goal card of the CAP home: the current goal, opened to change it. */
@Composable
internal fun ProCapMainGoalSelector(select: (ProTrack) -> Unit) {
    learningGoal(ProTrack.CAP_KB, select)
}

/** The easy-learn lessons of the goal, as a home row. */
@Composable
internal fun ProHomeEasyLearnCard(track: ProTrack, onOpen: () -> Unit) {
    ProHomeFeatureRow(Icons.AutoMirrored.Rounded.MenuBook, primaryBlue, "轻松学 · ${track.label}", "先看懂规则，再练相关真题", "课程", onOpen)
}

/** One option of a CAP question: its letter in a circle and its Italian text. */
@Composable
internal fun ProCapOptionContent(option: ProCapOption, color: Color) {
    Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(30.dp).background(softBlue, CircleShape), contentAlignment = Alignment.Center) {
            ProChineseText(option.key, color = primaryBlue, fontSize = 15.sp, fontWeight = FontWeight.Black)
        }
        ProChineseText(option.italian, Modifier.padding(start = 12.dp).weight(1f), color, 17.sp, FontWeight.Bold)
    }
}

/** An option of the second try: a tap answers once, later taps do nothing. */
@Composable
internal fun ProCapOptionCard(option: ProCapOption, answer: MutableState<String?>, onAnswered: () -> Unit) {
    val chosen = answer.value
    val color = when {
        chosen == null -> profileText
        option.key == chosen -> primaryBlue
        else -> profileSecondary
    }
    Surface(
        onClick = {
            if (answer.value == null) {
                answer.value = option.key
                onAnswered()
            }
        },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = if (chosen == option.key) softBlue else cardBackground,
        border = BorderStroke(1.dp, cardBorder),
    ) { ProCapOptionContent(option, color) }
}

/** The speaker of a practice question, greyed until the Italian voice is ready. */
@Composable
internal fun ProCapIconContent(ready: MutableState<Boolean>) {
    ProChineseIcon(Icons.AutoMirrored.Rounded.VolumeUp, "朗读意大利语", tint = if (ready.value) primaryBlue else profileSecondary)
}

/** Why the daily plan picked this question. */
@Composable
internal fun ProDailyReasonContent(reason: ProDailyReason) {
    ProChineseText(reason.badge, Modifier.padding(horizontal = 10.dp, vertical = 6.dp), TextBlue, 12.sp, FontWeight.Bold)
}

/** The question of a second try. */
@Composable
internal fun ProCapPracticeRetryQuestion(question: ProCapQuestion) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) { ProCapQuestionHeader(question) }
}

/** The end of a second try: its note and the way back. */
@Composable
internal fun ProCapCloseButton(onClick: () -> Unit) {
    Column { ProCapRetryFooter(onClick) }
}

/** A short tick when an option is answered; it needs no permission. */
internal object ProCapAnswerHaptics {
    fun perform(context: Context) {
        var current: Context? = context
        while (current is ContextWrapper && current !is Activity) current = current.baseContext
        (current as? Activity)?.window?.decorView?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }
}

/** A question of the CAP bank list: number, Italian text and the way to practise it. */
@Composable
internal fun ColumnScope.ProCapQuestionBody(
    question: ProCapQuestion,
    account: ProDirectAccount,
    onMembership: () -> Unit,
    progress: ProCapProgress,
    catalog: ProCapCatalog,
    owner: String,
    progressState: MutableState<ProCapProgress>,
    prefs: SharedPreferences,
    context: Context,
    routeState: MutableState<String>,
    showMembershipState: MutableState<Boolean>,
    practiceState: MutableState<ProCapSession?>,
    errorState: MutableState<String>,
    revisionState: MutableIntState,
) {
    ProCapQuestionCardContent(
        question, account, onMembership, progress, catalog, owner, progressState, prefs, context,
        routeState, showMembershipState, practiceState, errorState, revisionState,
    )(this)
}

/** An exam of the CAP history: passed or not, the counts, the way to its answers. */
@Composable
internal fun ColumnScope.ProCapHistoryBody(
    item: ProCapHistory,
    routeState: MutableState<String>,
    resultState: MutableState<ProCapHistory?>,
) {
    ProCapHistoryResultContent(item, routeState, resultState)(this)
}

/** Practise one question of the bank list (members only). */
internal fun onQuestionAction(
    account: ProDirectAccount,
    onMembership: () -> Unit,
    question: ProCapQuestion,
    progress: ProCapProgress,
    catalog: ProCapCatalog,
    owner: String,
    progressState: MutableState<ProCapProgress>,
    prefs: SharedPreferences,
    context: Context,
    routeState: MutableState<String>,
    showMembershipState: MutableState<Boolean>,
    practiceState: MutableState<ProCapSession?>,
    errorState: MutableState<String>,
    revisionState: MutableIntState,
) = openQuestion(account, question, progress, onMembership, showMembershipState, catalog, practiceState, owner, prefs, context, progressState, errorState, revisionState, routeState)

/** A locked entry asks for membership; the prompt leads on to it (onMembership). */
internal fun membership(onMembership: () -> Unit, showMembership: MutableState<Boolean>) {
    if (showMembership.value) onMembership() else showMembership.value = true
}

/**
 * Writes the CAP progress where ProPracticeProgress.capProgress reads it ("cap_kb.v1") and bumps
 * the revision so the screens read it again. Progress loaded for one account is never written
 * after a switch to another.
 */
internal fun save(
    account: ProDirectAccount,
    owner: String,
    prefs: SharedPreferences,
    context: Context,
    progressState: MutableState<ProCapProgress>,
    errorState: MutableState<in String>,
    revisionState: MutableIntState,
) {
    if ((account.userID ?: "guest") != owner) {
        errorState.value = "账号已切换，本次进度未保存。"
        return
    }
    if (!prefs.edit().putString("cap_kb.v1", progressState.value.json()).commit()) {
        errorState.value = "进度保存失败，请稍后再试。"
        return
    }
    errorState.value = ""
    ProReminder.practiceChanged(context, ProTrack.CAP_KB)
    revisionState.intValue++
}

/**
 * Starts (or resumes) the practice of a mode: daily, sequential, random, unseen, wrong, favorites,
 * weak, numbers, no_chinese, or "category:<id>" of the CAP categories. Members only; an empty pool
 * gives a note instead of a session.
 */
internal fun startPractice(
    account: ProDirectAccount,
    progress: ProCapProgress,
    catalog: ProCapCatalog,
    onMembership: () -> Unit,
    showMembership: MutableState<Boolean>,
    categoryCatalog: List<ProPracticeCategory>,
    onboarding: SharedPreferences,
    practiceState: MutableState<in ProCapSession>,
    owner: String,
    prefs: SharedPreferences,
    context: Context,
    progressState: MutableState<ProCapProgress>,
    errorState: MutableState<in String>,
    revisionState: MutableIntState,
    routeState: MutableState<String>,
    mode: String,
) {
    if (!account.active) {
        membership(onMembership, showMembership)
        return
    }
    val now = System.currentTimeMillis()
    val session = if (mode.startsWith("category:")) {
        val id = mode.removePrefix("category:")
        categoryCatalog.firstOrNull { it.id == id }?.let { progress.practiceCategory(id, it.questionIds, catalog, now) }
    } else {
        progress.practice(
            mode.lowercase(),
            catalog,
            now,
            LocalDate.now().toString(),
            // Older installs stored the level as an index into these options.
            onboarding.getString("v2.level", null)
                ?: listOf("完全看不懂", "能看懂一点", "题目大概能看懂", "已经考过一次").getOrNull(onboarding.getInt("italian_level", -1)),
            onboarding.getString("biggest_fear", null),
        )
    }
    if (session == null) {
        errorState.value = when (mode.lowercase()) {
            "wrong" -> "还没有错题，先去练几题吧。"
            "favorites" -> "还没有收藏题。"
            "unseen" -> "题库里的题都做过了。"
            "weak" -> "还没有错题或不确定的题。"
            else -> "这里暂时没有可练的题。"
        }
        return
    }
    practiceState.value = session
    save(account, owner, prefs, context, progressState, errorState, revisionState)
    routeState.value = "practice"
}

/** Marks how sure the answer was and saves it. */
internal fun confidence(progress: ProCapProgress, q: ProCapQuestion, session: ProCapSession, save: () -> Unit, value: String) {
    progress.markConfidence(value, q.id, session.id)
    save()
}

/** On to the next question; after the last one the session is complete. */
internal fun next(currentIndex: Int, session: ProCapSession, save: () -> Unit, onFinish: () -> Unit) {
    if (currentIndex >= session.questions.lastIndex) {
        session.completed = true
        save()
        onFinish()
    } else {
        session.index = currentIndex + 1
        save()
    }
}

/** Moves the practice to another question of its session. */
internal fun proCapPracticeJump(session: ProCapSession, save: () -> Unit, index: Int) {
    if (index !in session.questions.indices) return
    session.index = index
    save()
}
