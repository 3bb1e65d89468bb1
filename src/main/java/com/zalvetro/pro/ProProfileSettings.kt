/*
 * Builds the settings screen as a lazy list of group items, fed by state held here: two onboarding
 * switches, notification permission state, reset state and question-bank info. Several items get
 * MutableState objects they write back into, and the dialogs at the end open from flags those
 * items set. Redoing the assessment swaps the whole list for the onboarding flow until that flow
 * finishes or backs out. The reminder rows re-read the notification permission on every resume and
 * report it through a callback.
 */
package com.zalvetro.pro

import android.content.Context
import android.content.SharedPreferences
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

/**
 * Settings (the profile title's avatar): learning goal, account, membership, learning settings
 * (Chinese display, exam history, auto-next, the companion, redoing the first-use assessment),
 * the daily reminder and notifications, learning data and its reset, support and about. A row's
 * route goes to open; redoing the assessment shows the first-use onboarding here.
 */
@Composable
internal fun ProProfileSettingsScreen(
    modifier: Modifier,
    questions: List<ProQuestion>,
    track: ProTrack,
    selectTrack: (ProTrack) -> Unit,
    progress: ProPracticeProgress,
    onProgressChanged: () -> Unit,
    open: (String) -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val account = LocalProAccount.current
    val onboarding = remember(context) { context.getSharedPreferences("pro_onboarding", Context.MODE_PRIVATE) }
    // Read once with no remember key. The defaults are off for auto-next and on for the companion.
    val autoNextCorrect = remember { mutableStateOf(onboarding.getBoolean("auto_next_correct", false)) }
    val mascotEnabled = remember { mutableStateOf(onboarding.getBoolean("mascot_enabled", true)) }
    // Keyed on both values, so it runs on first composition, writing back what was just read, and
    // again after either switch changes. Both keys are written in one synchronous commit.
    LaunchedEffect(autoNextCorrect.value, mascotEnabled.value) {
        onboarding.edit().putBoolean("auto_next_correct", autoNextCorrect.value).putBoolean("mascot_enabled", mascotEnabled.value).commit()
    }
    // The companion setting also changes at the end of a redone onboarding.
    DisposableEffect(onboarding) {
        // Only the companion key is watched. Its default of true matches the initial read above,
        // and the write from the effect above triggers it with an unchanged value.
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
            if (key == "mascot_enabled") mascotEnabled.value = prefs.getBoolean(key, true)
        }
        onboarding.registerOnSharedPreferenceChangeListener(listener)
        // The block must end in a dispose result; it is given the same preferences and listener it
        // was registered with.
        ProfilePrefsDisposable(onboarding, listener)
    }
    val assessmentConfirmation = remember { mutableStateOf(false) }
    val redoingAssessment = remember { mutableStateOf(false) }
    // Null means the permission has not been reported yet. Only false shows the permission item
    // below.
    val notificationsPermitted = remember { mutableStateOf<Boolean?>(null) }
    // Holds the scope of the pending system request; the launcher callback takes it and clears it.
    val permissionRequest = remember { mutableStateOf<ProReminderPermissionScope?>(null) }
    // The launcher callback can run long after composition, so it reads the goal through this
    // holder to see the goal current when the answer comes back.
    val currentGoal = rememberUpdatedState(track)
    val systemPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        val request = permissionRequest.value
        // Cleared before the check, so a request is used up by one answer whether or not it still
        // matches.
        permissionRequest.value = null
        // An answer that arrives after the account or goal changed is dropped.
        if (request?.matches(account.userID, currentGoal.value) == true) notificationsPermitted.value = granted
    }
    val learningResetOpen = remember { mutableStateOf(false) }
    val isResetting = remember { mutableStateOf(false) }
    // Keyed on track, so a message from resetting one goal does not carry over to another goal.
    val resetMessage = remember(track) { mutableStateOf<String?>(null) }
    val resetRevision = remember { mutableIntStateOf(0) }
    // Recomputed when the goal changes or when the revision is bumped after a confirmed reset, for
    // example from 0 to 1.
    val resetCounts = remember(track, resetRevision.intValue) { progress.learningResetCounts(track) }
    // CAP_KB takes its info from the bundled catalog asset. Any failure opening, reading or
    // decoding it leaves null through runCatching, while every other goal is derived from the
    // questions passed in.
    val bankInfo = remember(context, track, questions) {
        mutableStateOf(
            if (track == ProTrack.CAP_KB) runCatching {
                ProQuestionBankInfo.fromCatalog(ProCapCatalog.decode(context.assets.open("cap-kb.v1.json").bufferedReader().use { it.readText() }))
            }.getOrNull()
            else ProQuestionBankInfo.fromQuestions(questions)
        )
    }

    // Returns before the list and dialogs are built. The state remembered above stays in
    // composition, so the switches and flags survive the detour.
    if (redoingAssessment.value) {
        // Finishing selects the chosen goal and then leaves the flow. Backing out only leaves it,
        // keeping the current goal.
        Box(modifier) { ProFirstUse(track, { goal -> selectTrack(goal); redoingAssessment.value = false }, onBack = { redoingAssessment.value = false }) }
        return
    }
    LazyColumn(
        modifier = modifier.fillMaxSize().background(appBackground),
        contentPadding = PaddingValues(start = 18.dp, top = 0.dp, end = 18.dp, bottom = 40.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Each of these helpers returns something that is invoked with the item's scope as its
        // receiver.
        item { ProSupportHeader(onBack, "设置")(this) }
        item { ProfileSettingsTrackItem(track, selectTrack)(this) }
        item { ProfileSettingsAccountItem(account, open)(this) }
        item { ProfileSettingsMembershipItem(account, open)(this) }
        item { ProProfileSettingsLearningSettingsItem(progress, track, open, autoNextCorrect, mascotEnabled, assessmentConfirmation) }
        item { ProProfileSettingsNotificationItem(track, open, notificationsPermitted) }
        // Shown only when the permission is known to be off; while it is still null the row is
        // absent.
        if (notificationsPermitted.value == false) {
            item { ProProfileSettingsPermissionItem(context, currentGoal, account, permissionRequest, systemPermission) }
        }
        item { ProProfileSettingsLearningDataItem(resetCounts, track, isResetting, learningResetOpen, resetMessage) }
        // These two add their own items to the list rather than being wrapped in one item.
        supportGroupItem(context, open, track)
        aboutGroupItem(open, bankInfo)
    }
    // Confirming bumps the revision, which recomputes the counts, and tells the caller that
    // progress changed.
    if (learningResetOpen.value) {
        AlertDialog(
            onDismissRequest = { learningResetOpen.value = false },
            title = { ProChineseText("删除并重新开始？") },
            text = { ProChineseText("${track.label} 的答题、错题、收藏、考试和学习进度会被清空，不能恢复。", fontSize = 14.sp) },
            confirmButton = {
                ResetLearningButton(progress, track, { resetRevision.intValue++; onProgressChanged() }, learningResetOpen, isResetting, resetMessage)
            },
            dismissButton = { TextButton(onClick = { learningResetOpen.value = false }) { ProChineseText("取消") } },
        )
    }
    // Confirming closes the dialog and sets the flag, so the next composition shows the onboarding
    // instead of the list.
    if (assessmentConfirmation.value) {
        AlertDialog(
            onDismissRequest = { assessmentConfirmation.value = false },
            title = { ProChineseText("重新做新手测评？") },
            text = { ProChineseText("重新回答水平、考试时间和最怕的部分，首页练习会按新的回答安排。", fontSize = 14.sp) },
            confirmButton = {
                TextButton(onClick = { assessmentConfirmation.value = false; redoingAssessment.value = true }) { ProChineseText("开始") }
            },
            dismissButton = { TextButton(onClick = { assessmentConfirmation.value = false }) { ProChineseText("取消") } },
        )
    }
}

/**
 * The reminder rows of the notification group: the daily reminder's switch, time and kinds. The
 * system permission is read again each time the screen resumes (say, back from system settings).
 */
@Composable
internal fun ProSettingsReminderRows(
    track: ProTrack,
    open: (String) -> Unit,
    permissionGranted: Boolean?,
    onPermissionResult: (Boolean) -> Unit,
) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    // Kept as updated state so the observer, registered once per owner and context, always calls
    // the latest callback without being re-added.
    val report = rememberUpdatedState(onPermissionResult)
    // Keyed on owner and context; a change of either removes the old observer through the returned
    // result and adds a new one.
    DisposableEffect(owner, context) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) report.value(ProReminder.permitted(context))
        }
        owner.lifecycle.addObserver(observer)
        ProSettingsReminderRowsDisposable(owner, observer)
    }
    ProReminderControls(track)
    // Only a known false shows the warning; null, meaning not yet checked, shows nothing.
    if (permissionGranted == false) {
        ProChineseText("系统通知未开启，提醒不会显示。", color = profileSecondary, fontSize = 12.sp)
    }
}
