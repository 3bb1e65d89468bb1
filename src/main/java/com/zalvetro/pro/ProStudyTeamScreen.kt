/*
 * Compose UI for a study team on one track. The main screen loads a dashboard through
 * ProStudyTeamService and shows one of four states: a login prompt, a loading card, create and
 * join actions, or the team's sections. Create, join, team-settings and notification dialogs
 * collect input, then launch a service call in the screen's coroutine scope with one shared
 * handler that turns failures into the message state. Setting challengeId swaps the whole screen
 * for the challenge content. That content starts an attempt, keeps answers as a draft in
 * SharedPreferences keyed by track and challenge, submits them and shows results; closing it
 * clears challengeId and reloads the dashboard.
 */
package com.zalvetro.pro

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

/**
 * Matches exactly eight characters from the listed set: uppercase letters and the digits 2 to 9,
 * with I, L, O, 0 and 1 not in it. Lowercase or spaces fail, which is why the join field
 * uppercases its input and strips whitespace as it is typed.
 */
private val InviteCodePattern = Regex("^[23456789ABCDEFGHJKMNPQRSTUVWXYZ]{8}$")
/**
 * Checks only the digit shape through String.matches, so the whole field must fit the pattern. A
 * month of 99 would still pass.
 */
private val ExamDatePattern = Regex("\\d{4}-\\d{2}-\\d{2}")

/**
 * Button content that renders ProStudyTeamScreenSaveLabel, kept as a value so it can be passed
 * wherever a RowScope label is expected.
 */
internal val NotificationSettingsSaveLabel: @Composable RowScope.() -> Unit = { ProStudyTeamScreenSaveLabel() }

/**
 * The study team of [goal]: sign-in prompt, create or join (a pending invite code opens the join
 * dialog filled in), then the team's progress, members, challenges, feed and management.
 */
