/*
 * Runs the first-start onboarding: ProFirstStart shows the goal picker until a track is picked,
 * then hands that track to ProFirstUse, whose back action returns to the picker. ProFirstUse holds
 * the answers and progress values as Compose state and passes the holders to
 * ProFirstUseAnimatedContent, which draws the current step. Its back and next controls move an
 * integer step between 0 and 7. The companion choice goes through chooseMascot, which commits the
 * answers to the pro_onboarding preferences and gives the goal to selectTrack only after a short
 * delay. The remaining composables are the building blocks the steps are drawn with.
 */
package com.zalvetro.pro

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** The Italian levels of the first step; ProPracticeProgress reads an older install's index into them. */
private val FirstUseLevels = listOf("完全看不懂", "能看懂一点", "题目大概能看懂", "已经考过一次")

/** The left/right quick test: an Italian direction and whether it means right. */
private val FirstUseDirectionPrompts = listOf(
    "destra" to true,
    "sinistra" to false,
    "a sinistra" to false,
    "a destra" to true,
    "svoltare a destra" to true,
    "svoltare a sinistra" to false,
    "sinistra" to false,
)

/**
 * The first start: the goal picker, then the first-use onboarding for the picked goal, which
 * commits the goal when it ends.
 */
@Composable
internal fun ProFirstStart(selectTrack: (ProTrack) -> Unit) {
    // Saveable, so the picked goal survives recreation such as rotation; null means the picker is
    // showing.
    var picked by rememberSaveable { mutableStateOf<ProTrack?>(null) }
    val goal = picked
    // ProAppSurfaceContent returns a composable lambda that is invoked at once. Picking writes
    // picked, which recomposes into ProFirstUse, and that screen's onBack sets picked back to
    // null.
    if (goal == null) ProAppSurfaceContent { picked = it }()
    else ProFirstUse(goal, selectTrack, onBack = { picked = null })
}

/**
 * The first-use onboarding (prefs pro_onboarding): level, exam timing, the hardest part, the
 * left/right quick test (for CAP KB the one-question usage guide), the first five days' plan, the
 * daily reminder, the trial offer and the study companion. Choosing the companion saves the
 * answers and hands the goal to selectTrack.
 */