@Composable
internal fun ProStudyTeamScreen(
    goal: ProTrack,
    account: ProDirectAccount,
    config: ProStudyTeamRemoteConfig,
    rows: List<ProStudyTeamQuestion>,
    pending: String?,
    onRecoveryDismissed: () -> Unit,
    onOpenAccount: () -> Unit,
    onContinuePractice: () -> Unit,
    onBack: () -> Unit,
    onSubmitted: suspend () -> Unit,
) {
    // Tied to this composition, so its coroutines are cancelled when the screen leaves.
    val scope = rememberCoroutineScope()
    // Bound to the user signed in now; the entry rebuilds this screen when the user changes.
    val service = remember(account, goal) { ProStudyTeamService(account, goal) }
    // Read on every composition and used as a key of the load effect below, so signing in starts a
    // load.
    val signedIn = account.signedIn
    // Null until a reply arrives. Null with loading up shows the loading card; null with loading
    // down shows the connection card.
    val dashboard = remember { mutableStateOf<ProStudyTeamDashboard?>(null) }
    // Up from the start while signed in, so the first frame shows the loading card.
    val loading = remember { mutableStateOf(signedIn) }
    val message = remember { mutableStateOf<String?>(null) }
    val showCreate = remember { mutableStateOf(false) }
    // Opens at once when an invite code is pending. Because remember has no key, a later change of
    // pending does not reopen the dialog.
    val showJoin = remember { mutableStateOf(pending != null) }
    val showTeamSettings = remember { mutableStateOf(false) }
    val showNotificationSettings = remember { mutableStateOf(false) }
    // A non-null id replaces the whole screen with that challenge until its close handler clears
    // the id.
    val challengeId = remember { mutableStateOf<String?>(null) }
    // Create, join and the settings dialogs reload the dashboard after their request; a failing
    // reload ends here as a message instead of escaping the screen's scope.
    val guard = remember { CoroutineExceptionHandler { _, failure -> message.value = failure.message; loading.value = false } }
    // Runs again when service or signedIn changes. While signed out it does nothing and leaves the
    // dashboard as it is.
    LaunchedEffect(service, signedIn) { if (signedIn) refreshTeam(service, scope, loading, dashboard, message) }

    // summary is looked up in the dashboard's recent challenges and is null when the id is not
    // among them. That null makes the intro card fall back to its generic text.
    challengeId.value?.let { id ->
        ProStudyTeamChallengeContent(
            goal = goal,
            service = service,
            rows = rows,
            challengeId = id,
            summary = dashboard.value?.recentChallenges?.firstOrNull { it.id == id },
            onClose = {
                challengeId.value = null
                refreshTeam(service, scope, loading, dashboard, message)
            },
            onSubmitted = onSubmitted,
        )
        // Skips the list and every dialog. Their remembered flags were created above the return,
        // so they keep their values until the challenge closes.
        return
    }

    val current = dashboard.value
    // A dashboard whose hasTeam is false counts as having no team, even if it carries a team
    // object.
    val team = current?.team?.takeIf { current.hasTeam }
    LazyColumn(
        Modifier.fillMaxSize().background(appBackground),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The top bar is the first item in every state, including signed out.
        item { ProStudyTeamTopBarItem(onBack, service, scope, goal, dashboard, loading, message) }
        if (!signedIn) {
            // return@LazyColumn ends the list builder here, so a signed-out user sees only the top
            // bar and this prompt.
            item { with(LoginPromptItem(onOpenAccount)) { invoke() } }
            return@LazyColumn
        }
        // Passes the state as well as the text, so the item can clear the message.
        message.value?.let { text -> item { with(ErrorMessageItem(text, message)) { invoke() } } }
        // The loading card appears only before any dashboard exists. A reload with a dashboard
        // already present keeps showing the old content.
        if (current == null && loading.value) {
            item { ProStudyTeamScreenLoadingItem() }
        } else if (team == null) {
            // No reply at all: the connection card, with create and join still offered.
            if (current == null) item { ProStudyTeamScreenMessageItem() }
            item { with(EmptyTeamItem(showCreate, showJoin)) { invoke() } }
        } else {
            // Team sections, in order: header, today's progress, actions, invite, leaderboard,
            // optional challenges, notifications, management.
            item { with(TeamHeaderItem(current)) { invoke() } }
            item { with(TodayProgressItem(current, onContinuePractice)) { invoke() } }
            item { ProStudyTeamActionItem(onContinuePractice, config, scope, service, challengeId, message, loading) }
            item { ProStudyTeamInviteItem(current, team, goal) }
            // The members ranked by today's questions form the team leaderboard.
            val members = current.members.sortedByDescending { it.uniqueQuestionCount }
            // Today's snapshot of the daily target wins; the team's current target is used only
            // when there is no snapshot for today.
            val target = current.today?.dailyTargetSnapshot ?: team.dailyTarget
            item { TeamSectionTitle("成员排行") }
            // userId serves as the item key, and lazy-list keys must be unique, so each member may
            // appear only once in the list.
            items(
                members.size,
                key = ProStudyTeamKeyAt({ (it as ProStudyTeamMember).userId }, members),
                contentType = ProStudyTeamContentTypeAt({ "member" }, members),
            ) { index ->
                val member = members[index]
                // isOwner reports whether the viewer owns the team, so it is the same for every
                // card. isCurrentUser marks only the viewer's own row.
                MemberCard(
                    member = member,
                    goal = target,
                    isCurrentUser = member.userId == account.userID,
                    isOwner = account.userID == team.ownerUserId,
                    onNudge = NudgeMemberAction(scope, service, member, message),
                    onBlock = MuteReminderAction(scope, service, member, message),
                    onPromote = TransferOwnerAction(scope, service, member, loading, dashboard, message),
                    onRemove = RemoveMemberAction(scope, service, member, loading, dashboard, message),
                )
            }
            val challenges = current.recentChallenges
            // The remote config can hide challenges even when the dashboard lists some.
            if (config.challengesEnabled && challenges.isNotEmpty()) {
                item { TeamSectionTitle("小队挑战") }
                // Challenge items have no key, so they are tracked by position.
                items(challenges.size) { index -> ChallengeItemContent(challenges, challengeId)(this, index) }
            }
            // Receives loading and dashboard so the notification item can trigger its own reload.
            item { ProStudyTeamNotificationItem(current, challengeId, scope, service, loading, dashboard, message) }
            item {
                // Receives the two settings flags; the dialogs below open when this item sets
                // them.
                with(TeamManagementItem(account, team, showTeamSettings, showNotificationSettings, scope, service, goal, dashboard, message)) { invoke() }
            }
        }
    }

    // Dialogs are shown only while signed in, even when a flag was set earlier, such as showJoin
    // from a pending invite.
    if (signedIn && showCreate.value) {
        CreateTeamDialog(config, onDismiss = { showCreate.value = false }) { name, target, date ->
            loading.value = true
            // Receives the dialog flag and the screen states so the request can close the dialog
            // and update the dashboard, message and loading.
            scope.launch(guard) { createProStudyTeam(service, name, target, date, showCreate, dashboard, message, loading) }
        }
    }
    if (signedIn && showJoin.value) {
        JoinTeamDialog(
            pending = pending,
            // Dismissing an invite's dialog drops the stored code, so it does not come back.
            onDismiss = {
                showJoin.value = false
                if (pending != null) onRecoveryDismissed()
            },
        ) { code ->
            loading.value = true
            // Also receives onRecoveryDismissed, so a successful join can drop the stored invite
            // code as dismissing the dialog does.
            scope.launch(guard) { joinProStudyTeam(service, code, onRecoveryDismissed, showJoin, dashboard, message, loading) }
        }
    }
    // If a reload leaves no team, the dialog disappears but its flag stays true and it returns
    // once a team is present again.
    if (showTeamSettings.value && team != null) {
        TeamSettingsDialog(config, team, onDismiss = { showTeamSettings.value = false }) { name, target, date, clear ->
            loading.value = true
            scope.launch(guard) {
                // A null target keeps the team's current daily target.
                saveTeamSettings(service, name, target ?: team.dailyTarget, date, clear, showTeamSettings, dashboard, message, loading)
            }
        }
    }
    // Unlike the other saves, this one does not raise loading before it launches. Inside the
    // lambda, team is a Boolean parameter that shadows the team summary.
    if (showNotificationSettings.value && current != null) {
        NotificationSettingsDialog(current.myPreferences, onDismiss = { showNotificationSettings.value = false }) { team, reminders, challenges ->
            scope.launch(guard) {
                saveNotificationSettings(service, team, reminders, challenges, showNotificationSettings, dashboard, message)
            }
        }
    }
}