@Composable
internal fun ProFirstUse(track: ProTrack, selectTrack: (ProTrack) -> Unit, onBack: (() -> Unit)?) {
    val context = LocalContext.current
    val account = LocalProAccount.current
    val scope = rememberCoroutineScope()
    val preferences = remember(context) { context.getSharedPreferences("pro_onboarding", Context.MODE_PRIVATE) }
    // The step and the answers use rememberSaveable and survive recreation, while the reaction
    // times, quick-test progress, start time and the other flags use remember and start over.
    val step = rememberSaveable { mutableIntStateOf(0) }
    val level = rememberSaveable { mutableStateOf<String?>(null) }
    val timing = rememberSaveable { mutableStateOf<String?>(null) }
    val fear = rememberSaveable { mutableStateOf<String?>(null) }
    val direction = rememberSaveable { mutableStateOf<String?>(null) }
    val reactionTimes = remember { mutableStateListOf<Long>() }
    val proofIndex = remember { mutableIntStateOf(0) }
    val proofCorrect = remember { mutableIntStateOf(0) }
    val proofPassed = remember { mutableStateOf<Boolean?>(null) }
    val startedAt = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on track, so a different track replaces this holder with a fresh one preset to that
    // track.
    val goal = remember(track) { mutableStateOf<ProTrack?>(track) }
    val notificationStatus = remember { mutableStateOf<String?>(null) }
    val showingMembership = remember { mutableStateOf(false) }
    val choice = remember { mutableStateOf<Boolean?>(null) }
    val drivingAway = remember { mutableStateOf(false) }
    // Rebuilt on each recomposition; it receives the state holders themselves, so a step's choices
    // write straight into the values this function reads.
    val content = ProFirstUseAnimatedContent(
        FirstUseLevels, track, account, level, timing, fear, direction, reactionTimes, proofIndex, proofCorrect,
        proofPassed, startedAt, FirstUseDirectionPrompts, goal, notificationStatus, showingMembership, scope,
        preferences, context, selectTrack, choice, drivingAway,
    )
    // Reads the saved reminder time and tries to enable it. Any exception becomes the
    // no-permission message, and success formats the time, so hour 8 and minute 5 show 已开启，每天
    // 08:05 提醒.
    fun enableReminder() {
        val (hour, minute) = ProReminder.time(context)
        notificationStatus.value = runCatching { ProReminder.enable(context, hour, minute, track.name) }
            .fold({ "已开启，每天 %02d:%02d 提醒".format(hour, minute) }, { "没有通知权限，可以以后在设置里开启。" })
    }
    // A denial leaves the same message that a failed enable produces.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) enableReminder() else notificationStatus.value = "没有通知权限，可以以后在设置里开启。"
    }
    // Steps 1 to 6 go back one step, and step 0 goes back to the picker only when onBack exists;
    // at step 7 the handler is off, so the system back press is left to other handlers.
    BackHandler(enabled = step.intValue in 1..6 || (step.intValue == 0 && onBack != null)) {
        if (step.intValue > 0) step.intValue-- else onBack?.invoke()
    }
    // While the membership page is open it replaces the whole screen and nothing below is
    // composed; the goal it receives falls back to track when goal is null.
    if (showingMembership.value) return ProFirstUseMembershipLambda(showingMembership, step, goal.value ?: track)()
    Column(Modifier.fillMaxSize().background(appBackground)) {
        // Eight steps, 0 to 7: step 0 fills 1/8 = 0.125 and step 7 fills 8/8 = 1.0.
        LinearProgressIndicator(
            progress = { (step.intValue + 1) / 8f },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 22.dp, vertical = 12.dp),
            color = primaryBlue,
        )
        // The content lambda gets shown, the step each animated child stands for, rather than
        // step.intValue, so the leaving step keeps drawing itself during the transition.
        AnimatedContent(step.intValue, Modifier.weight(1f), label = "first-use") { shown ->
            with(content) { invoke(shown) }
        }
        // Step 7 has no back or next buttons, so the flow is left through that step's own choice.
        if (step.intValue < 7) {
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 22.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (step.intValue > 0) TextButton(onClick = { step.intValue-- }) { ProChineseText("上一步") }
                // Offered only on step 5 and only while ProReminder reports reminders as off.
                if (step.intValue == 5 && !ProReminder.enabled(context)) {
                    TextButton(onClick = {
                        when {
                            // If notifications are already permitted, the reminder is enabled
                            // directly. From Android 13 (TIRAMISU), POST_NOTIFICATIONS is
                            // requested at runtime; below that there is no runtime request, so the
                            // user is sent to system settings.
                            ProReminder.permitted(context) -> enableReminder()
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> permission.launch(Manifest.permission.POST_NOTIFICATIONS)
                            else -> notificationStatus.value = "请在系统设置里允许本应用发送通知。"
                        }
                    }) { ProChineseText("开启提醒", fontWeight = FontWeight.Bold) }
                }
                // Pushes the next button to the right end of the row, whether or not the back and
                // reminder buttons are present.
                Spacer(Modifier.weight(1f))
                // The quick test, once begun, is finished before moving on.
                Button(
                    onClick = { step.intValue++ },
                    enabled = !(step.intValue == 3 && direction.value == "分得清" && proofPassed.value == null),
                ) { ProChineseText("下一步", fontWeight = FontWeight.Black) }
            }
        }
    }
}

/** An onboarding step's question and why it is asked. */
@Composable
internal fun ProOnboardingHeader(title: String, subtitle: String) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        ProChineseText(title, color = profileText, fontSize = 26.sp, fontWeight = FontWeight.Black, lineHeight = 34.sp)
        ProChineseText(subtitle, color = profileSecondary, fontSize = 15.sp, lineHeight = 22.sp)
    }
}