/**
 * Bold section heading with a little top padding, used by both the team screen and the challenge
 * results.
 */
@Composable
private fun TeamSectionTitle(title: String) {
    ProChineseText(title, Modifier.padding(top = 4.dp), profileText, 17.sp, FontWeight.Bold)
}

/** The daily-target choices; the chosen one is filled. */
@Composable
private fun TargetChoices(targets: List<Int>, selected: Int?, onSelect: (Int) -> Unit, label: @Composable RowScope.(Int) -> Unit) {
    // A null selection, or one not in targets, leaves every choice outlined.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        targets.forEach { value ->
            if (value == selected) Button({ onSelect(value) }) { label(value) }
            else OutlinedButton({ onSelect(value) }) { label(value) }
        }
    }
}

/**
 * Its fields are remembered inside the dialog, so they start afresh each time it opens.
 */
@Composable
private fun CreateTeamDialog(config: ProStudyTeamRemoteConfig, onDismiss: () -> Unit, onCreate: (String, Int, String?) -> Unit) {
    var name by remember { mutableStateOf("") }
    // Starts at the config default; if that value is not among the allowed targets, no choice is
    // filled.
    var target by remember { mutableIntStateOf(config.defaultDailyTarget) }
    var date by remember { mutableStateOf("") }
    // Confirm is enabled only for a trimmed name of 2 to 16 characters. For example, " A " trims
    // to "A", one character, and stays disabled.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { ProChineseText("创建小队") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // take(16) caps the raw text; the trimmed length is checked again on confirm.
                OutlinedTextField(name, { name = it.take(16) }, label = { ProChineseText("小队名称（2-16 字）") }, singleLine = true)
                ProChineseText("每人每日目标", color = profileSecondary)
                TargetChoices(config.allowedDailyTargets, target, { target = it }) { value ->
                    with(CreateTeamDialogOutlinedLabel(value)) { invoke() }
                }
                OutlinedTextField(date, { date = it.take(10) }, label = { ProChineseText("考试日期 yyyy-MM-dd（可不填）") }, singleLine = true)
            }
        },
        confirmButton = {
            // A date not in yyyy-MM-dd form is left out rather than sent.
            TextButton({ onCreate(name.trim(), target, date.takeIf { it.matches(ExamDatePattern) }) }, enabled = name.trim().length in 2..16) {
                ProChineseText("创建")
            }
        },
        dismissButton = { TextButton(onDismiss) { ProStudyTeamScreenCancelLabel() } },
    )
}

@Composable
private fun JoinTeamDialog(pending: String?, onDismiss: () -> Unit, onJoin: (String) -> Unit) {
    // Filled from pending once. The uppercase and whitespace filter runs only on edits, so a
    // pending code outside the pattern keeps the join button disabled until it is edited.
    var code by remember { mutableStateOf(pending.orEmpty()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { ProChineseText("加入小队") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                if (pending != null) ProChineseText("已收到小队邀请，确认邀请码后加入。", color = profileSecondary)
                // Each edit strips whitespace, uppercases and keeps at most eight characters. For
                // example, " ab cd " becomes "ABCD". Join is enabled only when the result matches
                // InviteCodePattern.
                OutlinedTextField(
                    code,
                    { value -> code = value.filterNot { it.isWhitespace() }.uppercase().take(8) },
                    label = { ProChineseText("8 位邀请码") },
                    singleLine = true,
                )
            }
        },
        confirmButton = { TextButton({ onJoin(code) }, enabled = InviteCodePattern.matches(code)) { ProChineseText("加入") } },
        dismissButton = { TextButton(onDismiss) { ProStudyTeamScreenCancelLabel() } },
    )
}

@Composable
private fun TeamSettingsDialog(
    config: ProStudyTeamRemoteConfig,
    team: ProStudyTeamSummary,
    onDismiss: () -> Unit,
    onSave: (String, Int?, String?, Boolean) -> Unit,
) {
    // The three fields start from the team's current values; a null exam date starts as an empty
    // field.
    val name = remember { mutableStateOf(team.name) }
    val target = remember { mutableStateOf<Int?>(team.dailyTarget) }
    val date = remember { mutableStateOf(team.examDate.orEmpty()) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { ProChineseText("小队设置") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedTextField(name.value, { name.value = it.take(16) }, label = { ProChineseText("小队名称") }, singleLine = true)
                // Each choice's label comes from TeamSettingsQuestionText for that value.
                TargetChoices(config.allowedDailyTargets, target.value, { target.value = it }) { value -> TeamSettingsQuestionText(value)(this) }
                OutlinedTextField(date.value, { date.value = it.take(10) }, label = { ProChineseText("考试日期 yyyy-MM-dd（留空清除）") }, singleLine = true)
            }
        },
        confirmButton = { TeamSettingsDialogButton(onSave, name, target, date)() },
        dismissButton = { TextButton(onDismiss) { ProStudyTeamScreenCancelLabel() } },
    )
}

@Composable
private fun NotificationSettingsDialog(
    preferences: ProStudyTeamNotificationPreferences,
    onDismiss: () -> Unit,
    onSave: (Boolean, Boolean, Boolean) -> Unit,
) {
    // Local copies of the preferences; the switches change only these until save passes them to
    // onSave.
    val team = remember { mutableStateOf(preferences.teamEnabled) }
    val reminders = remember { mutableStateOf(preferences.remindersEnabled) }
    val challenges = remember { mutableStateOf(preferences.challengesEnabled) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Row { ProStudyTeamScreenNotificationsLabel() } },
        text = {
            Column {
                // Each label is paired with its own state, so every row's switch reads and writes
                // only that preference.
                listOf("小队动态" to team, "成员提醒" to reminders, "挑战通知" to challenges).forEach { (label, state) ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        ProChineseText(label, Modifier.weight(1f), profileText)
                        Switch(state.value, { state.value = it })
                    }
                }
            }
        },
        confirmButton = { NotificationSettingsSaveButton(onSave, team, reminders, challenges)() },
        dismissButton = { TextButton(onDismiss) { ProStudyTeamScreenCancelLabel() } },
    )
}

/**
 * One team challenge: start an attempt (answers are kept as a draft until submitted), submit it,
 * and see the leaderboard and, once unlocked, the review.
 */