/** The answers of an onboarding step, one per row; the chosen one is marked. */
@Composable
internal fun ProOnboardingOptions(options: List<String>, selected: String?, onSelect: (String) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // Marking compares text, so a null selection marks no row and two identical option strings
        // would both be marked.
        options.forEach { option ->
            val chosen = option == selected
            Surface(
                onClick = { onSelect(option) },
                shape = RoundedCornerShape(18.dp),
                color = if (chosen) softBlue else cardBackground,
                border = BorderStroke(if (chosen) 2.dp else 1.dp, if (chosen) primaryBlue else cardBorder),
                modifier = Modifier.fillMaxWidth(),
            ) {
                ProChineseText(
                    option,
                    Modifier.padding(horizontal = 18.dp, vertical = 15.dp),
                    color = if (chosen) textBlue else profileText,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/** A tinted note under a step; its title may be absent. */
@Composable
internal fun ProOnboardingNote(title: String?, body: String) {
    Column(
        Modifier.fillMaxWidth().background(softBlue, RoundedCornerShape(18.dp)).padding(15.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        // A null title drops the heading line, leaving only the body.
        if (title != null) ProChineseText(title, color = deepBlue, fontSize = 15.sp, fontWeight = FontWeight.Black)
        ProChineseText(body, color = deepBlue, fontSize = 13.sp, lineHeight = 20.sp)
    }
}

/** One day of the first five days' plan. */
@Composable
internal fun ProFirstUseStep(index: Int, title: String) {
    Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        // index is zero-based, so index 0 reads 1 and 第 1 天; the top padding moves the digit down
        // inside its 34 dp circle.
        ProChineseText(
            "${index + 1}",
            Modifier.size(34.dp).background(softBlue, CircleShape).padding(top = 6.dp),
            color = textBlue,
            fontSize = 15.sp,
            fontWeight = FontWeight.Black,
            textAlign = TextAlign.Center,
        )
        Column(Modifier.padding(start = 12.dp)) {
            ProChineseText("第 ${index + 1} 天", color = profileSecondary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            ProChineseText(title, color = profileText, fontSize = 15.sp, fontWeight = FontWeight.Black)
        }
    }
}

@Composable
internal fun RowScope.ProFirstUseTrialButtonLabel() {
    // A RowScope extension, so it can serve directly as a button's content.
    ProChineseText("查看会员与试用", color = primaryBlue, fontWeight = FontWeight.Bold)
}

/** A side of the left/right quick test: false is left (sinistra), true is right (destra). */
@Composable
internal fun ProFirstUseSurfaceContent(value: Boolean) {
    Column(Modifier.fillMaxWidth().padding(vertical = 20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // true draws the right side (右 →, destra) and false the left (← 左, sinistra).
        ProChineseText(if (value) "右 →" else "← 左", color = profileText, fontSize = 24.sp, fontWeight = FontWeight.Black)
        ProChineseText(if (value) "destra" else "sinistra", color = profileSecondary, fontSize = 13.sp)
    }
}

/**
 * The companion choice that ends the onboarding: saves the answers (the level, the exam timing,
 * the hardest part, whether the left/right test passed) and the companion setting, lets the mascot
 * react (or drive away), then hands the goal to selectTrack.
 */
internal fun chooseMascot(
    scope: CoroutineScope,
    choice: MutableState<Boolean?>,
    levels: List<String>,
    preferences: SharedPreferences,
    context: Context,
    selectTrack: (ProTrack) -> Unit,
    drivingAway: MutableState<Boolean>,
    goal: MutableState<ProTrack?>,
    level: MutableState<String?>,
    timing: MutableState<String?>,
    fear: MutableState<String?>,
    proofPassed: MutableState<Boolean?>,
    accepted: Boolean,
) {
    // choice is set before anything else, so the new value is visible throughout the delays below.
    choice.value = accepted
    val edit = preferences.edit().putBoolean("mascot_enabled", accepted)
    // Each answer is written only when present; a level not found in levels is dropped.
    level.value?.takeIf { it in levels }?.let { edit.putString("v2.level", it) }
    timing.value?.let { edit.putString("v2.timing", it) }
    fear.value?.let { edit.putString("biggest_fear", it) }
    // A null proofPassed writes no v2.direction_passed key at all, rather than false.
    proofPassed.value?.let { edit.putBoolean("v2.direction_passed", it) }
    // commit writes synchronously on the calling thread, so the answers are stored before the
    // coroutine below can hand over the goal.
    edit.commit()
    // If scope is cancelled during the delays, selectTrack is never reached.
    scope.launch {
        // Accepting waits 700 ms; declining also sets drivingAway and waits 600 ms more, 1300 ms
        // in all, before the goal is handed on.
        delay(700)
        if (!accepted) {
            drivingAway.value = true
            delay(600)
        }
        // A null goal ends here without calling selectTrack.
        goal.value?.let { selectTrack(it) }
    }
}