@Composable
private fun ProStudyTeamChallengeContent(
    goal: ProTrack,
    service: ProStudyTeamService,
    rows: List<ProStudyTeamQuestion>,
    challengeId: String,
    summary: ProStudyTeamChallengeSummary?,
    onClose: () -> Unit,
    onSubmitted: suspend () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val byId = remember(rows) { rows.associateBy { it.id } }
    // A private preferences file shared by all challenges; entries are told apart by draftKey.
    val drafts = remember { context.getSharedPreferences("pro_study_team_drafts", Context.MODE_PRIVATE) }
    // Combines track and challenge, so drafts for different challenges or tracks do not overwrite
    // each other.
    val draftKey = "${goal.name}:$challengeId"
    var attempt by remember { mutableStateOf<ProStudyTeamChallengeStart?>(null) }
    var results by remember { mutableStateOf<ProStudyTeamChallengeResults?>(null) }
    var note by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Stays 0 until an attempt starts; the submission's elapsed seconds are measured from it.
    var startedAt by remember { mutableLongStateOf(0L) }
    val answers = remember { mutableStateListOf<ProStudyTeamDraftAnswer>() }

    // Ignores taps while a call runs. Cancellation is rethrown so that leaving the screen is not
    // shown as an error. Any other exception, including the check after starting, becomes the
    // note, with a default text when it has no message. busy is cleared in every case.
    fun launch(block: suspend () -> Unit) {
        if (busy) return
        busy = true
        note = null
        scope.launch {
            try {
                block()
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (failure: Exception) {
                note = failure.message ?: "操作失败，请稍后重试"
            } finally {
                busy = false
            }
        }
    }

    Column(Modifier.fillMaxSize().background(appBackground).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        TeamTopBar(onClose, null, "10题挑战")
        note?.let { ErrorMessage(it) { note = null } }
        // Results take precedence over an attempt; submitting clears the attempt before it loads
        // results.
        val started = attempt
        val shown = results
        when {
            shown != null -> ChallengeResultsContent(shown, byId)
            started != null -> {
                // Questions are shown by their position field, not by the order they arrived in.
                val questions = started.questions.sortedBy { it.position }
                LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    items(questions.size) { index ->
                        val question = questions[index]
                        // Every id is present, because the attempt is set only after the start
                        // check found each question in byId.
                        val row = byId.getValue(question.questionId)
                        val chosen = answers.firstOrNull { it.questionId == question.questionId }?.selectedAnswer
                        // CAP_KB questions offer their keyed options; every other track offers
                        // true or false.
                        val choices = if (goal == ProTrack.CAP_KB) {
                            row.options.map { "${it.key}. ${it.italian}" to ProStudyTeamAnswer.OptionAnswer(it.key) }
                        } else {
                            listOf("Vero" to ProStudyTeamAnswer.BooleanAnswer(true), "Falso" to ProStudyTeamAnswer.BooleanAnswer(false))
                        }
                        ProCard(corner = 18.dp) {
                            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                                ProChineseText("${index + 1}. ${row.italianText}", color = profileText)
                                // Picking a choice replaces any earlier answer to that question,
                                // then saves the whole answer list with the signatures, so a
                                // reopened attempt can restore it.
                                choices.forEach { (label, answer) ->
                                    val onClick = {
                                        answers.removeAll { it.questionId == question.questionId }
                                        answers.add(ProStudyTeamDraftAnswer(question.questionId, answer))
                                        val signatures = started.questions.associate { it.questionId to it.signature }
                                        drafts.edit().putString(draftKey, ProStudyTeamDraftPolicy.save(goal, challengeId, answers, signatures)).apply()
                                    }
                                    // The filled button is the choice whose answer equals the
                                    // stored one.
                                    if (answer == chosen) Button(onClick, Modifier.fillMaxWidth()) { ProChineseText(label) }
                                    else OutlinedButton(onClick, Modifier.fillMaxWidth()) { ProChineseText(label) }
                                }
                            }
                        }
                    }
                }
                // Shows answered against total; for example, 7 answered of 10 reads 7/10.
                PrimaryTeamButton("提交（${answers.size}/${questions.size}）", onClick = {
                    if (answers.isEmpty()) note = "先作答再提交" else launch {
                        // The draft is removed only after the submit call returns. A failure there
                        // keeps the draft and the attempt on screen.
                        val ordered = ProStudyTeamDraftPolicy.orderedAnswers(answers.toList(), started.questions)
                        // Whole seconds, truncated; for example, 125900 ms gives 125.
                        val seconds = ((System.currentTimeMillis() - startedAt) / 1000).toInt()
                        val submission = service.submitChallenge(started.attemptId, ordered, seconds)
                        drafts.edit().remove(draftKey).apply()
                        attempt = null
                        // If loading results fails, the attempt is already cleared, so the intro
                        // view returns with the error as the note.
                        results = service.challengeResults(challengeId)
                        // A suffix is added when the review is still locked.
                        note = "本次得分 ${submission.score}" + if (submission.reviewUnlocked) "" else "，全队完成后可查看错题回顾"
                        // The progress sync after a submission never hides the score.
                        runCatching { onSubmitted() }
                    }
                })
            }
            else -> {
                // With a summary, the text leads with completed against participants, for example
                // 3/5.
                TeamMessageCard(
                    "10题挑战",
                    summary?.let { "${it.completedCount}/${it.participantCount} 人已完成，限时内答完 10 题，和队友比分数。" }
                        ?: "限时内答完 10 题，和队友比分数。",
                )
                PrimaryTeamButton("开始挑战", onClick = {
                    launch {
                        // A fresh random id is sent with each start.
                        val start = service.startChallenge(challengeId, UUID.randomUUID().toString())
                        // Each question must be in this device's bank with the same signature, or the
                        // answers could not be shown or checked.
                        check(start.questions.all { byId[it.questionId]?.signature == it.signature }) {
                            "本机题库与挑战题目不一致，请更新后再试"
                        }
                        val signatures = start.questions.associate { it.questionId to it.signature }
                        // A draft from an earlier try of this challenge is picked up; a stale one is dropped.
                        val saved = drafts.getString(draftKey, null)?.let { text ->
                            runCatching { ProStudyTeamDraftPolicy.load(text, goal, challengeId, signatures) }.getOrNull()
                        }
                        // Clearing first keeps answers from an earlier attempt in this composition
                        // out of the new one.
                        answers.clear()
                        saved?.let { answers.addAll(it) }
                        // The clock starts after the draft is restored; time spent on an earlier
                        // try is not counted.
                        startedAt = System.currentTimeMillis()
                        attempt = start
                    }
                })
                // Results can be fetched without starting an attempt.
                OutlinedButton({ launch { results = service.challengeResults(challengeId) } }, Modifier.fillMaxWidth()) {
                    ProChineseText("查看结果")
                }
            }
        }
    }
}

/** My score, the leaderboard (ties share a rank) and, when unlocked, the team's review. */
@Composable
internal fun ChallengeResultsContent(results: ProStudyTeamChallengeResults, questionMap: Map<String, ProStudyTeamQuestion>) {
    // The comparator orders the entries; their indexes and the sorted list go to each row, which
    // works out the shared ranks.
    val leaderboard = results.leaderboard.sortedWith(ChallengeResultsScoreComparator<Unit>())
    val ranked = leaderboard.withIndex().toList()
    val review = results.review
    LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item {
            // A null score means the viewer has not submitted.
            ProChineseText(results.myScore?.let { "我的得分：$it" } ?: "你还没有提交这次挑战", color = primaryBlue, fontSize = 20.sp, fontWeight = FontWeight.Black)
        }
        item { TeamSectionTitle("排行榜") }
        items(ranked.size) { index -> ChallengeResultsItemContent(ranked, leaderboard)(this, index) }
        // Review rows are keyed by question id and look up their questions in questionMap.
        if (results.unlocked) {
            item { TeamSectionTitle("错题回顾") }
            items(
                review.size,
                key = ChallengeResultsKey({ it.questionId }, review),
                contentType = ChallengeResultsContentType(ChallengeResultsNoKey, review),
            ) { index -> ChallengeResultsReviewItemContent(review, questionMap)(this, index) }
        } else {
            item { ProChineseText("全队完成后解锁错题回顾", color = profileSecondary) }
        }
    }
}
